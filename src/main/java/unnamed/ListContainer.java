/*
 * Holds an ordered list of child widgets, paints those lying inside both the scrolled viewport and
 * the clip, and tracks which child has focus. focusIndex is -1 or the index of the focused child;
 * add, insert, replace, remove and clear keep it on the same widget or a valid neighbour and call
 * onShow and onHide as focus comes and goes. Keys go first to the focused child, then to the
 * widget itself, and unused arrow keys reach moveFocus. moveFocus uses findNearest to pick the
 * closest focusable child in that direction and sets the target scroll offsets, scrolling in
 * quarter-viewport steps when nothing new can take focus.
 */
package unnamed;

public abstract class ListContainer extends unnamed.Widget {

    private final java.util.Vector children = new java.util.Vector(20, 10);
    /**
     * -1 means no child has focus; otherwise an index into children.
     */
    public int focusIndex = -1;

    public ListContainer() {
        setDecorated(true);
    }

    public ListContainer(unnamed.BoxStyle s) {
        super(s);
        setDecorated(true);
    }

    /**
     * Child positions are relative to the content origin cx, cy. A child is skipped when it lies
     * wholly outside the inner area once the scroll offsets are added, or wholly outside the clip.
     * Example: inner height 100 and contentOffsetY -200; a child at y 150 with height 40 ends at
     * -10, so it is skipped.
     */
    public void paintContent(int cx, int cy, javax.microedition.lcdui.Graphics g) {
        int ww = getInnerWidth();
        int wh = getInnerHeight();
        int y1 = g.getClipY() + g.getClipHeight();
        int x1 = g.getClipX();
        int y0 = g.getClipY();
        int x2 = x1 + g.getClipWidth();
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            unnamed.Widget w = getChild(i);
            if ((w.x + contentOffsetX > ww || w.x + contentOffsetX + w.getOuterWidth() < 0) || (w.y + contentOffsetY > wh
                    || w.y + contentOffsetY + w.getOuterHeight() < 0) || (cx + w.x > x2
                    || cx + w.x + w.getOuterWidth() < x1) || (cy + w.y > y1 || cy + w.y + w.getOuterHeight() < y0)) {
                continue;
            }
            w.paint(cx + w.x, cy + w.y, g);
        }
    }

    public final int getChildCount() {
        return children.size();
    }

    /**
     * Out-of-range indices throw rather than returning null.
     */
    public final synchronized unnamed.Widget getChild(int index) {
        if (index < 0 || index >= children.size()) {
            throw new java.lang.IndexOutOfBoundsException();
        }
        return (unnamed.Widget) children.elementAt(index);
    }

    /**
     * Attaches the widget to this screen and container. If nothing is focused and the container is
     * attached, moveFocus(0) focuses the first focusable child. Returns the new child's index;
     * duplicates are not checked here, unlike in insertChild.
     */
    public synchronized int addChild(unnamed.Widget w) {
        if (w == null) {
            throw new java.lang.NullPointerException();
        }
        w.setScreen(screen);
        w.parent = this;
        children.addElement(w);
        if (focusIndex == -1 && attached) {
            moveFocus(0);
        }
        invalidate();
        return getChildCount()
                - 1;
    }

    /**
     * pos may equal the size to append. Inserting at or before the focused index shifts focusIndex
     * by one so the same widget keeps focus: focus at 2, insert at 1, focus becomes 3.
     */
    public synchronized void insertChild(unnamed.Widget w, int pos) {
        if (pos < 0 || pos > children.size()) {
            throw new java.lang.IndexOutOfBoundsException();
        }
        if (w == null) {
            throw new java.lang.NullPointerException();
        }
        if (children.contains(w)) {
            throw new java.lang.IllegalStateException();
        }
        w.setScreen(screen);
        w.parent = this;
        children.insertElementAt(w, pos);
        if (pos <= focusIndex) {
            ++focusIndex;
        }
        if (focusIndex == -1 && attached) {
            moveFocus(0);
        }
        invalidate();
    }

    /**
     * The old widget is hidden and detached, with its max width and height reset to
     * Integer.MAX_VALUE. The new one takes the same index, so focusIndex stays valid, and it gets
     * onShow only if that index was focused.
     */
    public synchronized void replaceChild(unnamed.Widget n, int pos) {
        if (pos < 0 || pos >= children.size()) {
            throw new java.lang.IndexOutOfBoundsException();
        }
        if (n == null) {
            throw new java.lang.NullPointerException();
        }
        unnamed.Widget w = (unnamed.Widget) children.elementAt(pos);
        w.onHide();
        w.setMaxWidth(java.lang.Integer.MAX_VALUE);
        w.setMaxHeight(java.lang.Integer.MAX_VALUE);
        w.setScreen((unnamed.ScreenCanvas) null);
        w.parent = null;
        if (focusIndex == pos) {
            n.onShow();
        }
        n.setScreen(screen);
        n.parent = this;
        children.setElementAt(n, pos);
        invalidate();
    }

    /**
     * Removing below the focus shifts focusIndex down by one. Removing the focused child leaves
     * focus on the child that slid into its place, or on the new last child, or -1 when the list
     * becomes empty; that child gets onShow only while attached.
     */
    public final synchronized void removeChild(int pos) {
        if (pos < 0 || pos >= children.size()) {
            throw new java.lang.IndexOutOfBoundsException();
        }
        unnamed.Widget w = (unnamed.Widget) children.elementAt(pos);
        w.onHide();
        w.setMaxWidth(java.lang.Integer.MAX_VALUE);
        w.setMaxHeight(java.lang.Integer.MAX_VALUE);
        w.setScreen((unnamed.ScreenCanvas) null);
        w.parent = null;
        children.removeElementAt(pos);
        if (pos < focusIndex) {
            --focusIndex;
        } else if (pos == focusIndex) {
            if (focusIndex >= children.size()) {
                focusIndex = children.size() - 1;
            }
            if (focusIndex != -1 && attached) {
                getChild(focusIndex).onShow();
                moveFocus(0);
            }
        }
        invalidate();
    }

    /**
     * Only the focused child gets onHide; every child is detached and reset as in removeChild, and
     * focus returns to -1.
     */
    public final synchronized void clear() {
        if (focusIndex != -1) {
            getChild(focusIndex).onHide();
        }
        int n = children.size();
        for (int i = 0; i < n; i++) {
            unnamed.Widget w = (unnamed.Widget) children.elementAt(i);
            w.setMaxWidth(java.lang.Integer.MAX_VALUE);
            w.setMaxHeight(java.lang.Integer.MAX_VALUE);
            w.setScreen((unnamed.ScreenCanvas) null);
            w.parent = null;
        }
        children.removeAllElements();
        focusIndex = -1;
        invalidate();
    }

    /**
     * Hides the old focused child before showing the new one; choosing the same index hides it and
     * shows it again.
     */
    public final void setFocus(int index) {
        if (index < 0 || index >= children.size()) {
            throw new java.lang.IndexOutOfBoundsException();
        }
        if (focusIndex != -1) {
            getChild(focusIndex).onHide();
        }
        focusIndex = index;
        getChild(focusIndex).onShow();
        invalidate();
    }

    /**
     * True if either the focused child or the widget itself reports interactive.
     */
    public final boolean isInteractive() {
        boolean r = false;
        if (focusIndex != -1 && getChild(focusIndex).isInteractive()) {
            r = true;
        }
        if (super.isInteractive()) {
            r = true;
        }
        return r;
    }

    /**
     * Order matters: the focused child consumes keys first, then the widget's own handling, and
     * only an arrow key both have left unused moves focus, using side codes 1, 2, 4 and 8.
     */
    public boolean handleKey(int key, int gameAction) {
        if (focusIndex != -1 && getChild(focusIndex).handleKey(key, gameAction)) {
            return true;
        }
        if (super.handleKey(key, gameAction)) {
            return true;
        }
        if (gameAction == javax.microedition.lcdui.Canvas.UP) {
            return moveFocus(1);
        }
        if (gameAction == javax.microedition.lcdui.Canvas.DOWN) {
            return moveFocus(2);
        }
        if (gameAction == javax.microedition.lcdui.Canvas.LEFT) {
            return moveFocus(4);
        }
        if (gameAction == javax.microedition.lcdui.Canvas.RIGHT) {
            return moveFocus(8);
        }
        return false;
    }

    /**
     * With no focus yet, showing the container picks its first focusable child through
     * moveFocus(0).
     */
    public void onShow() {
        if (focusIndex != -1) {
            getChild(focusIndex).onShow();
        } else {
            moveFocus(0);
        }
        super.onShow();
    }

    public void onHide() {
        if (focusIndex != -1) {
            getChild(focusIndex).onHide();
        }
        super.onHide();
    }

    /**
     * Focusable when any child is; a container with no children is not.
     */
    public final boolean isFocusable() {
        int n = children.size();
        for (int i = 0; i < n; i++) {
            if (getChild(i).isFocusable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Children receive the screen before the container itself.
     */
    public final void setScreen(unnamed.ScreenCanvas screen) {
        int n = children.size();
        for (int i = 0; i < n; i++) {
            getChild(i).setScreen(screen);
        }
        super.setScreen(screen);
    }

    // side: 1 up, 2 down, 4 left, 8 right
    public int findNearest(int side, boolean onlyFocusable) {
        // Expects a focused child, since current is dereferenced for every candidate; moveFocus
        // calls it only when focusIndex is set.
        unnamed.Widget current = (focusIndex != -1) ? getChild(focusIndex) : null;
        int nearestIndex = -1;
        int n = children.size();
        for (int i = 0; i < n; i++) {
            unnamed.Widget w = (unnamed.Widget) children.elementAt(i);
            unnamed.Widget nearest = (nearestIndex != -1) ? (unnamed.Widget) children.elementAt(nearestIndex)
                    : null;
            if (!onlyFocusable || w.isFocusable()) {
                int w_w = w.getOuterWidth();
                int w_h = w.getOuterHeight();
                int c_w = current.getOuterWidth();
                int c_h = current.getOuterHeight();
                int w_centerX = w.x + w_w / 2;
                int w_centerY = w.y + w_h / 2;
                int c_centerX = current.x + c_w / 2;
                int c_centerY = current.y + c_h / 2;
                int n_centerX = (nearest != null) ? nearest.x + nearest.getOuterWidth() / 2
                        : 0;
                int n_centerY = (nearest != null) ? nearest.y + nearest.getOuterHeight() / 2
                        : 0;
                // A candidate counts only if it lies wholly beyond the current child's edge on
                // that side, judged by centre plus or minus half its size. Among those, the
                // smallest squared distance between centres wins, and ties keep the earlier index.
                // Example going up from centre (0,110): candidates centred at (0,50) and (40,80)
                // give 3600 and 2500, so the second is chosen.
                if ((side == 1) && w_centerY + w_h / 2 < c_centerY - c_h
                        / 2) {
                    if ((nearestIndex == -1) || ((nearest != null) && ((n_centerX - c_centerX)
                            * (n_centerX - c_centerX) + (n_centerY - c_centerY) * (n_centerY - c_centerY) > (w_centerX
                            - c_centerX) * (w_centerX - c_centerX) + (w_centerY - c_centerY) * (w_centerY - c_centerY)))) {
                        nearestIndex = i;
                    }
                } else if ((side == 2) && w_centerY - w_h / 2 > c_centerY + c_h
                        / 2) {
                    if ((nearestIndex == -1) || ((nearest != null) && ((n_centerX - c_centerX)
                            * (n_centerX - c_centerX) + (n_centerY - c_centerY) * (n_centerY - c_centerY) > (w_centerX
                            - c_centerX) * (w_centerX - c_centerX) + (w_centerY - c_centerY) * (w_centerY - c_centerY)))) {
                        nearestIndex = i;
                    }
                } else if ((side == 4) && w_centerX + w_w / 2 < c_centerX - c_w
                        / 2) {
                    if ((nearestIndex == -1) || ((nearest != null) && ((n_centerX - c_centerX)
                            * (n_centerX - c_centerX) + (n_centerY - c_centerY) * (n_centerY - c_centerY) > (w_centerX
                            - c_centerX) * (w_centerX - c_centerX) + (w_centerY - c_centerY) * (w_centerY - c_centerY)))) {
                        nearestIndex = i;
                    }
                } else if ((side == 8) && w_centerX - w_w / 2 > c_centerX + c_w
                        / 2) {
                    if ((nearestIndex == -1) || (nearest != null)
                            && (n_centerX - c_centerX) * (n_centerX - c_centerX) + (n_centerY - c_centerY) * (n_centerY - c_centerY) > (w_centerX
                            - c_centerX) * (w_centerX - c_centerX) + (w_centerY - c_centerY) * (w_centerY - c_centerY)) {
                        nearestIndex = i;
                    }
                }
            }
        }
        // Returns -1 when nothing qualifies, which is always the case for side 0.
        return nearestIndex;
    }

    // side: 1 up, 2 down, 4 left, 8 right; 0 only picks an initial focus
    public final boolean moveFocus(int side) {
        // old_mx and old_my start as the current target scroll offsets, 0 or negative; the
        // branches below adjust them and the clamp at the end applies them.
        int old_mx = targetOffsetX;
        int old_my = targetOffsetY;
        int cw = getContentWidth();
        int ch = getContentHeight();
        int vw = getInnerWidth();
        int vh = getInnerHeight();
        // With no focus, the first focusable child in list order takes it and the method returns
        // true at once without scrolling. If none is focusable, a direction scrolls a quarter of
        // the viewport instead; vh 200 moves 50 pixels.
        if (focusIndex == -1) {
            int n = children.size();
            for (int i = 0; i < n; i++) {
                if (getChild(i).isFocusable()) {
                    focusIndex = i;
                    break;
                }
            }
            if (focusIndex != -1) {
                unnamed.Widget w = getChild(focusIndex);
                w.onShow();
                invalidate();
                return true;
            }
            if (side == 1) {
                old_my += vh / 4;
            } else if (side == 2) {
                old_my -= vh / 4;
            } else if (side == 4) {
                old_mx += vw / 4;
            } else if (side == 8) {
                old_mx -= vw / 4;
            }
        } else {
            unnamed.Widget current = getChild(focusIndex);
            int nearestIndex = findNearest(side, true);
            // If the focused child already sticks out past the edge being moved toward, scroll a
            // quarter viewport that way before any focus change.
            if ((side == 1) && current.y + old_my < 0) {
                old_my += vh / 4;
            } else if ((side == 2) && current.y + old_my + current.getOuterHeight() > vh) {
                old_my -= vh / 4;
            } else if ((side == 4) && current.x + old_mx < 0) {
                old_mx += vw / 4;
            } else if ((side == 8) && current.x + old_mx + current.getOuterWidth() > vw) {
                old_mx -= vw / 4;
            } else if (nearestIndex != -1) {
                // A neighbour wholly outside the viewport is first brought closer by a
                // quarter-viewport scroll; focus moves only once it is at least partly visible.
                unnamed.Widget nearest = getChild(nearestIndex);
                if (nearest.y + old_my + nearest.getOuterHeight() < 0) {
                    old_my += vh / 4;
                } else if (nearest.y + old_my > vh) {
                    old_my -= vh / 4;
                } else if (nearest.x + old_mx + nearest.getOuterWidth() < 0) {
                    old_mx += vw / 4;
                } else if (nearest.x + old_mx > vw) {
                    old_mx -= vw / 4;
                } else {
                    // When this container is not wholly inside its parent's screen bounds and the
                    // neighbour is not inside this container's screen bounds, the move is handed
                    // to the parent container.
                    unnamed.Widget parentContainer = parent;
                    if ((parentContainer != null) && (parentContainer instanceof unnamed.ListContainer)
                            && (!parentContainer.getScreenBounds().contains(getBounds()))
                            && (!getScreenBounds().contains(nearest.getBounds()))) {
                        return ((unnamed.ListContainer) parentContainer).moveFocus(side);
                    }
                    // A partly hidden neighbour is scrolled fully into view, with a margin of a
                    // quarter of its size when that fits. Example: vh 100, neighbour below at y
                    // 250 with height 40; 50 < 100, so old_my becomes -250+100-40-10 = -200 and
                    // its bottom lands at 90.
                    if ((nearest.y + old_my < 0) || (nearest.y + old_my
                            + nearest.getOuterHeight() > vh) || (nearest.x + old_mx < 0) || (nearest.x + old_mx
                            + nearest.getOuterWidth() > vw)) {
                        if (nearest.y < current.y) {
                            old_my = (nearest.getOuterHeight() * 5 / 4 < vh)
                                    ? (-nearest.y + nearest.getOuterHeight() / 4)
                                    : (-nearest.y + vh
                                            - nearest.getOuterHeight());
                        } else {
                            old_my = (nearest.getOuterHeight() * 5 / 4 < vh)
                                    ? (-nearest.y + vh - nearest.getOuterHeight() - nearest.getOuterHeight()
                                            / 4)
                                    : (-nearest.y);
                        }
                        if (nearest.x < current.x) {
                            old_mx = (nearest.getOuterWidth() * 5 / 4 < vw)
                                    ? (-nearest.x + nearest.getOuterWidth() / 4)
                                    : (-nearest.x + vw
                                            - nearest.getOuterWidth());
                        } else {
                            old_mx = (nearest.getOuterWidth() * 5 / 4 < vw)
                                    ? (-nearest.x + vw - nearest.getOuterWidth() - nearest.getOuterWidth()
                                            / 4)
                                    : (-nearest.x);
                        }
                    }
                    // Focus changes before the callbacks, so onHide and onShow run with focusIndex
                    // already on the new child.
                    focusIndex = nearestIndex;
                    current.onHide();
                    nearest.onShow();
                    invalidate();
                }
            } else {
                // No focusable neighbour: if any child at all lies that way, scroll a quarter
                // viewport while content stays hidden on that side; otherwise the key is left
                // unused.
                int n = findNearest(side, false);
                if (n == -1) {
                    return false;
                }
                if ((side == 1) && old_my < 0) {
                    old_my += vh / 4;
                } else if ((side == 2) && old_my + ch > vh) {
                    old_my -= vh / 4;
                } else if ((side == 4) && old_mx < 0) {
                    old_mx += vw / 4;
                } else if ((side == 8) && old_mx + cw > vw) {
                    old_mx -= vw / 4;
                } else {
                    return false;
                }
            }
        }
        // Clamp to the scroll range from view minus content up to 0: content 300 high in a view of
        // 100 allows -200 to 0, and content smaller than the view ends at 0.
        if (old_my + ch < vh) {
            old_my = vh - ch;
        }
        if (old_my > 0) {
            old_my = 0;
        }
        if (old_mx + cw < vw) {
            old_mx = vw - cw;
        }
        if (old_mx > 0) {
            old_mx = 0;
        }
        // Only the axis of the move is applied and the other keeps its target. Each directional
        // call reaching here returns true and starts a ScrollAnimation, even when the offset is
        // unchanged; side 0 sets nothing and returns false.
        if (side != 0) {
            if ((side != 1) && (side != 2)) {
                old_my = targetOffsetY;
            }
            if ((side != 4) && (side != 8)) {
                old_mx = targetOffsetX;
            }
            targetOffsetX = old_mx;
            targetOffsetY = old_my;
            animation = new unnamed.ScrollAnimation(old_mx, old_my);
            return true;
        }
        return false;
    }
}
