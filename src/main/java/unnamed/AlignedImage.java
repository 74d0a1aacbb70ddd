/*
 * Paints an optional solid background and then positions an image inside a given rectangle
 * according to alignment bit flags. paint fills the whole rectangle unless the color is -1,
 * computes horizontal and vertical offsets from the flags, then shifts the Graphics origin, draws
 * the image at the new origin and shifts it back.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AlignedImage
        extends Painter {

    private int alignment;

    private Image image;

    private int backgroundColor;

    public AlignedImage(Image image, int alignment, int backgroundColor) {
        this.alignment = alignment;
        this.image = image;
        this.backgroundColor = backgroundColor;
    }

    public final void paint(int x, int y, int width, int height, Graphics g) {
        if (backgroundColor != -1) {
            g.setColor(backgroundColor);
            g.fillRect(x, y, width, height);
        }

        if (image != null) {
            int _offsetX = 0;
            int _offsetY = 0;

            // alignment bits: 2 right, 4 horizontal center, 16 bottom, 32 vertical center
            if ((alignment & 2) == 2) {
                _offsetX = width - image.getWidth();
            } else if ((alignment & 4) == 4) {
                // Integer halving of the free space, e.g. width 100 and image width 40 give offset
                // 30; a wider image gives a negative offset, so it overhangs both edges.
                _offsetX = (width - image.getWidth()) / 2;
            }

            if ((alignment & 16) == 16) {
                _offsetY = height - image.getHeight();
            } else if ((alignment & 32) == 32) {
                _offsetY = (height - image.getHeight()) / 2;
            }

            g.translate(x + _offsetX, y + _offsetY);

            g.drawImage(image, 0, 0, (Graphics.TOP | Graphics.LEFT));

            // Undoes the translation exactly so that later drawing on the same Graphics uses the
            // caller's coordinates.
            g.translate(-x - _offsetX, -y - _offsetY);
        }
    }
}
