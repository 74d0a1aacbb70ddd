/*
 * Pairs a command with the displayable it was issued on, so both travel together through a queue
 * to a listener.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class CommandEntry {
    public Command command;
    public Displayable displayable;

    public CommandEntry(Command command, Displayable displayable) {
        this.command = command;
        this.displayable = displayable;
    }
}
