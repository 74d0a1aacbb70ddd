/*
 * Draws a scroll bar thumb, either an image or a filled rectangle in sliderColor whose side comes
 * from the style's sliderWidth. scrollHorizontally and scrollVertically take the total content
 * extent, the visible extent and the current offset. They constrain the widget to the track,
 * compute the thumb length and position it through contentOffsetX or contentOffsetY before
 * painting through the Widget superclass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBar
        extends Widget {

    public Image image = null;

    public int width = 0;

    public int height = 0;

    public int color = 0;

    public ScrollBar(Image image, BoxStyle style) {
        super(style);
        this.image = image;
        try {
            // If sliderWidth fails to parse, width, height and color stay 0; if only sliderColor
            // fails, the size is kept and color stays 0.
            this.width = this.height = Integer.parseInt(style.lookup("sliderWidth"));
            this.color = Resources.parseColor(style.lookup("sliderColor"));
        } catch (Throwable e) {
            return;
        }
    }

    public final String getResourceKey() {
        return "scrollbar";
    }

    public final void paintContent(int x, int y, Graphics g) {
        if (image != null) {
            // The thumb is skipped entirely rather than clipped when it does not fit the inner
            // area.
            if (image.getWidth() > getInnerWidth() || image.getHeight() > getInnerHeight()) {
                return;
            }
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            if (width > getInnerWidth() || height > getInnerHeight()) {
                return;
            }
            g.setColor(color);
            g.fillRect(x, y, width, height);
        }
    }

    public final void measureContent() {
        minContentWidth = preferredWidth = (image != null ? image.getWidth() : width);
        minContentHeight = preferredHeight = (image != null ? image.getHeight() : height);
    }

    public final void scrollHorizontally(int x, int y,
            int scrollMax, int scrollWidth, int scrollOffsetX, Graphics g) {
        // No bar is drawn when all content is visible, which also keeps the later divisions from
        // dividing by zero or a negative range.
        if (scrollMax <= scrollWidth) {
            return;
        } else {
            setMaxWidth(scrollWidth);
            setMaxHeight(getPaddedHeight());

            if (image == null) {
                // Thumb length is proportional to the visible fraction, e.g. inner width 100,
                // scrollWidth 50 and scrollMax 200 give 25.
                this.width = getInnerWidth() * scrollWidth / scrollMax;
            } else {
                this.width = image.getWidth();
            }
            // Maps the scroll offset onto the free track, e.g. with the values above and
            // scrollOffsetX 75, -(100-25)*75/150 yields -37 after integer truncation.
            contentOffsetX = -(getInnerWidth() - this.width) * scrollOffsetX / (scrollMax - scrollWidth);
            super.paint(x, y, g);
        }
    }

    public final void scrollVertically(int x, int y,
            int scrollMax, int scrollHeight, int scrollOffsetY, Graphics g) {
        if (scrollMax <= scrollHeight) {
            return;
        } else {
            setMaxWidth(getPaddedWidth());
            setMaxHeight(scrollHeight);

            this.height = (image == null ? getInnerHeight() * scrollHeight / scrollMax : image.getHeight());
            contentOffsetY = -(getInnerHeight() - this.height) * scrollOffsetY / (scrollMax - scrollHeight);

            super.paint(x, y, g);
        }
    }

    public final int getPaddedWidth() {
        // Adds the style's outer border and padding width to the thumb size; scrollVertically uses
        // this as the bar's thickness.
        return (image != null ? image.getWidth() : width) + style.outerWidth;
    }

    public final int getPaddedHeight() {
        return (image != null ? image.getHeight() : height) + style.outerHeight;
    }

}
