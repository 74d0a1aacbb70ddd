/*
 * Lays out a contact row: an optional status icon on the left, a name line above a status line,
 * and an optional avatar at the right edge. measureContent adds the icon and avatar widths plus
 * spacing to the wider of the two text lines. paintContent takes the same amounts off the text
 * width before painting. Each setter changes one part and calls invalidate.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Contact item has a status icon, two lines (name, status) and an
 * optional avatar image.
 */
public final class ContactItem extends Widget {
	public StringTicker nameField;
	public Image avatar;
	public StringTicker statusField;
	public Image statusIcon;

	public ContactItem(String name, Image avatar, String status, Image statusIcon) {
		nameField = new StringTicker(name, Resources
				.getStyle("contactitem.name"));
		statusField = new StringTicker(status, Resources
				.getStyle("contactitem.status"));
		setAvatar(avatar);
		this.statusIcon = statusIcon;
	}

	public final String getResourceKey() {
		return "contactitem";
	}

	public final void measureContent() {
		preferredWidth = 0;
		minContentWidth = 0;
		preferredHeight = 0;
		minContentHeight = 0;

		if (statusIcon != null) {
			minContentWidth += statusIcon.getWidth() + style.horizontalSpacing;
			minContentHeight = Math.max(statusIcon.getHeight(), minContentHeight);
		}
		if (avatar != null) {
			minContentWidth += avatar.getWidth() + style.horizontalSpacing;
			minContentHeight = Math.max(avatar.getHeight(), minContentHeight);
		}

		minContentHeight = Math.max(nameField.getOuterHeight()
				+ statusField.getOuterHeight(), minContentHeight);
		preferredHeight = minContentHeight;
		// The preferred width starts from the image part alone; the text widths are added next.
		preferredWidth = minContentWidth;
		minContentWidth += Math.max(nameField.getMinOuterWidth(), statusField
				.getMinOuterWidth());
		preferredWidth += Math.max(nameField.getPreferredOuterWidth(), statusField
				.getPreferredOuterWidth());
	}

	public final void paintContent(int x, int y, Graphics g) {
		int tw = getContentWidth();
		if (avatar != null) {
			// The avatar is right-aligned and vertically centred, and tw drops by its width plus
			// spacing.
			g.drawImage(avatar, x + getContentWidth() - avatar.getWidth(), y
					+ (getContentHeight() - avatar.getHeight()) / 2,
					Graphics.LEFT | Graphics.TOP);
			tw -= avatar.getWidth() + style.horizontalSpacing;
		}
		if (statusIcon != null) {
			g.drawImage(statusIcon, x, y
					+ (getContentHeight() - statusIcon.getHeight()) / 2,
					Graphics.LEFT | Graphics.TOP);
			// Text starts after the icon and its spacing.
			x += statusIcon.getWidth() + style.horizontalSpacing;
			tw -= statusIcon.getWidth() + style.horizontalSpacing;
		}
		// Both lines are limited to the width left after the images.
		nameField.setMaxWidth(tw);
		statusField.setMaxWidth(tw);

		// The two lines are centred vertically as one block.
		int ty = y
				+ (getContentHeight() - nameField.getOuterHeight() - statusField
						.getOuterHeight()) / 2;

		nameField.paint(x, ty, g);
		statusField.paint(x, ty + nameField.getOuterHeight(), g);
	}

	public final boolean isInteractive() {
		// True if either text line or the base widget reports true.
		boolean transform = false;
		if (nameField.isInteractive()) {
			transform = true;
		}
		if (statusField.isInteractive()) {
			transform = true;
		}
		if (super.isInteractive()) {
			transform = true;
		}
		return transform;
	}

	/** Height that the avatar is scaled to: the name and status lines */
	public final int getAvatarHeight() {
		return nameField.getOuterHeight() + statusField.getOuterHeight();
	}

	/** Sets status line text and status icon */
	public final void setStatus(String status, Image statusIcon) {
		statusField.setText(status);
		this.statusIcon = statusIcon;
		invalidate();
	}

	/** Sets name line */
	public final void setName(String name) {
		nameField.setText(name);
		invalidate();
	}

	/** Sets avatar or clears it if i==null */
	public final void setAvatar(Image i) {
		avatar = i;
		invalidate();
	}
}
