/*
 * Holds nested margins linked through next: each box paints in its area and passes that area,
 * shrunk by its left, right, top and bottom margins, to the next box. The total methods add one
 * side's margin across the rest of the chain.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LayoutBox {

	public int left;
	public int right;
	public int top;
	public int bottom;
	public LayoutBox next;

	public LayoutBox() {
		this(0);
	}

	/**
	 * One value sets all four margins.
	 */
	public LayoutBox(int width) {
		this(width, width, width, width);
	}

	public LayoutBox(int left, int right, int top, int bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	/**
	 * Example: margins left 2, right 2, top 3, bottom 3 on a 100x50 area at 0,0 paint the next box
	 * at 2,3 in a 96x44 area.
	 */
	public final void paintChain(int x, int y, int width, int height, Graphics g) {
		this.paint(x, y, width, height, g);

		LayoutBox chained;
		if ((chained = this.next) != null) {
			chained.paintChain(x + this.left, y + this.top, width - this.left
					- this.right, height - this.top - this.bottom, g);
		}
	}

	public void paint(int x, int y, int width, int height, Graphics g) {
	}

	public final boolean hasContent() {
		LayoutBox chained;
		if ((chained = this.next) != null && chained.hasContent() == true) {
			return true;
		}
		return false;
	}

	public final int totalLeft() {
		LayoutBox chained = this.next;
		return this.left + (chained != null ? chained.totalLeft() : 0);
	}

	public final int totalRight() {
		LayoutBox chained = this.next;
		return this.right + (chained != null ? chained.totalRight() : 0);
	}

	public final int totalTop() {
		LayoutBox chained = this.next;
		return this.top + (chained != null ? chained.totalTop() : 0);
	}

	public final int totalBottom() {
		LayoutBox chained = this.next;
		return this.bottom + (chained != null ? chained.totalBottom() : 0);
	}

}
