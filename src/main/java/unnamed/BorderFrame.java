/*
 * Paints a solid-coloured rectangular border as a stack of one-pixel outlines, one for each unit
 * of the inherited left inset, each stepped inward.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final public class BorderFrame extends LayoutBox {
    private final int color;

    public BorderFrame(int borderWidth, int color) {
        super(borderWidth);
        this.color = color;
    }

    final public void paint(int x, int y, int width, int height, Graphics g) {
        g.setColor(this.color);

        // With left 2 and width 10, the outlines start at offsets 0 and 1, with drawRect widths 9
        // and 7, covering 10 and 8 pixels.
        for(int i = 0; i < this.left; ++i) {
            g.drawRect(x + i, y + i, width - 2 * i - 1, height - 2 * i - 1);
        }

    }
}
