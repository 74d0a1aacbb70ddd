/*
 * Shows one catalog page as a single widget: a horizontal strip of item thumbnails, a vertical
 * list of links, a title bar, and a details view for the focused thumbnail. load fills the parts
 * from a CatalogPage and recolours named resource styles with the page's colours. It also adds one
 * details view to itemViews for each thumbnail in the same order, so leftPane.focusIndex indexes
 * both. measureContent places the details at the bottom, the title above them and the panes in
 * what is left. handleKey gives keys to the attached pane and moves focus between the panes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopView extends Widget {
    /**
     * Child i of this strip and element i of itemViews describe the same catalog item.
     */
    private HListLayout leftPane;
    private VerticalList rightPane;
    private WrappedStringItem titleLabel;
    private Vector itemViews;

    public ShopView() {
        // Initialize
        this.leftPane = new HListLayout();
        this.rightPane = new VerticalList();
        this.titleLabel = new WrappedStringItem("");
        this.itemViews = new Vector();
    }

    /**
     * Clears the previous page's thumbnails, details and links before adding new ones, so calling
     * it again replaces the page.
     */
    public final synchronized void load(CatalogPage layout) {
//        Layout and path
        BoxStyle pathStyle = Resources.getStyle("shop-path");
        pathStyle.setFont(pathStyle.font, layout.pathFontColor);
        pathStyle.background = new GradientFill(0, layout.pathBgColor,
                                                layout.pathBgColor2,
                                                0);
        this.titleLabel.setStyle(pathStyle);
        this.titleLabel.setText(layout.title);

//        Items
        this.leftPane.clear();
        this.itemViews.removeAllElements();

        BoxStyle itemsStyle = Resources.getStyle("shop-items");
        itemsStyle.background = new GradientFill(0, layout.mainBgColor1,
                                                 layout.mainBgColor2,
                                                 0);
        this.leftPane.setStyle(itemsStyle);

        BoxStyle imageStyle = Resources.getStyle("shop-itemthumb");
        imageStyle.focusedStyle.border = new BorderFrame(2, layout.selectColor);
        imageStyle.focusedStyle.background = new GradientFill(0,
                                                        layout.selectColor,
                                                        layout.selectColor2, 0);
        // Thumbnails are scaled to twice the style's font height; a 14-pixel font gives
        // 28-pixel-tall images.
        int imageHeight = 2 * imageStyle.font.getHeight();

        for (int i = 0; i < layout.items.length; i++) {
            ImageScaler scaler = new ImageScaler(layout.items[i].image);
            Image image = scaler.scale( -1, imageHeight, -1, false);
            PictureItem item = new PictureItem(image, imageStyle);
            item.focusable = true;
            this.leftPane.addChild(item);
            this.itemViews.addElement(new ShopDetailsItem(layout.items[i]));
            this.invalidate();
        }

//        Links
        BoxStyle linksStyle = Resources.getStyle("shop-links");
        linksStyle.background = new GradientFill(0, layout.linkBgColor,
                                                 layout.linkBgColor2,
                                                 0);
        this.rightPane.setStyle(linksStyle);
        this.rightPane.clear();

        BoxStyle linkStyle = Resources.getStyle("shop-linkitem");
        linkStyle.setFont(linkStyle.font, layout.linkFontColor);

        // A focused style is created when the resource style has none, so the link selection
        // colours below always have something to go on.
        if (linkStyle.focusedStyle == null) {
            linkStyle.focusedStyle = new BoxStyle(128, linkStyle.font,
                                            linkStyle.fontColor);
        }

        linkStyle.focusedStyle.setFont(linkStyle.focusedStyle.font, layout.linkSelectionColor);
        linkStyle.focusedStyle.background = new GradientFill(0,
                layout.linkSelectionBgColor,
                layout.linkSelectionBgColor2, 0);

        for (int i = 0; i < layout.links.length; i++) {
            LabelItem item = new LabelItem(layout.links[i].name,
                    linkStyle);
            item.focusable = true;
            this.rightPane.addChild(item);
        }

        this.invalidate();
    }

    public final String getResourceKey() {
        return "shop";
    }

    /**
     * Fills the whole available area. Example: height 200 and a tallest details view of 60 put the
     * details at y 140. A 20-pixel title then sits at 120, the left pane gets at most 120, and the
     * right pane gets 120 minus the left pane's actual height.
     */
    public final void measureContent() {
        int pWidth = this.getAvailableWidth();
        int pHeight = this.getAvailableHeight();
        this.preferredWidth = pWidth;
        this.minContentWidth = pWidth;
        this.preferredHeight = pHeight;
        this.minContentHeight = pHeight;

        // Set detail views width
        int listHeight = 0;
        int size = this.itemViews.size();

        // Widths are set before heights are read, so the tallest-view search below measures each
        // details view at the final width.
        for (int i = 0; i < size; i++) {
            ShopDetailsItem details = (ShopDetailsItem)
                                      this.itemViews.elementAt(i);
            details.setMaxWidth(pWidth);
        }

        // Find tallest detail view
        size = this.itemViews.size();

        for (int i = 0; i < size; i++) {
            listHeight = Math.max(listHeight,
                                  ((ShopDetailsItem)
                                   this.itemViews.elementAt(i)).getPreferredOuterHeight());
        }

        // Adjust sizes
        size = this.itemViews.size();

        for (int i = 0; i < size; i++) {
            ShopDetailsItem item = (ShopDetailsItem)
                                   this.itemViews.elementAt(i);
            item.setMaxWidth(pWidth);
            item.setMaxHeight(listHeight);
            item.y = pHeight - listHeight;

        }

        // Adjust children size
        this.titleLabel.setMaxWidth(pWidth);
        this.titleLabel.y = pHeight - listHeight - this.titleLabel.
                            getOuterHeight();
        this.leftPane.setMaxWidth(pWidth);
        this.leftPane.setMaxHeight(pHeight - listHeight -
                                   this.titleLabel.getOuterHeight());

        this.rightPane.setMaxWidth(pWidth);
        this.rightPane.setMaxHeight(pHeight - listHeight -
                                    this.titleLabel.getOuterHeight() -
                                    this.leftPane.getOuterHeight());

    }

    public final void paintContent(int paintX, int paintY, Graphics g) {
        // Paint panes
        if (this.leftPane.getChildCount() > 0) {

            this.leftPane.paint(paintX,
                                paintY,
                                g);
        }

        if (this.rightPane.getChildCount() > 0) {

            this.rightPane.paint(paintX,
                                 paintY + this.leftPane.getOuterHeight(),

                                 g);
        }

        // Paint title
        this.titleLabel.paint(paintX,
                              paintY + this.titleLabel.y,
                              g);

        // Paint details of the focused item
        if (this.leftPane.focusIndex != -1) {
            // Valid only while itemViews stays parallel to the strip's children, as load keeps
            // them.
            Widget item = (Widget) this.itemViews.elementAt(this.
                    leftPane.focusIndex);
            item.paint(paintX, paintY + item.y, g);

        }
    }

    /**
     * Focus starts on the thumbnail strip when it has anything focusable, and otherwise on the
     * link list.
     */
    public final void onShow() {
        // Configure children visibility
        if (this.leftPane.isFocusable()) {
            this.leftPane.onShow();
        } else if (this.rightPane.isFocusable()) {
            this.rightPane.onShow();
        }

        this.fireDone();

        super.onShow();
    }

    public final void onHide() {
        // Hide children
        this.leftPane.onHide();
        this.rightPane.onHide();
        this.fireDone();

        super.onHide();
    }

    public final void setScreen(ScreenCanvas screen) {
        this.leftPane.setScreen(screen);
        this.rightPane.setScreen(screen);

        super.setScreen(screen);
    }

    /**
     * Keys go to whichever pane is attached first. Only unhandled keys can move focus: overlay
     * state 6 moves from the strip to the links, and state 1 moves back, each only when the target
     * pane has focusable items.
     */
    public final boolean handleKey(int keyCode, int overlayState) {
        // Let children handle key events
        if (this.leftPane.attached && this.leftPane.handleKey(keyCode,
                overlayState)) {
            return true;
        }

        if (this.rightPane.attached && this.rightPane.handleKey(keyCode,
                overlayState)) {
            return true;
        }

        // Move focus between panes
        if (
                this.leftPane.attached && overlayState ==
                6 && this.rightPane.isFocusable()
        ) {
            this.leftPane.onHide();
            this.rightPane.onShow();
            this.fireDone();

            return true;
        } else if (
                this.rightPane.attached && overlayState ==
                1 &&
                this.leftPane
                .isFocusable()
        ) {
            this.leftPane.onShow();
            this.rightPane.onHide();
            this.fireDone();

            return true;
        }

        // Did not handle

        return false;
    }

    public final boolean isInteractive() {
        if (this.leftPane.attached) {
            return this.leftPane.isInteractive();
        } else if (this.rightPane.attached) {
            return this.rightPane.isInteractive();
        }

        return false;
    }

    /**
     * Returns -1 whenever the pane is not attached, so callers get a selection only from the pane
     * that has focus.
     */
    public final int getLeftSelection() {
        if (!this.leftPane.attached) {
            return -1;
        }

        return this.leftPane.focusIndex;
    }

    public final int getRightSelection() {
        if (!this.rightPane.attached) {
            return -1;
        }

        return this.rightPane.focusIndex;
    }
}
