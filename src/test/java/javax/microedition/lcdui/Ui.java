package javax.microedition.lcdui;

/** Test helper: reaches the commands of an LCDUI screen as the emulator's soft keys do. */
public final class Ui {
	public static boolean has(Displayable d, String label) {
		for (int i = 0; i < d.getCommands().size(); i++)
			if (((Command) d.getCommands().elementAt(i)).getLabel().equals(label))
				return true;
		return false;
	}

	public static Command command(Displayable d, String label) {
		for (int i = 0; i < d.getCommands().size(); i++) {
			Command c = (Command) d.getCommands().elementAt(i);
			if (c.getLabel().equals(label))
				return c;
		}
		// A missing label fails the test here instead of firing nothing.
		throw new AssertionError("no command " + label + " on " + d);
	}

	/** As the emulator's event thread does, a listener's exception is printed and the UI goes on. */
	public static void fire(Displayable d, String label) {
		try {
			d.getCommandListener().commandAction(command(d, label), d);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public static void dismiss(Alert alert) {
		CommandListener l = alert.getCommandListener();
		(l != null ? l : Alert.defaultListener).commandAction(Alert.DISMISS_COMMAND, alert);
	}

	public static void select(List list, int index) {
		// The item is selected before SELECT_COMMAND is sent, so a listener reading the selected
		// index sees it.
		list.setSelectedIndex(index, true);
		list.getCommandListener().commandAction(List.SELECT_COMMAND, list);
	}
}
