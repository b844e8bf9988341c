package loadrunner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;

public class LoadRunnerLayout implements LayoutManager2
{
	private Component left;
	private Component right;
	private Component runButton;
	private Component big;

	private int interMargin = 8;

	/** how the left and right panel split available space. */
	private float topLeftSplit = 0.66f;

	public static final String LEFT = "LEFT";
	public static final String RIGHT = "RIGHT";
	public static final String RUNBUTTON = "RUNBUTTON";
	public static final String BIG = "BIG";

	public void addLayoutComponent(String name, Component comp)
	{
		// Unknown names are logged and ignored. A second component under the same name replaces
		// the first.
		if (name.equals(LEFT))
			left = comp;
		else if (name.equals(RIGHT))
			right = comp;
		else if (name.equals(RUNBUTTON))
			runButton = comp;
		else if (name.equals(BIG))
			big = comp;
		else
			System.err.println("LoadRunnerLayout doesn't understand "+name+" for "+comp);
	}

	public void addLayoutComponent(Component comp, Object constraints)
	{
		// Constraints that are not Strings are silently ignored.
		if (constraints instanceof String)
			addLayoutComponent((String)constraints, comp);
	}

	/**
	 * @see LayoutManager.
	 */
	public float getLayoutAlignmentX(Container container) {
		return 0.5f;
	}

	/**
	 * @see LayoutManager.
	 */
	public float getLayoutAlignmentY(Container container) {
		return 0.5f;
	}

	/**
	 * @see LayoutManager.
	 */
	public void invalidateLayout(Container container)
	{
	}
	/**
	 * @see LayoutManager.
	 */
	public void layoutContainer(Container parent)
	{
		Dimension size = parent.getSize();

		int x0 = 0;
		int y0 = 0;
		int right0 = size.width;
		Dimension leftSz = new Dimension(0,0);
		Dimension rightSz = new Dimension(0,0);
		Dimension runButtonSz = new Dimension(0,0);

		if (left != null && left.isVisible())
			leftSz = left.getPreferredSize();
		if (right != null && right.isVisible())
			rightSz = right.getPreferredSize();
		/** the run button always matches the left in horizontal extent. */
		if (runButton != null && runButton.isVisible())
			runButtonSz = runButton.getPreferredSize();

		/**
		 * split up the left and right children if they're
		 * both around.  The right is capped at its share,
		 * the left takes the rest.
		 */
		if (rightSz.width > 0 && leftSz.width > 0) {
			rightSz.width += interMargin;
			int avail = size.width - interMargin;
			int rightMax = Math.round(avail * (1 - topLeftSplit));
			if (rightSz.width > rightMax)
				rightSz.width = rightMax;
			leftSz.width = avail - (rightSz.width);
			right0 = leftSz.width + interMargin;
		} else if (rightSz.width == 0)
			leftSz.width = size.width;

		/** match heights, left and right */
		int higher = rightSz.height;
		if (leftSz.height > rightSz.height)
			higher = leftSz.height;
		leftSz.height = higher;
		rightSz.height = higher;

		/** set to be just below the left children */
		int run0 = higher + interMargin;

		/** now note the bounds away */
		if (left != null)
			left.setBounds(x0, y0, leftSz.width, leftSz.height);
		if (right != null)
			right.setBounds(right0, y0, rightSz.width, leftSz.height);
		if (runButton != null)
			runButton.setBounds(x0, run0, leftSz.width, runButtonSz.height);

		/** the big component fills the rest below the top row and the run button, if any */
		y0 += higher;
		if (runButtonSz.height > 0)
			y0 = run0 + runButtonSz.height + interMargin;
		// big spans the full width and whatever height remains. This is negative if the rows above
		// are taller than the container.
		int bigHeight = size.height - y0;
		if (big != null)
			big.setBounds(x0, y0, size.width, bigHeight);
	}

	/**
	 * @see LayoutManager.
	 */
	public Dimension maximumLayoutSize(Container container) {
		// The maximum, minimum and preferred sizes all return the current container size, so this
		// layout never requests a size of its own.
		return container.getSize();
	}

	/**
	 * @see LayoutManager.
	 */
	public Dimension minimumLayoutSize(Container container)
	{
		return container.getSize();
	}

	/**
	 * @see LayoutManager.
	 */
	public Dimension preferredLayoutSize(Container container) {
		return container.getSize();
	}

	/**
	 * @see LayoutManager.
	 */
	public void removeLayoutComponent(Component comp) {
		// Each slot is checked independently, so a component registered under two names is cleared
		// from both.
		if (comp == left)
			left = null;
		if (comp == runButton)
			runButton = null;
		if (comp == right)
			right = null;
		if (comp == big)
			big = null;
	}
}
