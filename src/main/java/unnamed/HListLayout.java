package unnamed;

/**
 * Lays children out left to right in one row of equal-height cells, each child aligned vertically
 * inside its cell.
 */
public final class HListLayout extends ListContainer {
    public final String getResourceKey() {
        return "hlist";
    }

    /**
     * Cell height comes from the tallest child (minimum or preferred height, by style flag) or
     * from the available height, and never exceeds the available height.
     */
    public final void measureContent() {
        this.preferredHeight = this.minContentHeight = 0;
        int preferredWidth = 0;
        int idealHeight = 0;

        // Decide the cell height
        if (this.style.hasFlag(256)) {
            // Init max height
            int maxHeight = 0;
            // Find the tallest child
            int numChildren = this.getChildCount();

            for (int i = 0; i < numChildren; i++) {
                maxHeight = Math.max(maxHeight,
                                     this.getChild(i).getMinOuterHeight());
            }

            // Set children to maximum height
            idealHeight = maxHeight;
        } else if (this.style.hasFlag(512)) {
            // Set children to maximum height
            idealHeight = this.getAvailableHeight();
        } else {
            // Init max height
            int maxHeight = 0;
            // Find the tallest child
            int numChildren = this.getChildCount();

            for (int i = 0; i < numChildren; i++) {
                maxHeight = Math.max(maxHeight,
                                     this.getChild(i).getPreferredOuterHeight());
            }

            idealHeight = maxHeight;
        }

        // Limit cell height
        int cellHeight = Math.min(idealHeight,
                                  this.getAvailableHeight());
        // Process children
        int numChildren = this.getChildCount();

        for (int i = 0; i < numChildren; i++) {
            Widget item = this.getChild(i);
            // Set cell height and initial position
            item.setMaxHeight(cellHeight);
            // Each child starts where the previous one ended plus the spacing; the limit is
            // applied before the outer sizes are read.
            item.x = preferredWidth;
            item.y = 0;

            // Align in the cell
            if (item.style.hasFlag(32)) {
                // Integer division rounds down, so an odd gap leaves the extra pixel below: cell
                // 20, child 11 gives y = 4.
                item.y = (cellHeight - item.getOuterHeight()) /
                                         2;
            } else if (item.style.hasFlag(16)) {
                item.y = cellHeight - item.getOuterHeight();
            }

            // Increment X
            preferredWidth += item.getOuterWidth() +
                              this.style.horizontalSpacing;

            // Set minimum height and preferred height
            this.minContentHeight = Math.max(this.
                                             minContentHeight,
                                             item.getMinOuterHeight());
            // Own min and preferred heights come from the children's own sizes, not from the
            // capped cell height.
            this.preferredHeight = Math.max(this.
                                            preferredHeight,
                                            item.getPreferredOuterHeight());

        }

        // Adjust width to total value
        this.preferredWidth = this.minContentWidth = preferredWidth -
                                                     this.style.horizontalSpacing;
    }

    /**
     * Returns -1 when the focus is already at the end in that direction; it never wraps round. A
     * focus index of -1 going forward starts from child 0.
     */
    public final int findNearest(int direction,
                                 boolean wrap) {

        // Returns -1 when there is no item in that direction
        if (direction == 8 &&
            this.focusIndex < (this.getChildCount() - 1)) {
            // Return next item
            if (!wrap) {
                // Without the flag the adjacent index is returned whether or not that child is
                // focusable.
                return this.focusIndex + 1;
            }

            // With the flag, unfocusable children are skipped; if none is left, the search falls
            // through to -1.
            for (int i = this.focusIndex + 1; i < this.getChildCount();
                         i++) {
                //When the item is found, stop searching
                if (this.getChild(i).isFocusable()) {
                    return i;
                }
            }
        } else if (direction == 4 &&
                   this.focusIndex > 0) {
            // Return previous item
            if (!wrap) {
                return this.focusIndex - 1;
            }

            for (int i = this.focusIndex - 1; i > -1; i--) {
                //When the item is found, stop searching
                if (this.getChild(i).isFocusable()) {
                    return i;
                }
            }
        }

        return -1;
    }
}
