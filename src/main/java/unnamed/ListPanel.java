/*
 * Screen whose only content is a vertical list of widgets; each item method forwards to that list
 * and then repaints so the change appears.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

public class ListPanel extends ScreenCanvas {
    /**
     * Same object as List.SELECT_COMMAND, so identity checks against either one match.
     */
    public static Command selectCommand = List.SELECT_COMMAND;
    private VerticalList items;

    public ListPanel(String title, BoxStyle style) {
        // No content is passed here; the list is installed right after it is built.
        super(title, null);
        this.items = new VerticalList(style);
        super.setContent(this.items);
    }

    public final Widget getItem(int index) {
        return this.items.getChild(index);
    }

    public final void addItem(Widget item) {
        this.items.addChild(item);
        repaint();
    }

    public final void insertItem(Widget item, int index) {
        this.items.insertChild(item, index);
        repaint();
    }

    public final void replaceItem(Widget item, int index) {
        this.items.replaceChild(item, index);
        repaint();
    }

    public final void removeItem(int index) {
        this.items.removeChild(index);
        repaint();
    }

    public final void clearItems() {
        this.items.clear();
        repaint();
    }

    public final int getSelectedIndex() {
        // Reads the list's focusIndex directly, so the selected item is whichever child currently
        // has focus.
        return this.items.focusIndex;
    }

}
