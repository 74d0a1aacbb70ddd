/*
 * Turns an LCDUI Command into a list entry with an optional icon and a rank for ordering, and
 * keeps the target widget alongside it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

final public class MenuItem extends ListItem {
    public Command command;
    public Widget target;

    public MenuItem(Command command, Image image, Widget target) {
        super(image, null, null);
        this.setCommand(command, target);
    }

    /**
     * Rejects null because every other method dereferences the command. ListPanel's select command
     * gets its label from a resource string instead of its own.
     */
    private void setCommand(Command command, Widget target) {
        if (command == null) {
            throw new NullPointerException();
        } else {
            String label = command == ListPanel.selectCommand ? Resources.getString("menu.command.list-select-command.label") : command.getLabel();
            this.setText(label);
            this.setTitle(label);
            this.command = command;
            this.target = target;
        }
    }

    final public String getResourceKey() {
        return "commanditem";
    }

    final public boolean isBack() {
        // Type 2 is Command.BACK.
        return this.command.getCommandType() == 2;
    }

    final public boolean isSelectCommand() {
        // Type 8 is Command.ITEM.
        return this.command.getCommandType() == 8 || this.command == ListPanel.selectCommand;
    }

    public static boolean isVisible() {
        return true;
    }

    /**
     * Ranks ITEM 1, OK 2, CANCEL 3, BACK 4, SCREEN 5, HELP 6, STOP 7, EXIT 8 and anything else 9,
     * then adds the priority below a rank multiplied by a million. An OK command of priority 2
     * gives 2000002.
     */
    final public int getSortOrder() {
        int sortOrder;
        switch(this.command.getCommandType()) {
            case 1:
                sortOrder = 5;
                break;
            case 2:
                sortOrder = 4;
                break;
            case 3:
                sortOrder = 3;
                break;
            case 4:
                sortOrder = 2;
                break;
            case 5:
                sortOrder = 6;
                break;
            case 6:
                sortOrder = 7;
                break;
            case 7:
                sortOrder = 8;
                break;
            case 8:
                sortOrder = 1;
                break;
            default:
                sortOrder = 9;
        }

        // These checks come after the switch so the two shared commands override the rank of their
        // type.
        if (this.command == ListPanel.selectCommand) {
            sortOrder = 0;
        }

        if (this.command == TextFieldItem.editCommand) {
            sortOrder = 3;
        }

        return sortOrder * 1000000 + this.command.getPriority();
    }
}
