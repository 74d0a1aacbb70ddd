package javax.microedition.lcdui;

/** Test helper: reaches the commands of an LCDUI screen as the emulator's soft keys do. */
public final class Ui {
	public static Command command(Displayable d, String label) {
		for (int i = 0; i < d.getCommands().size(); i++) {
			Command c = (Command) d.getCommands().elementAt(i);
			if (c.getLabel().equals(label))
				return c;
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	public static void fire(Displayable d, String label) {
		d.getCommandListener().commandAction(command(d, label), d);
	}

	public static void select(List list, int index) {
		list.setSelectedIndex(index, true);
		list.getCommandListener().commandAction(List.SELECT_COMMAND, list);
	}
}
