/*
 * Lays child widgets out left to right in lines. A new line starts when the next child's preferred
 * width would overflow the available width, or when its order bits ask for a break. measureContent
 * places every child and calls alignLine on each finished line, and paintContent draws at those
 * positions. wrapText adds one label child per word and then invalidates the container so it is
 * measured again.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Form - a container that lays its items out in lines. A new line starts when the line is full or an item asks for a line break.
 */
public final class ItemContainer extends ListContainer {

	public ItemContainer() {
		super();
	}

	public ItemContainer(final BoxStyle style) {
		super(style);
	}

	public final String getResourceKey() {
		return "form";
	}

	/**
	 * When content layout bit 0x20 is set, the content is shifted down by half the spare height.
	 * For example, an inner height of 100 and a preferred height of 60 draw at dy + 20. Taller
	 * content is never shifted upward.
	 */
	public final void paintContent(final int dx, final int dy,
			final Graphics g) {
		// flag 0x20: center the content vertically
		if ((0x20 & style.contentLayout) == 32
				&& getInnerHeight() >= preferredHeight) {
			super.paintContent(dx, dy + (getInnerHeight() - preferredHeight)
					/ 2, g);
			return;
		}
		super.paintContent(dx, dy, g);
	}

	public final void measureContent() {
		minContentWidth = 0;
		preferredWidth = 0;
		minContentHeight = 0;
		preferredHeight = 0;
		Widget child;
		int width;
		int lineHeight;
		int lineWidth;
		// max is the full line width, and width is the space still free on the current line,
		// passed to each child as its limit.
		int max = getAvailableWidth();
		width = max;
		lineHeight = 0;
		lineWidth = 0;
		int lineY = 0, lineStart = 0;
		final int len = getChildCount();

		for (int i = 0; i < len; i++) {
			if (lineWidth == 0) {
				lineStart = i;
			}
			// The break test uses the preferred width, and a child that starts a line never
			// triggers it, so an item wider than max gets its own line.
			child = getChild(i);
			// Setup a new line (order flag 1: line break before the item).
			if (lineWidth != 0
					&& (lineWidth + child.getPreferredOuterWidth() > max || (child.order & 1) == 1)) {

				if (lineStart != i)
					alignLine(lineStart, i - 1, lineHeight, max);

				width = max;

				lineY += lineHeight + style.verticalSpacing;
				lineWidth = 0;
				lineHeight = 0;
			}

			child.setMaxWidth(width);
			child.x = lineWidth;
			child.y = lineY;
			lineHeight = Math.max(child.getOuterHeight(), lineHeight);
			// lineWidth counts a spacing after every child, so the content width subtracts one:
			// children 30 and 40 wide with spacing 5 give lineWidth 80 and width 75.
			lineWidth += child.getOuterWidth() + style.horizontalSpacing;
			width -= child.getOuterWidth() + style.horizontalSpacing;

			minContentWidth = Math.max(minContentWidth, lineWidth
					- style.horizontalSpacing);
			minContentHeight = Math.max(minContentHeight, lineY + lineHeight);
			// Close the line after the item (order flag 2) or after the last item
			if ((child.order & 2) == 2
					|| i == len - 1) {
				alignLine(lineStart, i, lineHeight, max);
				width = max;
				lineY += lineHeight + style.verticalSpacing;
				lineWidth = 0;
				lineHeight = 0;
			}
		}
		preferredWidth = minContentWidth;
		preferredHeight = minContentHeight;
	}

	/**
	 * Style flag 32 centers a child in the line and flag 16 drops it to the bottom: line height 20
	 * and child height 12 move it down 4 or 8. Flag 2 pins the last child to the right edge.
	 */
	private void alignLine(final int start, final int end,
			final int lineHeight, final int width) {
		Widget child;
		// Align childs in the row
		for (int j = start; j <= end; j++) {
			child = getChild(j);
			if (child.style.hasFlag(32)) {
				child.y = child.y + (lineHeight - child.getOuterHeight()) / 2;
			} else if (child.style.hasFlag(16)) {
				child.y = child.y + lineHeight - child.getOuterHeight();
			}
		}
		// Right-align the last item of the line
		child = getChild(end);
		if (child.style.hasFlag(2))
			child.x = width - child.getOuterWidth();
	}

	/**
	 * Keys 2 and 8 move forward and keys 1 and 4 move back. With cycle false, the adjacent index
	 * is returned even if it is not focusable. With cycle true, the nearest focusable child is
	 * searched for, and -1 means no move.
	 */
	public final int findNearest(final int key, final boolean cycle) {
		int nextIndex = -1;
		int i;

		if ((2 == key || 8 == key)
				&& focusIndex < getChildCount() - 1) {
			if (!cycle) {
				return focusIndex + 1;
			}
			for (i = focusIndex + 1; i < getChildCount(); i++) {
				if (getChild(i).isFocusable()) {
					nextIndex = i;
					break;
				}
			}
		} else if ((1 == key || 4 == key)
				&& focusIndex > 0) {
			if (!cycle) {
				return focusIndex - 1;
			}
			for (i = focusIndex - 1; i > -1; i--) {
				if (getChild(i).isFocusable()) {
					nextIndex = i;
					break;
				}
			}
		}
		return nextIndex;
	}

	public final void addText(final String text) {
		wrapText(text, style.font, style.fontColor);
	}

	private void wrapText(final String text, final Font font, final int fontColor) {
		if (text == null)
			return;

		String txt = text;
		Widget item;
		int nextSwappPos = 0, spacePos, symbolPos;
		String itemStr;
		BoxStyle itemStyle = new BoxStyle(0, font, fontColor);

		do {
			nextSwappPos = 0;

			spacePos = txt.indexOf(' ');
			symbolPos = txt.indexOf('\n');

			if (spacePos == -1 && symbolPos == -1)
				nextSwappPos = -1;
			else if (spacePos != -1 && symbolPos != -1) {
				nextSwappPos = spacePos < symbolPos ? spacePos : symbolPos;
			} else
				nextSwappPos = spacePos == -1 ? symbolPos : spacePos;

			// The text splits at the first space or newline, and each word gets a trailing space.
			// For example, "Hi there\nall" gives "Hi ", then "there " closing its line by order 2,
			// then "all ". All words share one style object.
			itemStr = nextSwappPos == -1 ? txt : txt
					.substring(0, nextSwappPos).trim();
			itemStr += itemStr.length() == 0 ? "" : " ";
			item = new LabelItem(itemStr, itemStyle);

			// newline: empty word breaks before the item, otherwise after it
			if (nextSwappPos != -1 && nextSwappPos == symbolPos)
				item.order = itemStr.length() == 0 ? 1 : 2;
			addChild(item);

			if (nextSwappPos != -1) {
				txt = txt.substring(nextSwappPos + 1).trim();
			}

		} while (nextSwappPos != -1 && txt.length() != 0);

		invalidate();
	}
}
