/*
 * Paints a one-color frame of nested rectangles with a 4-pixel shadow on the right and bottom,
 * drawn from three RGBA images built once. The constructor widens the right and bottom insets by 4
 * to leave room for that shadow.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShadowBorder extends LayoutBox
{
	private final int color;
	private static final int[] shadowColors = {-1442840576, -1728053248, 1711276032, 855638016};
	private static Image horizontalShade = null;
	private static Image verticalShade = null;
	private static Image cornerShade = null;

	static
	{
		int[] pixels = new int[60];
		// Row j of the horizontal strip uses shadowColors[j]. The vertical strip indexes by
		// column, and the corner by the larger of its row and column.
		for (int i = 0; i < 15; i++) for (int j = 0; j < 4; j++) pixels[(i + j * 15)] = shadowColors[j];
		horizontalShade = Image.createRGBImage(pixels, 15, 4, true);
		pixels = new int[60];
		for (int i = 0; i < 4; i++) for (int j = 0; j < 15; j++) pixels[(i + j * 4)] = shadowColors[i];
		verticalShade = Image.createRGBImage(pixels, 4, 15, true);
		pixels = new int[16];
		for (int i = 0; i < 4; i++) for (int j = 0; j < 4; j++) pixels[(i + j * 4)] = shadowColors[(i > j ? i : j)];
		cornerShade = Image.createRGBImage(pixels, 4, 4, true);
	}

	public ShadowBorder(int borderWidth, int color)
	{
		super(borderWidth, borderWidth + 4, borderWidth, borderWidth + 4);
		this.color = color;
	}

	public final void paint(int x, int y, int width, int height, Graphics g)
	{
		int i = this.left;

		g.setColor(this.color);

		while (i > 0) {
			i--;
			g.drawRect(x + i, y + i, width - 2 * i - 1 - 4, height - 2 * i - 1 - 4);
		}

		// Tiles 15-pixel strips backwards from the shadow's end until the start passes -15, so the
		// first tile may begin at a negative offset.
		for (int j = height - 4 - 15; j > -15; j -= 15) g.drawImage(verticalShade, x + width - 4, y + j, 20);
		for (int j = width - 4 - 15; j > -15; j -= 15) g.drawImage(horizontalShade, x + j, y + height - 4, 20);

		g.drawImage(cornerShade, x + width - 4, y + height - 4, 20);
	}
}
