package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Contact item has an avatar image, two lines (name, status) and an
 * optional icon.
 */
public final class ContactItem extends Widget {
	public StringTicker nameField;
	public Image icon;
	public StringTicker statusField;
	public Image avatar;

	public ContactItem(String name, Image icon, String status, Image mood) {
		nameField = new StringTicker(name, Resources
				.getStyle("contactitem.name"));
		statusField = new StringTicker(status, Resources
				.getStyle("contactitem.status"));
		setIcon(icon);
		this.avatar = mood;
	}

	public final String getResourceKey() {
		return "contactitem";
	}

	public final void measureContent() {
		preferredWidth = 0;
		minContentWidth = 0;
		preferredHeight = 0;
		minContentHeight = 0;

		if (avatar != null) {
			minContentWidth += avatar.getWidth() + style.spacingY;
			minContentHeight = Math.max(avatar.getHeight(), minContentHeight);
		}
		if (icon != null) {
			minContentWidth += icon.getWidth() + style.spacingY;
			minContentHeight = Math.max(icon.getHeight(), minContentHeight);
		}

		minContentHeight = Math.max(nameField.getOuterHeight()
				+ statusField.getOuterHeight(), minContentHeight);
		preferredHeight = minContentHeight;
		preferredWidth = minContentWidth;
		minContentWidth += Math.max(nameField.getContentX(), statusField
				.getContentX());
		preferredWidth += Math.max(nameField.getPaintX(), statusField
				.getPaintX());
	}

	public final void paintContent(int x, int y, Graphics g) {
		int tw = getContentWidth();
		if (icon != null) {
			g.drawImage(icon, x + getContentWidth() - icon.getWidth(), y
					+ (getContentHeight() - icon.getHeight()) / 2,
					Graphics.LEFT | Graphics.TOP);
			tw -= icon.getWidth() + style.spacingY;
		}
		if (avatar != null) {
			g.drawImage(avatar, x, y
					+ (getContentHeight() - avatar.getHeight()) / 2,
					Graphics.LEFT | Graphics.TOP);
			x += avatar.getWidth() + style.spacingY;
			tw -= avatar.getWidth() + style.spacingY;
		}
		nameField.setMaxWidth(tw);
		statusField.setMaxWidth(tw);

		int ty = y
				+ (getContentHeight() - nameField.getOuterHeight() - statusField
						.getOuterHeight()) / 2;

		nameField.paint(x, ty, g);
		statusField.paint(x, ty + nameField.getOuterHeight(), g);
	}

	public final boolean isInteractive() {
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
	public final int getHash() {
		return nameField.getOuterHeight() + statusField.getOuterHeight();
	}

	/** Sets status line text and avatar image */
	public final void setStatus(String status, Image mood) {
		statusField.setText(status);
		this.avatar = mood;
		invalidate();
	}

	/** Sets name line */
	public final void setName(String name) {
		nameField.setText(name);
		invalidate();
	}

	/** Sets icon or clears it if i==null */
	public final void setIcon(Image i) {
		icon = i;
		invalidate();
	}
}
