/*
 * Shows a ShopView and keeps two soft commands in step with it, attaching each command only while
 * the view reports a selection other than -1 on that side. The screen registers itself as the
 * view's done listener so that onDone re-checks both commands.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class ShopScreen extends ScreenCanvas implements DoneListener {

	public ShopView view;
	public Command leftCommand = null;
	public Command rightCommand = null;

	public ShopScreen() {
		super(null, null);

		this.view = new ShopView();
		this.setContent(this.view);
		this.view.doneListener = this;
	}

	public final void setPage(CatalogPage page) {
		this.view.load(page);
	}

	public final int getLeftSlot() {
		return this.view.getLeftSelection();
	}

	public final int getRightSlot() {
		return this.view.getRightSelection();
	}

	/**
	 * The old command is removed only if the current slot test passes, and the new one is added
	 * under the same test.
	 */
	public final void setLeftCommand(Command command) {
		if ((this.leftCommand != null) && (this.getLeftSlot() != -1)) {
			this.removeCommand(this.leftCommand);
		}
		this.leftCommand = command;
		if ((this.leftCommand != null) && (this.getLeftSlot() != -1)) {
			this.addCommand(this.leftCommand);
		}
	}

	public final void setRightCommand(Command command) {
		if ((this.rightCommand != null) && (this.getRightSlot() != -1)) {
			this.removeCommand(this.rightCommand);
		}
		this.rightCommand = command;
		if ((this.rightCommand != null) && (this.getRightSlot() != -1)) {
			this.addCommand(this.rightCommand);
		}
	}

	/**
	 * Re-applies the slot test to both commands, adding each one whose side has a selection and
	 * removing it otherwise.
	 */
	public final void onDone() {
		if ((this.leftCommand != null) && (this.getLeftSlot() != -1)) {
			this.addCommand(this.leftCommand);
		} else if (this.leftCommand != null) {
			this.removeCommand(this.leftCommand);
		}

		if ((this.rightCommand != null) && (this.getRightSlot() != -1)) {
			this.addCommand(this.rightCommand);
		} else if (this.rightCommand != null) {
			this.removeCommand(this.rightCommand);
		}
	}

}
