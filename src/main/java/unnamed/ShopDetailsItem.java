/*
 * Builds a non-focusable detail card for a ShopItem: a thumbnail beside a vertical list holding
 * the title, a row with type and price, a wrapped description and an optional rating. Each part is
 * styled from a named resource and tinted with the item's colors. The widget only forwards
 * measuring and painting to that container tree.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class ShopDetailsItem extends Widget {
    public ItemContainer container;

    public ShopDetailsItem(ShopItem shopItem) {
        super(null);
        this.focusable = false;
        Image image;
        // The item's image must be non-null. Images taller than 70 pixels are passed to
        // ImageScaler with 70 as the height before use.
        if ((image = shopItem.image).getHeight() > 70) {
            ImageScaler scaler = new ImageScaler(image);
            image = scaler.scale(-1, 70, -1, false);
        }

        // The local variable keeps the image, so clearing the item's reference leaves the
        // thumbnail intact.
        shopItem.setImage(null);
        BoxStyle style = Resources.getStyle("shop-details");
        style.background = new ColorFill(shopItem.backgroundColor);
        this.container = new ItemContainer(style);
        style = Resources.getStyle("shop-details-thumb");
        this.container.addChild(new PictureItem(image, style));
        style = Resources.getStyle("shop-details-vlist");
        VerticalList list = new VerticalList(style);
        style = Resources.getStyle("shop-details-title");
        style.setFont(style.font, shopItem.titleColor);
        list.addChild(new LabelItem(shopItem.title, style));
        style = Resources.getStyle("shop-details-form");
        style.setFont(style.font, shopItem.textColor);
        // This local container shadows the field and holds only the type and price labels.
        ItemContainer container = new ItemContainer(style);
        style = Resources.getStyle("shop-details-typedescription");
        style.setFont(style.font, shopItem.textColor);
        container.addChild(new LabelItem(shopItem.typeName, style));
        style = Resources.getStyle("shop-details-price");
        style.setFont(style.font, shopItem.textColor);
        container.addChild(new LabelItem(shopItem.price, style));
        list.addChild(container);
        style = Resources.getStyle("shop-details-description");
        style.setFont(style.font, shopItem.textColor);
        list.addChild(new WrappedStringItem(shopItem.description, style));
        // A rating of -1 means there is none; otherwise a label such as "Rating: 4" is added.
        if (shopItem.rating != -1) {
            style = Resources.getStyle("shop-details-rating");
            style.setFont(style.font, shopItem.textColor);
            list.addChild(new LabelItem(new StringBuffer().append("Rating: ").append(shopItem.rating).toString(), style));
        }

        this.container.addChild(list);
    }

    final public String getResourceKey() {
        return "shopitemex";
    }

    /**
     * The available size caps the container, and the container's resulting minimum and preferred
     * outer sizes become this widget's content sizes.
     */
    final public void measureContent() {
        int parentAvailableWidth = this.getAvailableWidth();
        int parentAvailableHeight = this.getAvailableHeight();
        this.container.setMaxWidth(parentAvailableWidth);
        this.container.setMaxHeight(parentAvailableHeight);
        this.minContentWidth = this.container.getMinOuterWidth();
        this.minContentHeight = this.container.getMinOuterHeight();
        this.preferredHeight = this.container.getPreferredOuterHeight();
        this.preferredWidth = this.container.getPreferredOuterWidth();
    }

    final public void paintContent(int x, int y, Graphics g) {
        this.container.paint(x, y, g);
    }
}
