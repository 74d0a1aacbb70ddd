/*
 * Draws text with a one-pixel outline by stamping it four times in the outline colour at the
 * corners of a 2-pixel square, then once in the text colour at the centre.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final public class OutlinedText {
    public static void drawOutlinedString(final String text, Graphics g, final int x, int y, final int outlineColor, final int textColor) {
        g.setColor(outlineColor);
        // Anchor 20 is Graphics.TOP | LEFT, so x and y give the top-left corner of the outlined
        // block.
        g.drawString(text, x, y, 20);
        g.drawString(text, x + 2, y, 20);
        g.drawString(text, x, y + 2, 20);
        g.drawString(text, x + 2, y + 2, 20);
        g.setColor(textColor);
        g.drawString(text, x + 1, y + 1, 20);
    }
}
