/*
 * Draws an eight-dot busy indicator in a fixed 38-pixel square, with one dot drawn white instead
 * of in the font colour. Each isInteractive call advances frame by one, so the white dot moves to
 * the next position every time the widget is polled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Spinner is indeterminated progress indicator.
 */
public final class SpinnerItem extends Widget {
	/**
	 * Eight dot positions around the centre, paired index by index with dotOffsetsY. frame modulo
	 * 8 picks the white one.
	 */
	private static int[] dotOffsetsX = { 11, 0, -11, -15, -11, 0, 11, 15 };
	private static int[] dotOffsetsY = { 11, 15, 11, 0, -11, -15, -11, 0 };

	public int frame = 0;

	public final String getResourceKey() {
		return "spinning-fgi";
	}

	public final void measureContent() {
		minContentWidth = 38;
		minContentHeight = 38;
		preferredWidth = 38;
		preferredHeight = 38;
	}

	/**
	 * Paints several circles and makes one circle brighter.
	 */
	public final void paintContent(int x, int y, Graphics g) {
		int circleWidth = 4;
		int width = getInnerWidth();
		int height = getInnerHeight();

		// Moves to the centre, minus half of the 4-pixel dot.
		x = x + width / 2 - 2;
		y = y + height / 2 - 2;

		g.setColor(style.fontColor);
		for (int i = 0; i < dotOffsetsX.length; i++) {
			if (i == frame % dotOffsetsX.length) {
				g.setColor(0xffffff);
			}
			g.fillArc(x + dotOffsetsX[i], y + dotOffsetsY[i], circleWidth,
					circleWidth, 0, 360);
			if (i == frame % dotOffsetsX.length) {
				g.setColor(style.fontColor);
			}
		}
	}

	/**
	 * Makes spinner live!
	 */
	public final boolean isInteractive() {
		frame++;
		return true;
	}
}
