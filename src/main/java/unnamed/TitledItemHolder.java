/*
 * Widget that stacks up to two child widgets, the first above the second, with the style's
 * vertical spacing between them. measureContent picks one maximum width for both children and
 * gives the second child whatever height the first leaves. It then adds up their heights into this
 * widget's minimum and preferred sizes. The screen is passed to both children, but show, hide and
 * key events go only to the second child, before the superclass handles them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TitledItemHolder extends Widget {

    private Widget firstItem = null;

    private Widget secondItem = null;

    public TitledItemHolder(Widget firstItem, Widget secondItem) {
        this.firstItem = firstItem;
        this.secondItem = secondItem;
    }

    public final void paintContent(int x, int y, Graphics g) {
        if (firstItem != null) {
            firstItem.paint(x, y, g);
            // Moves down past the first child and the spacing, so the second child is painted
            // below it.
            y += firstItem.getOuterHeight() + style.verticalSpacing;
        }
        if (secondItem != null) {
            secondItem.paint(x, y, g);
        }
    }

    public final void measureContent() {

        int _subMaxHeight = getAvailableHeight();
        int _subMaxWidth = 0;

        // flag 64: widest minimum width, flag 128: all available width, otherwise widest preferred width
        if (style.hasFlag(64)) {
            if (firstItem != null) {
                _subMaxWidth = Math.max(_subMaxWidth, firstItem.getMinOuterWidth());
            }
            if (secondItem != null) {
                _subMaxWidth = Math.max(_subMaxWidth, secondItem.getMinOuterWidth());
            }
        } else if (style.hasFlag(128)) {
            _subMaxWidth = getAvailableWidth();
        } else {
            if (firstItem != null) {
                _subMaxWidth = Math.max(_subMaxWidth, firstItem.getPreferredOuterWidth());
            }
            if (secondItem != null) {
                _subMaxWidth = Math.max(_subMaxWidth, secondItem.getPreferredOuterWidth());
            }
        }

        // Each child is given the shared width limit before its sizes are read.
        if (firstItem != null) {
            firstItem.setMaxWidth(_subMaxWidth);
            minContentWidth = Math.max(minContentWidth, firstItem.getMinOuterWidth());
            // Spacing is added after the first child on the assumption that a second follows; it
            // is taken back at the end if there is none.
            minContentHeight += firstItem.getOuterHeight() + style.verticalSpacing;
            preferredWidth = Math.max(preferredWidth, firstItem.getPreferredOuterWidth());
            preferredHeight += firstItem.getOuterHeight() + style.verticalSpacing;
        }

        if (secondItem != null) {
            secondItem.setMaxWidth(_subMaxWidth);
            // The second child gets the height left over; for example, 200 available with a
            // 30-high first child and spacing 4 leaves 166.
            secondItem.setMaxHeight(_subMaxHeight - minContentHeight);
            minContentWidth = Math.max(minContentWidth, secondItem.getMinOuterWidth());
            minContentHeight += secondItem.getMinOuterHeight();
            preferredWidth = Math.max(preferredWidth, secondItem.getPreferredOuterWidth());
            preferredHeight += secondItem.getPreferredOuterHeight();
        } else if (firstItem != null) {
            // With no second child, the trailing spacing is removed; a 30-high first child with
            // spacing 4 ends at 30, not 34.
            minContentHeight -= style.verticalSpacing;
            preferredHeight -= style.verticalSpacing;
        }
    }

    public final String getResourceKey() {
        return "titleditemholder";
    }

    public final void setScreen(ScreenCanvas theScreen) {
        if (firstItem != null) {
            firstItem.setScreen(theScreen);
        }
        if (secondItem != null) {
            secondItem.setScreen(theScreen);
        }
        super.setScreen(theScreen);
    }

    public final boolean isFocusable() {
        return secondItem.isFocusable();
    }

    public void onShow() {
        // Only the second child is notified; the first child never receives onShow or onHide.
        if (secondItem != null) {
            secondItem.onShow();
        }
        super.onShow();
    }

    public void onHide() {
        if (secondItem != null) {
            secondItem.onHide();
        }
        super.onHide();
    }

    public final boolean isInteractive() {
        boolean _ret = false;
        if (firstItem != null && firstItem.isInteractive()) {
            _ret = true;
        }
        if (secondItem != null && secondItem.isInteractive()) {
            _ret = true;
        }
        if (super.isInteractive()) {
            _ret = true;
        }
        return _ret;
    }

    public boolean handleKey(int code, int type) {
        // The second child gets each key first; only keys it does not handle reach the superclass.
        if (secondItem != null && secondItem.handleKey(code, type)) {
            return true;
        }
        return super.handleKey(code, type);
    }

}
