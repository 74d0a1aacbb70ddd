/*
 * Draws a box outline left pixels thick. The edges are filled rectangles, and each corner is one
 * of two prebuilt square images holding an opaque diagonal stroke that bevels it. The constructor
 * builds the images once; paint reuses them and picks the image and anchor for each corner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class RoundedBorder extends LayoutBox {
    private final int radius;
    private final int color;
    private Image diagonalImage = null;
    private Image antiDiagonalImage = null;

    /**
     * Both images are squares of side radius + left, with pixels set where x and y differ by less
     * than left, giving a band left pixels thick; the rest stays transparent. Left 2 and radius 3
     * give side 5, with 13 of 25 pixels set.
     */
    private void buildCorners() {
        this.antiDiagonalImage = this.diagonalImage = null;
        if (this.radius >= 0 && this.left >= 0) {
            int[] pixels = new int[(this.radius + this.left) * (this.radius + this.left)];
            // Forces alpha to 0xFF so the stroke is opaque.
            final int argb = (this.color & 16777215) + -16777216;
            int length = pixels.length;

            int i;
            for (i = 0; i < length; ++i) {
                pixels[i] = 0;
            }

            int x;
            int y;
            for (x = 0; x < this.radius + this.left; ++x) {
                for (y = 0; y < this.radius + this.left; ++y) {
                    if (x < y + this.left && x > y - this.left) {
                        // The index is mirrored horizontally, so this band runs from top-right to
                        // bottom-left, which fits the top-left and bottom-right corners.
                        pixels[this.radius + this.left - 1 - x + y * (this.radius + this.left)] = argb;
                    }
                }
            }

            this.diagonalImage = Image.createRGBImage(pixels, this.radius + this.left, this.radius + this.left, true);
            length = pixels.length;

            // Clears the first pattern before drawing the unmirrored band.
            for (i = 0; i < length; ++i) {
                pixels[i] = 0;
            }

            for (x = 0; x < this.radius + this.left; ++x) {
                for (y = 0; y < this.radius + this.left; ++y) {
                    if (x < y + this.left && x > y - this.left) {
                        pixels[x + y * (this.radius + this.left)] = argb;
                    }
                }
            }

            this.antiDiagonalImage = Image.createRGBImage(pixels, this.radius + this.left, this.radius + this.left, true);
        }
    }

    public RoundedBorder(int left, int radius, int color) {
        super(left);
        this.radius = radius;
        this.color = color;
        this.buildCorners();
    }

    final public void paint(int x, int y, int width, int height, Graphics g) {
        // Draws nothing unless both sides exceed two strokes. Each edge fills only the stretch
        // between the corner regions.
        if (this.radius >= 0 && this.left >= 0 && width > 2 * this.left && height > 2 * this.left) {
            g.setColor(this.color);
            if (width > 2 * this.radius) {
                g.fillRect(x + this.radius, y, width - 2 * this.radius, this.left);
                g.fillRect(x + this.radius, y + height - this.left, width - 2 * this.radius, this.left);
            }

            if (height > 2 * this.radius) {
                g.fillRect(x, y + this.radius, this.left, height - 2 * this.radius);
                g.fillRect(x + width - this.left, y + this.radius, this.left, height - 2 * this.radius);
            }

            // Each corner is drawn under the original clip narrowed to its quadrant, which is half
            // the box rounded up (width 7 gives 4), so a large corner image cannot spill across.
            // The clip is restored after each draw.
            final int originalClipX = g.getClipX();
            int originalClipY = g.getClipY();
            int originalClipWidth = g.getClipWidth();
            final int originalClipHeight = g.getClipHeight();
            final int borderWidth = (width + 1) / 2;
            final int borderHeight = (height + 1) / 2;
            g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
            g.clipRect(x, y, borderWidth, borderHeight);
            // Anchors 20, 24, 36 and 40 are TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT,
            // pinning each image to its corner.
            g.drawImage(this.diagonalImage, x, y, 20);
            g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
            g.clipRect(x + width - borderWidth, y, borderWidth, borderHeight);
            g.drawImage(this.antiDiagonalImage, x + width, y, 24);
            g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
            g.clipRect(x, y + height - borderHeight, borderWidth, borderHeight);
            g.drawImage(this.antiDiagonalImage, x, y + height, 36);
            g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
            g.clipRect(x + width - borderWidth, y + height - borderHeight, borderWidth, borderHeight);
            g.drawImage(this.diagonalImage, x + width, y + height, 40);
            g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
        }
    }
}
