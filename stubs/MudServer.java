/*
 * Stand-in MUD server, for running Mudsy here: not a real MUD, only what the
 * client's code expects of one. It speaks plain text lines and the part of
 * MCP 2.1 that the client uses (the greeting, x-login-failed, display-url).
 *
 * Run with no build step: java stubs/MudServer.java [PORT] [USER:PASSWORD ...]
 * It listens on 127.0.0.1, port 7777 by default, with the account
 * guest:guest when none is given, and prints every line it receives.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MudServer {
  private static final Map<String, String> accounts = new HashMap<>();

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 7777;
    for (int i = 1; i < args.length; i++) {
      String[] account = args[i].split(":", 2);
      accounts.put(account[0], account[1]);
    }
    if (accounts.isEmpty()) {
      accounts.put("guest", "guest");
    }
    ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    System.out.println("MudServer listening on 127.0.0.1:" + port + ", accounts " + accounts.keySet());
    while (true) {
      Socket socket = server.accept();
      new Thread(() -> serve(socket)).start();
    }
  }

  /** One connection: login, then the MCP answer, then commands until @quit or the end. */
  private static void serve(Socket socket) {
    String who = socket.getRemoteSocketAddress().toString();
    try (socket) {
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
      out.println("Welcome to the stand-in MUD. Log in with: co USER PASSWORD");
      String user = null;
      String key = null;
      List<String> packages = new ArrayList<>();
      String line;
      while ((line = in.readLine()) != null) {
        System.out.println(who + " > " + line);
        String[] words = line.trim().split(" +");
        if (line.startsWith("#$#")) {
          // The client's answer to the greeting: its key, then the packages it can.
          if (words[0].equals("#$#mcp")) {
            for (int i = 1; i + 1 < words.length; i++) {
              if (words[i].equals("authentication-key:")) {
                key = words[i + 1];
              }
            }
          } else if (words[0].equals("#$#mcp-negotiate-can") && words.length > 3 && words[2].equals("package:")) {
            packages.add(words[3]);
          }
        } else if (user == null) {
          if (words[0].equals("co") && words.length == 3 && words[2].equals(accounts.get(words[1]))) {
            user = words[1];
            out.println("#$#mcp version: 2.1 to: 2.1");
            out.println("Welcome, " + user + ".");
          } else if (words[0].equals("co")) {
            out.println("#$#x-login-failed");
            out.println("Login failed.");
          } else {
            out.println("Please log in first: co USER PASSWORD");
          }
        } else if (words[0].equals("@quit")) {
          out.println("Goodbye, " + user + ".");
          break;
        } else if (words[0].equals("url") && words.length > 1) {
          if (key != null && packages.contains("display-url")) {
            out.println("#$#display-url " + key + " url: \"" + words[1] + "\""
                + (words.length > 2 ? " target: " + words[2] : ""));
          } else {
            out.println("Your client did not announce display-url.");
          }
        } else {
          out.println("You say, \"" + line + "\"");
        }
      }
    } catch (IOException e) {
      System.out.println(who + " error: " + e.getMessage());
    }
    System.out.println(who + " closed");
  }
}
