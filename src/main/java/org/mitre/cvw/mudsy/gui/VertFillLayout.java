package org.mitre.cvw.mudsy.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * A layout that places components from top to bottom in a specified order,
 * giving the "Center" component the remaining vertical space.
 */
public class VertFillLayout implements LayoutManager,
   Serializable {

/**
* The gap between widgets in the horizontal axis.
*/
	int hgap;

/**
* The gap between widgets in the vertical axis.
*/
	int vgap;

/**
* The component that will be stretched to fill the layout.
*/
	Component centered;

/**
 * Constructs a VertFillLayout with hgap and vgap of 5.
 */
	public VertFillLayout() {
		// Default gaps are 5 pixels on both axes.
		this(5, 5);
	}

/**
 * Constructs a VertFillLayout with a specified hgap and vgap.
 *
 * @param	in_hgap The gap between widgets in the horizontal axis.
 * @param	in_vgap The gap between widgets in the vertical axis.
 */
	public VertFillLayout(int in_hgap, int in_vgap) {
		hgap = in_hgap;
		vgap = in_vgap;
	}

	////////////////////////
	// LayoutManager methods
	////////////////////////

/**
 * Records the component if the name string specifies it as the
 * "Center" component in the layout.
 *
 * @param	name The name of the component.
 * @param	comp The component in question.
 */
	public void addLayoutComponent(String name, Component comp) {
		if ("Center".equals(name)) {
			// Only one component is stretched. A later "Center" replaces the earlier one, and
			// other names are ignored, though those components are still laid out in add order.
			centered = comp;
		}
	}

/**
 * Removes the component from the layout's Center if it is specified there.
 *
 * @param	comp The component to be removed.
 */
	public void removeLayoutComponent(Component comp) {
		// Removing any other component leaves the stretched component unchanged.
		if (centered == comp) {
			centered = null;
		}
	}

/**
 * Calculates the preferred layout size by looking at all visible components,
 * taking the maximum width and summing the heights.
 *
 * @param	parent The container that needs to be laid out.
 */
	public Dimension preferredLayoutSize(Container parent) {
		Dimension dim = new Dimension(0, 0);
		int nmembers = parent.getComponentCount();

		for (int i = 0; i < nmembers; i++) {
			Component m = parent.getComponent(i);
			if (m.isVisible()) {
				Dimension d = m.getPreferredSize();
				dim.width = Math.max(dim.width, d.width);
				// The test uses the component index, not the visible count, so if component 0 is
				// hidden the first visible one still adds a gap.
				if (i > 0) {
					dim.height += vgap;
				}
				dim.height += d.height;
			}
		}

		addEdges(parent, dim);

		return dim;
	}

/**
 * Takes the given dimension object and adds the relevant insets and gaps from
 * the layout, corresponding to the edges around the given container object.
 *
 * @param	parent The container that needs to be adjusted.
 * @param	dim The intended dimensions of the container.
 * @return The dimension object given.
 */
	private Dimension addEdges(Container parent, Dimension dim) {
		Insets insets = parent.getInsets();

		dim.width += insets.left + insets.right + hgap*2;
		// Gaps are added on both sides, matching the hgap offset and the first vgap used in
		// layoutContainer.
		dim.height += insets.top + insets.bottom + vgap*2;

		return dim;
	}


/**
 * Calculates the minimum layout size by looking at all visible components,
 * taking the maximum width and summing the heights.
 *
 * @param	parent The container that needs to be laid out.
 */
	public Dimension minimumLayoutSize(Container parent) {
		Dimension dim = new Dimension(0, 0);
		int nmembers = parent.getComponentCount();

		for (int i = 0; i < nmembers; i++) {
			Component m = parent.getComponent(i);

			if (m.isVisible()) {
				Dimension d = m.getMinimumSize();
				dim.width = Math.max(dim.width, d.width);
				if (i > 0) {
					dim.height += vgap;
				}
				dim.height += d.height;
			}
		}

		addEdges(parent, dim);

		return dim;
	}

/**
 * Lays out the container.  Components that aren't visible are ignored.
 * Visible components are stretched to occupy the entire width of the
 * enclosing space, and the "Center" component takes up any remaining height.
 *
 * @param	parent The container that needs to be laid out.
 */
	public void layoutContainer(Container parent) {
		// Get the entire size we have to work with
		Dimension size = parent.getSize();

		// Figure out what we'd like to use
		Dimension preferred = preferredLayoutSize(parent);

		Insets insets = parent.getInsets();

		// Start to draw
		int width = size.width - (insets.left + insets.right + hgap*2);
		// Every visible component spans the full inner width, minus the insets and an hgap on each
		// side.
		int x  = insets.left + hgap;
		int y  = insets.top;

		int nmembers = parent.getComponentCount();
		for (int i = 0; i < nmembers; i++) {
			Component m = parent.getComponent(i);

			if (m.isVisible()) {
				// A vgap is added before every visible component.
				y += vgap;
				Dimension d = m.getPreferredSize();

				if (m == centered) {
					// The stretched component gets its preferred height plus the slack. For
					// example, heights 300, 25 and 20 with vgap 5 give a preferred height of 365,
					// so a 500-pixel container gives it 435. A smaller container shrinks it, and a
					// non-positive result keeps the preferred height.
					int height = (size.height - preferred.height +
							  d.height);

					if (height > 0) {
						d.setSize(d.width, height);
					}
				}

				// Set the component size
				m.setSize(width, d.height);
				m.setLocation(x, y);
				y += d.height;
			}
		}
	}

    /**
      * Gets the description of this layout manager.
      *
      * @return The description.
      */
	public String toString() {
		return getClass().getName() + "[ hgap=" + hgap + ",vgap=" + vgap + "]";
	}
}
