/*
 * Paints a single-color box with diagonally cut corners. The constructor builds four ARGB corner
 * images once, each a cornerRadius square with the inner triangle opaque and the outer one
 * transparent. paint fills the cross-shaped middle with fillRect and then draws each image clipped
 * to its quarter. A radius below 2 builds no images and draws no corners.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RoundedBackground extends Painter {

	private int color;

	private int cornerRadius;

	private Image topLeftCorner = null;
	private Image topRightCorner = null;
	private Image bottomLeftCorner = null;
	private Image bottomRightCorner = null;

	private void buildCorners() {
		topLeftCorner = null;
		topRightCorner = null;
		bottomLeftCorner = null;
		bottomRightCorner = null;

		if (cornerRadius < 2)
			return;

		int[] buffer = new int[cornerRadius * cornerRadius];
		// Masking to the RGB bits and subtracting 0x01000000 sets the alpha byte to 0xFF, so
		// 0x336699 becomes 0xFF336699. Pixels left at 0 are fully transparent.
		final int PIXEL_COLOR = ((0x00FFFFFF & color) - 0x01000000);

		for (int i = 0; i < buffer.length; i++)
			buffer[i] = 0;

		// Column x = cornerRadius - 1 - i and row y = j, so a pixel is filled when x + y >
		// cornerRadius - 1. With radius 3, row 1 fills x = 2 and row 2 fills x = 1 and 2. The
		// other corners mirror the index or the comparison.
		for (int i = 0; i < cornerRadius; i++)
			for (int j = 0; j < cornerRadius; j++)
				if (i < j)
					buffer[(cornerRadius - 1) - i + j * cornerRadius] = PIXEL_COLOR;
		topLeftCorner = Image.createRGBImage(buffer, cornerRadius, cornerRadius,
				true);

		for (int i = 0; i < buffer.length; i++)
			buffer[i] = 0;

		for (int i = 0; i < cornerRadius; i++)
			for (int j = 0; j < cornerRadius; j++)
				if (i < j)
					buffer[i + j * cornerRadius] = PIXEL_COLOR;
		topRightCorner = Image.createRGBImage(buffer, cornerRadius, cornerRadius,
				true);

		for (int i = 0; i < buffer.length; i++)
			buffer[i] = 0;

		for (int i = 0; i < cornerRadius; i++)
			for (int j = 0; j < cornerRadius; j++)
				if (i > j)
					buffer[i + j * cornerRadius] = PIXEL_COLOR;
		bottomLeftCorner = Image.createRGBImage(buffer, cornerRadius,
				cornerRadius, true);

		for (int i = 0; i < buffer.length; i++)
			buffer[i] = 0;

		for (int i = 0; i < cornerRadius; i++)
			for (int j = 0; j < cornerRadius; j++)
				if (i > j)
					buffer[(cornerRadius - 1) - i + j * cornerRadius] = PIXEL_COLOR;
		bottomRightCorner = Image.createRGBImage(buffer, cornerRadius,
				cornerRadius, true);
	}

	public RoundedBackground(final int bgColor, final int cornerRadius) {
		color = bgColor;
		this.cornerRadius = cornerRadius;
		buildCorners();
	}

	public final void paint(final int dx, final int dy, final int width,
			final int height, final Graphics g) {

		if (width <= 0 || height <= 0 || cornerRadius < 0)
			return;

		g.setColor(color);
		// The vertical band skips the corner columns and the horizontal band skips the corner
		// rows, which leaves the corner squares for the images.
		if (width > cornerRadius * 2)
			g.fillRect(dx + cornerRadius, dy, width - cornerRadius * 2, height);

		if (height > cornerRadius * 2)
			g
					.fillRect(dx, dy + cornerRadius, width, height - cornerRadius
							* 2);

		// draw corners
		if (cornerRadius < 2)
			return;

		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		// The halves round up so odd sizes are covered. Clipping each image to its quarter stops
		// it spilling into other corners on a small box. The saved clip is restored before each
		// draw and at the end.
		final int halfWidth = (width + 1) / 2;
		final int halfHeight = (height + 1) / 2;

		g.setClip(clipX, clipY, clipW, clipH);
		g.clipRect(dx, dy, halfWidth, halfHeight);
		g.drawImage(topLeftCorner, dx, dy, Graphics.TOP | Graphics.LEFT);

		g.setClip(clipX, clipY, clipW, clipH);
		g.clipRect(dx + width - halfWidth, dy, halfWidth, halfHeight);
		g.drawImage(topRightCorner, dx + width, dy, Graphics.TOP | Graphics.RIGHT);

		g.setClip(clipX, clipY, clipW, clipH);
		g.clipRect(dx, dy + height - halfHeight, halfWidth, halfHeight);
		g.drawImage(bottomLeftCorner, dx, dy + height, Graphics.BOTTOM
				| Graphics.LEFT);

		g.setClip(clipX, clipY, clipW, clipH);
		g.clipRect(dx + width - halfWidth, dy + height - halfHeight, halfWidth,
				halfHeight);
		g.drawImage(bottomRightCorner, dx + width, dy + height,
				Graphics.BOTTOM | Graphics.RIGHT);
		g.setClip(clipX, clipY, clipW, clipH);

	}
}
