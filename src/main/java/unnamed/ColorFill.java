/*
 * Fills a rectangle with one fixed color, set on the given Graphics just before the fill.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColorFill extends Painter {
    private int color;

    public ColorFill(int color) {
        this.color = color;
    }

    public final void paint(int x, int y, int width, int height, Graphics graphics) {
        graphics.setColor(this.color);
        graphics.fillRect(x, y, width, height);
    }
}
