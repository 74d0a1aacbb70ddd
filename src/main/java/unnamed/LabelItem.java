/*
 * Draws multi-line text that cannot take focus. setText splits the text at newlines and gives each
 * line a short form of its first seven characters plus '...'. measureContent takes the minimum
 * width from the narrower of each line and its short form, and the preferred width from the full
 * lines. paintLines cuts lines that do not fit the given width, adds '...', and caches the result
 * until the width or text changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LabelItem extends Widget {
	public String text = "";
	private String[] lines = { "" };
	/**
	 * Used only for the minimum width. Lines of seven characters or fewer are kept whole.
	 */
	private String[] shortLines = { "" };
	private String[] visibleLines = { "" }; // lines which are displayed, may be
											// resized versions of lines[]
	private int cachedWidth = -1;

	public LabelItem(String label) {
		setText(label);
		focusable = false;
	}

	public LabelItem(String label, BoxStyle s) {
		super(s);
		setText(label);
		focusable = false;
	}

	public String getResourceKey() {
		return "stringitem";
	}

	public void measureContent() {
		for (int i = 0; i < lines.length; i++) {
			int w1 = (lines[i].length() > 0 ? style.font.stringWidth(lines[i])
					: 0);
			int w2 = (shortLines[i].length() > 0 ? style.font
					.stringWidth(shortLines[i]) : 0);
			// The narrower form sets the minimum. For example, 'Hello world' is compared with
			// 'Hello w...'.
			minContentWidth = Math.max(minContentWidth, Math.min(w1, w2));
			preferredWidth = Math.max(preferredWidth, w1);
		}
		// One extra pixel matches the 1-pixel left offset in paintContent.
		minContentWidth++;
		preferredWidth++;
		preferredHeight = minContentHeight = style.fontHeight * lines.length;
	}

	public void paintContent(int x, int y, Graphics g) {
		paintLines(x + 1, y, g, getInnerWidth() - 1);
	}

	public void paintLines(int x, int y, Graphics g, int w) {
		if (cachedWidth != w) {
			cachedWidth = w;
			for (int i = 0; i < lines.length; i++) {
				String s = lines[i];
				if (s.length() > 0 && style.font.stringWidth(s) > w) {
					// cut!
					int j;
					// Characters are dropped from the end until the rest plus '...' is narrower
					// than w. If nothing fits, the line becomes just '...'.
					for (j = s.length(); j > 0; j--) {
						s = s.substring(0, j - 1);
						if (style.font.stringWidth(s + "...") < w) {
							break;
						}
					}
					s = s + "...";
				}
				visibleLines[i] = s;
			}
		}

		g.setColor(style.fontColor);
		g.setFont(style.font);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(visibleLines[i], x, y, Graphics.LEFT | Graphics.TOP);
			y += style.fontHeight;
		}
	}

	public final void setText(String label) {
		if (label == null) {
			label = "";
		}
		// The same text returns early, keeping the cached lines and layout.
		if (text.equals(label)) {
			return;
		}
		text = label;
		// count lines
		int count = 1;
		int nextPos = -1;
		// The count is one plus the number of newlines, so 'a\nb\n' has three lines, the last one
		// empty.
		while ((nextPos = text.indexOf("\n", nextPos + 1)) != -1) {
			count++;
		}

		// split lines
		lines = new String[count];
		shortLines = new String[count];
		visibleLines = new String[count];
		int start = -1;
		int line = 0;
		int end;
		while (line < count) {
			// Each newline ends a line. The text after the last newline becomes the final line,
			// and it is empty when the text ends with a newline.
			if ((end = text.indexOf("\n", start + 1)) != -1) {
				lines[line] = (start + 1 == end ? "" : text.substring(
						start + 1, end));
				start = end;
				line++;
			} else {
				if (start + 1 == text.length()) {
					lines[line] = "";
				} else {
					lines[line] = text.substring(start + 1);
				}
				break;
			}
		}

		// create short lines
		for (int i = 0; i < count; i++) {
			shortLines[i] = (lines[i].length() > 7 ? lines[i].substring(0, 7)
					+ "..." : lines[i]);
			visibleLines[i] = "";
		}

		// Makes paintLines recompute visibleLines, which were just cleared.
		cachedWidth = -1; // invalidate cached lines
		invalidate();
	}

	public final int getTextHeight() {
		return style.fontHeight * lines.length;
	}
}
