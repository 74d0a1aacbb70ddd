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
		int[] arrayOfInt = new int[60];
		for (int i = 0; i < 15; i++) for (int j = 0; j < 4; j++) arrayOfInt[(i + j * 15)] = shadowColors[j];
		horizontalShade = Image.createRGBImage(arrayOfInt, 15, 4, true);
		arrayOfInt = new int[60];
		for (int i = 0; i < 4; i++) for (int j = 0; j < 15; j++) arrayOfInt[(i + j * 4)] = shadowColors[i];
		verticalShade = Image.createRGBImage(arrayOfInt, 4, 15, true);
		arrayOfInt = new int[16];
		for (int i = 0; i < 4; i++) for (int j = 0; j < 4; j++) arrayOfInt[(i + j * 4)] = shadowColors[(i > j ? i : j)];
		cornerShade = Image.createRGBImage(arrayOfInt, 4, 4, true);
	}

	public ShadowBorder(int paramInt1, int paramInt2)
	{
		super(paramInt1, paramInt1 + 4, paramInt1, paramInt1 + 4);
		this.color = paramInt2;
	}

	public final void paint(int paramInt1, int paramInt2, int paramInt3, int paramInt4, Graphics paramGraphics)
	{
		int i = this.left;

		paramGraphics.setColor(this.color);

		while (i > 0) {
			i--;
			paramGraphics.drawRect(paramInt1 + i, paramInt2 + i, paramInt3 - 2 * i - 1 - 4, paramInt4 - 2 * i - 1 - 4);
		}

		for (int j = paramInt4 - 4 - 15; j > -15; j -= 15) paramGraphics.drawImage(verticalShade, paramInt1 + paramInt3 - 4, paramInt2 + j, 20);
		for (int j = paramInt3 - 4 - 15; j > -15; j -= 15) paramGraphics.drawImage(horizontalShade, paramInt1 + j, paramInt2 + paramInt4 - 4, 20);

		paramGraphics.drawImage(cornerShade, paramInt1 + paramInt3 - 4, paramInt2 + paramInt4 - 4, 20);
	}
}
