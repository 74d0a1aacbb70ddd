/*
 * Shows a single image as a non-focusable widget. It sizes itself to the image and paints it
 * centred horizontally within the inner width, or takes no space when there is no image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PictureItem extends Widget {

    private Image image = null;

    public PictureItem(Image image, BoxStyle barStyle) {
        super(barStyle);
        setImage(image);
        focusable = false;
    }

    public final String getResourceKey() {
        return "imageitem";
    }

    public final void measureContent() {
        if (image != null) {
            minContentHeight = preferredHeight = image.getHeight();
            minContentWidth = preferredWidth = image.getWidth();
        } else {
            minContentHeight = preferredHeight = 0;
            minContentWidth = preferredWidth = 0;
        }
    }

    public final void paintContent(int x, int y, Graphics g) {
        if (image != null) {
            // The image is shifted by half the spare width. For example, an inner width of 100 and
            // an image width of 60 draw the image at x + 20.
            g.drawImage(image, x + (getInnerWidth() - image.getWidth()) / 2, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    private void setImage(Image image) {
        this.image = image;
        invalidate();
    }
}
