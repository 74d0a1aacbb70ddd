/*
 * Default painting stub: needsRedraw always returns false and paint draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Painter {
	public static boolean needsRedraw() {
		return false;
	}

	public void paint(int x, int y, int width, int height, Graphics g) {
	}
}
