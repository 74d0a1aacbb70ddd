/*
 * Keeps a list of MenuItem children built from commands, sorted by sort order, and tracks three
 * special items in fields. insertItem ignores a command already held in a field or the list, makes
 * the lowest-sorted back and select items the backItem and selectItem, and gives the first item
 * the rightSoftKeyItem slot instead of a place in the list. removeItem takes a command out of the
 * list and the fields and picks the next lowest-sorted replacement for each vacated field.
 * handleKey adds wrap-around focus on top of the parent list.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class MenuForm extends VerticalList {
    /**
     * Held outside the child list, whereas backItem and selectItem can also be children.
     */
    public MenuItem rightSoftKeyItem = null;
    public MenuItem selectItem = null;
    public MenuItem backItem = null;

    public final String getResourceKey() {
        return "menu";
    }

    /**
     * Each showing starts scrolled to the top with the first child focused.
     */
    public final void onShow() {
        this.contentOffsetY = 0;
        this.targetOffsetY = 0;
        if (this.getChildCount() != 0) {
            this.setFocus(0);
        }

        super.onShow();
    }

    public final void onHide() {
        super.onHide();
    }

    public final void add(Command command, Image image, Widget widget) {
        this.insertItem(new MenuItem(command, image, widget));
    }

    private synchronized void insertItem(MenuItem item) {
        if (item != null) {
            // Commands are matched by reference, so equal but distinct Command objects are treated
            // as different.
            if (this.backItem == null || this.backItem.command != item.command) {
                if (this.rightSoftKeyItem == null || this.rightSoftKeyItem.command != item.command) {
                    if (this.selectItem == null || this.selectItem.command != item.command) {
                        int count = this.getChildCount();

                        int index;
                        for (index = 0; index < count; ++index) {
                            MenuItem child;
                            if ((child = (MenuItem)this.getChild(index)).command == item.command) {
                                return;
                            }
                        }

                        // The item with the lower sort order wins; on a tie the earlier one stays.
                        if (item.isBack() && (this.backItem == null || this.backItem.getSortOrder() > item.getSortOrder())) {
                            this.backItem = item;
                        }

                        if (item.isSelectCommand() && (this.selectItem == null || this.selectItem.getSortOrder() > item.getSortOrder())) {
                            this.selectItem = item;
                        }

                        // While the slot is empty, the new item fills it and is not added to the
                        // list at all.
                        if (MenuItem.isVisible() && this.rightSoftKeyItem == null) {
                            this.rightSoftKeyItem = item;
                            return;
                        }

                        // the lower-sorted item takes the first slot, the other one goes into the list
                        if (MenuItem.isVisible() && this.rightSoftKeyItem.getSortOrder() > item.getSortOrder()) {
                            // The displaced former soft-key item is what gets inserted into the
                            // list below.
                            MenuItem previous = item;
                            item = this.rightSoftKeyItem;
                            this.rightSoftKeyItem = previous;
                        }

                        boolean inserted = false;
                        int total = this.getChildCount();

                        // Inserts before the first child with a strictly greater sort order, so
                        // equal orders keep arrival order, e.g. a new 3 into [1,3,3,5] lands at
                        // index 3.
                        for (index = 0; index < total; ++index) {
                            MenuItem child;
                            if ((child = (MenuItem) this.getChild(index)).getSortOrder() > item.getSortOrder()) {
                                insertChild(item, index);
                                inserted = true;
                                break;
                            }
                        }

                        if (!inserted) {
                            this.insertChild(item, this.getChildCount());
                        }

                        super.invalidate();
                    }
                }
            }
        }
    }

    public final synchronized void removeItem(Command command) {
        int count = this.getChildCount();

        int index;
        // Removes at most one child, the first whose command matches.
        for (index = 0; index < count; ++index) {
            MenuItem child;
            if ((child = (MenuItem) this.getChild(index)).command == command) {
                this.removeChild(index);
                break;
            }
        }

        if (this.backItem != null && this.backItem.command == command) {
            this.backItem = null;
            int found = -1;
            // Integer.MAX_VALUE, so any child's sort order is lower.
            int lowest = 2147483647;
            count = this.getChildCount();

            MenuItem child;
            for (index = 0; index < count; ++index) {
                // Strict less-than keeps the first of several equal lowest orders.
                if ((child = (MenuItem) this.getChild(index)).isBack() && child.getSortOrder() < lowest) {
                    found = index;
                    lowest = child.getSortOrder();
                }
            }

            if (found != -1) {
                this.backItem = (MenuItem) this.getChild(found);
            }
        }

        if (this.selectItem != null && this.selectItem.command == command) {
            this.selectItem = null;
            int found = -1;
            int lowest = 2147483647;
            count = this.getChildCount();

            MenuItem child;
            for (index = 0; index < count; ++index) {
                if ((child = (MenuItem) this.getChild(index)).isSelectCommand() && child.getSortOrder() < lowest) {
                    found = index;
                    lowest = child.getSortOrder();
                }
            }

            if (found != -1) {
                this.selectItem = (MenuItem) this.getChild(found);
            }
        }

        if (this.rightSoftKeyItem != null && this.rightSoftKeyItem.command == command) {
            this.rightSoftKeyItem = null;
            int found = -1;
            int lowest = 2147483647;
            count = this.getChildCount();

            for (index = 0; index < count; ++index) {
                MenuItem child = (MenuItem) this.getChild(index);
                if (MenuItem.isVisible() && child.getSortOrder() < lowest) {
                    found = index;
                    lowest = child.getSortOrder();
                }
            }

            if (found != -1) {
                this.rightSoftKeyItem = (MenuItem) this.getChild(found);
                // The promoted item leaves the list, just as insertItem keeps the soft-key item
                // out of it.
                this.removeChild(found);
            }
        }

        super.invalidate();
    }

    public final MenuItem getCurrentItem() {
        if (this.getChildCount() == 0) {
            return null;
        } else if (focusIndex != -1) {
            return (MenuItem) this.getChild(focusIndex);
        } else {
            return null;
        }
    }

    /**
     * Only acts when the parent leaves the key unhandled: action 6 on the last item jumps to the
     * first, and action 1 on the first item jumps to the last; any other unhandled key returns
     * false.
     */
    public final boolean handleKey(int key, int action) {
        boolean handled;
        if (!(handled = super.handleKey(key, action))) {
            // wrap the focus around at both ends of the list
            if (action == 6 && this.focusIndex == this.getChildCount() - 1) {
                this.setFocus(0);
                this.animation = null;
                this.targetOffsetY = 0;
                this.contentOffsetY = 0;
            } else {
                if (action != 1 || this.focusIndex != 0) {
                    return false;
                }

                this.setFocus(this.getChildCount() - 1);
                this.animation = null;
                // Scrolls to the bottom only when content overflows, e.g. content 300 and inner
                // height 200 give an offset of -100.
                if (this.getContentHeight() > this.getInnerHeight()) {
                    this.targetOffsetY = this.getInnerHeight() - this.getContentHeight();
                    this.contentOffsetY = this.targetOffsetY;
                }
            }
        }

        return true;
    }
}
