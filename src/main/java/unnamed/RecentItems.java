/*
 * Keeps an oldest-first list of Message objects in a public Vector. add drops the first element
 * when more than ten are held, so adding caps it at eleven, and get returns null for indices out
 * of range.
 */
package unnamed;

import java.util.Vector;

public final class RecentItems {

    public Vector items = new Vector(11);

    public RecentItems() {
    }

    public RecentItems(Message item) {
        this();
        items.addElement(item);
    }

    public final synchronized void add(Message item) {
        if (items.size() > 10) {
            items.removeElementAt(0);
        }
        items.addElement(item);
    }

    public final Message get(int itemIndex) {
        if (itemIndex >= items.size() || itemIndex < 0) {
            return null;
        }
        return (Message) items.elementAt(itemIndex);
    }

    public final int size() {
        return items.size();
    }

}
