package org.mitre.cvw.mudsy.gui;

import java.awt.TextArea;

import org.mitre.cvw.mudsy.comm.MUDTextEvent;
import org.mitre.cvw.mudsy.comm.MUDTextListener;

/**
 * <p>The text area in the MUD panel that the user watches while playing on the
 * MUD.  Text received from the listener is wrapped and displayed here.</p>
 *
 * <p>For a discussion of the efficiency of some of these operations, see the
 * comments below regarding <i>MAX_TEXT_AREA</i>.</p>
 */
final class MUDTextArea extends TextArea implements MUDTextListener {

/**
 * The maximum size of the text in the MUD text area.  Because finding new line
 * sequences can be expensive when dealing with long stretches of text (for
 * implementations where it's done in O(n) time or worse, you can get some
 * fairly horrid behaviors), we cut down text when it goes beyond a certain
 * length
 *
 * @see TRUNCATED_TEXT_AREA
 */
	private static final int MAX_TEXT_AREA = 1024*16;

/**
 * When the text area grows too large, it is trimmed down to this size.  See
 * *MAX_TEXT_AREA* for a discussion of why.
 *
 * @see MAX_TEXT_AREA
 * @invariant	TRUNCATED_TEXT_AREA < MAX_TEXT_AREA
 */
	private static final int TRUNCATED_TEXT_AREA = 1024*8;

/**
 * The system-dependent line separator appended after each line.
 */
	private final String nl = System.getProperty("line.separator");

/**
 * Appends a MUD line that doesn't necessarily end in a new line to the text
 * area.  The output is word wrapped at space characters once a line reaches
 * the number of columns of the text area.
 *
 * @see java.lang.Character#isSpaceChar
 * @param	longLine The long MUD text line to append.
 */
	void appendLongLine(String longLine) {
		// Example with 10 columns: "aaaa bbbb cccc" emits "aaaa bbbb" when the first 'c' is
		// reached with 10 columns filled. The space at index 9 is dropped, and "cccc" is emitted
		// at the end.
		final int columns = getColumns();

		int numOnline = 0;	// Filled columns on this line
		// Until a space is seen, lastSpace points at index 0, which is normally not a space, so a
		// run with no spaces is never split.
		int lastSpace = 0;	// Last space character seen
		int line      = 0;	// Line we're at in longLine right now
		int len       = longLine.length();
		for (int i = 0; i < len; i++) {
			// A newline resets the count but emits nothing. The '\n' stays inside the next emitted
			// substring, so the text area shows that break itself.
			if (longLine.charAt(i) == '\n') {
				// If we get a line feed, reset the character count
				numOnline = 0;
				lastSpace = i + 1;
			} else if (Character.isSpaceChar(longLine.charAt(i))) {
				numOnline++;
				lastSpace = i;
			} else if (numOnline >= columns &&
          Character.isSpaceChar(longLine.charAt(lastSpace))) {
				appendLine(longLine.substring(line, lastSpace));
				// The loop's i++ resumes scanning just after the space, and the next line starts
				// there too, so the space ends up on neither line.
				i         = lastSpace++;
				line      = lastSpace;
				numOnline = 0;
			} else {
				numOnline++;
			}
		}

		// Assert: All characters in longLine[0...(len-1)]
		// have been consumed, and there may be line that
		// was not emitted in longLine[line...(len-1)]
		if (line < len) {
			// Emits whatever follows the last wrap point, including text after any embedded
			// newlines.
			appendLine(longLine.substring(line, len));
		}
	}

/**
 * Appends a single line to the text area followed by the line separator.
 * After appending the line, this could result in a reduction of the string
 * to preserve efficiency (see *MAX_TEXT_AREA* and *TRUNCATED_TEXT_AREA* for
 * more details).  This performs these operations:
 * <ol>
 * <li> Append the line.
 * <li> Get the entire text area as a String.
 * <li> If the text area is too long, set it to a substring of itself starting
 *    at the next line feed after the *TRUNCATED_TEXT_AREA*th last character.
 * </ol>
 *
 * @param	line The line's text.
 */
	synchronized void appendLine(String line) {
		final String oldText;
		final int    oldLength;

		// The whole read-check-replace sequence runs under this method's lock, so concurrent
		// appends cannot interleave with a trim.
		append(line + nl);

		// Convert to truncated text if necessary
		oldText   = getText();
		oldLength = oldText.length();
		if (oldLength > MAX_TEXT_AREA) {
			// Keeps text from the first '\n' at or after length minus 8192. For example, at 16400
			// characters the search starts at 8208, leaving at most 8192 characters that begin
			// with that newline.
			setText(oldText.substring(oldText.indexOf('\n',
			                                          oldLength -
			                                          TRUNCATED_TEXT_AREA)));
		}
	}

	///////////////////////////////
	// MUDTextListener interface
	///////////////////////////////

/**
 * Appends the line to the text area after word wrapping it.
 *
 * @see	MUDTextListener
 * @param	mte The MUD text event to process.
 */
	public void textReceived(MUDTextEvent mte) {
		// Moving the caret past the end places it at the end of the text, so the view follows new
		// output.
		setCaretPosition(Integer.MAX_VALUE);
		appendLongLine(mte.getLine());
	}
}
