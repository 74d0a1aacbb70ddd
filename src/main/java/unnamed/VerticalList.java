package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical list is a set of widgets placed from top to bottom.
 */
public class VerticalList extends ListContainer {
	public VerticalList() {
		super();
	}

	public VerticalList(BoxStyle s) {
		super(s);
	}

	public String getResourceKey() {
		return "vlist";
	}

	public final void paintContent(int x, int y, Graphics g) {
		// flag 0x20 centers the content vertically
		if (((style.contentLayout & 0x20) == 32)
				&& getInnerHeight() >= preferredHeight) {
			y = y + (getInnerHeight() - preferredHeight) / 2;
		}
		super.paintContent(x, y, g);
	}

	public final void measureContent() {
		minContentWidth = 0;
		preferredWidth = 0;

		// flag 64: widest minimum width, flag 128: all available width,
		// otherwise widest preferred width
		int maxWidth = 0;
		if (style.hasFlag(64)) {
			for (int i = 0, len = getChildCount(); i < len; i++) {
				Widget widget = getChild(i);
				maxWidth = Math.max(maxWidth, widget.getMinOuterWidth());
			}
		} else if (style.hasFlag(128)) {
			maxWidth = getAvailableWidth();
		} else {
			for (int i = 0, len = getChildCount(); i < len; i++) {
				Widget widget = getChild(i);
				maxWidth = Math.max(maxWidth, widget.getPreferredOuterWidth());
			}
		}
		// The column width never exceeds the available width, whichever flag chose it.
		maxWidth = Math.min(maxWidth, getAvailableWidth());

		int dy = 0;
		for (int i = 0, len = getChildCount(); i < len; i++) {
			Widget widget = getChild(i);
			widget.setMaxWidth(maxWidth);
			widget.x = 0;
			widget.y = dy;
			if (widget.style.hasFlag(4)) {
				// Flag 4 centres a child in the column and flag 2 right-aligns it. Example: a
				// column of 100 and a child of 60 give x = 20 centred and x = 40 right-aligned.
				widget.x = (maxWidth - widget.getOuterWidth()) / 2;
			} else if (widget.style.hasFlag(2)) {
				widget.x = (maxWidth - widget.getOuterWidth());
			}
			dy += widget.getOuterHeight() + style.verticalSpacing;
			minContentWidth = Math.max(minContentWidth, widget.getMinOuterWidth());
			preferredWidth = Math.max(preferredWidth, widget.getPreferredOuterWidth());
		}
		// Removes the spacing added after the last child. With no children the result is
		// -verticalSpacing.
		preferredHeight = minContentHeight = dy - style.verticalSpacing;
	}

	/**
	 * Finds last or next focusable widget index.
	 * Higher indexes are lower on screen, and lower on the list.
	 * What makes a widget focusable is defined by that widget only.
	 * 
	 * @param direction way to move: 1 (up) or 2 (down).
	 * @param useCurrent if false, the adjacent index is returned; if true,
	 *        widgets that are not focusable are skipped.
	 * @return found index or -1.
	 */
	public final int findNearest(int direction, boolean useCurrent) {
		// Returns -1 at either end of the list, when the direction is neither 1 nor 2, or when no
		// focusable child lies that way. With useCurrent false, the neighbour is returned without
		// checking whether it is focusable.
		if (2 == direction && focusIndex < getChildCount() - 1) {
			if (!useCurrent) {
				return focusIndex + 1;
			}
			for (int i = focusIndex + 1; i < getChildCount(); i++) {
				if (getChild(i).isFocusable()) {
					return i;
				}
			}
		} else if (1 == direction && focusIndex > 0) {
			if (!useCurrent) {
				return focusIndex - 1;
			}
			for (int i = focusIndex - 1; i > -1; i--) {
				if (getChild(i).isFocusable()) {
					return i;
				}
			}
		}
		return -1;
	}
}
