/*
 * Shows a focusable text label with an optional image on each side. measureContent widens the
 * label's size by each image plus horizontal spacing and raises the height to the tallest part.
 * paintContent draws the right image at the right edge and the left image at the left edge, both
 * vertically centered, and paints the text in the space left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListItem extends LabelItem {

	private Image leftImage;

	private Image rightImage;

	/**
	 * Unlike the styled constructor, this one stores the images directly without calling
	 * invalidate.
	 */
	public ListItem(final Image leftImage, final String item,
			final Image rightImage) {
		super(item);
		this.leftImage = leftImage;
		this.rightImage = rightImage;
		focusable = true;
	}

	public ListItem(final Image leftImage, final String item,
			final Image rightImage, final BoxStyle style) {
		super(item, style);
		setLeftImage(leftImage);
		setRightImage(rightImage);
		focusable = true;
	}

	public String getResourceKey() {
		return "listitem";
	}

	public final void measureContent() {

		super.measureContent();
		if (leftImage != null) {
			// For example, text 50 wide, a 16-pixel left image and spacing 4 give a width of 70.
			preferredWidth += +leftImage.getWidth() + style.horizontalSpacing;
			minContentWidth += leftImage.getWidth() + style.horizontalSpacing;
			minContentHeight = minContentHeight > leftImage.getHeight() ? minContentHeight
					: leftImage.getHeight();
		}
		if (rightImage != null) {
			preferredWidth += rightImage.getWidth() + style.horizontalSpacing;
			minContentWidth += rightImage.getWidth() + style.horizontalSpacing;
			minContentHeight = minContentHeight > rightImage.getHeight() ? minContentHeight
					: rightImage.getHeight();
		}
		preferredHeight = minContentHeight;
	}

	public final void paintContent(int dx, int dy, final Graphics g) {

		int remainingWidth = getContentWidth();

		if (rightImage != null) {
			g.drawImage(rightImage, dx
					+ getContentWidth()
					- rightImage.getWidth(),
					dy
							+ (getContentHeight() - rightImage.getHeight())
							/ 2, Graphics.TOP | Graphics.LEFT);
			remainingWidth -= rightImage.getWidth() + style.horizontalSpacing;
		}

		if (leftImage != null) {
			g.drawImage(leftImage, dx, dy
					+ (getContentHeight() - leftImage.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
			remainingWidth -= leftImage.getWidth() + style.horizontalSpacing;
			dx += leftImage.getWidth() + style.horizontalSpacing;
		}

		// The text starts after the left image and gets the width minus both images and their
		// spacing. It is centered vertically by its own text height.
		paintLines(dx,
				dy + (getContentHeight() - getTextHeight()) / 2, g,
				remainingWidth);
	}

	public final void setLeftImage(final Image leftImage) {
		this.leftImage = leftImage;
		invalidate();
	}

	public final void setRightImage(final Image rightImage) {
		this.rightImage = rightImage;
		invalidate();
	}
}
