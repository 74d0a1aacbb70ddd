/*
 * A ScreenCanvas whose content is an ItemContainer built in the constructor, optionally with a
 * BoxStyle. Each public method forwards to that container and then repaints, so adding, inserting,
 * clearing or adding text shows on screen at once.
 */
package unnamed;

public class ItemScreen extends ScreenCanvas {
    private ItemContainer container;

    public ItemScreen(String title) {
        // Content starts as null because the container can only be created after the super call;
        // setContent installs it right after.
        super(title, (Widget)null);
        this.container = new ItemContainer();
        this.setContent(this.container);
    }

    public ItemScreen(String title, BoxStyle style) {
        super(title, (Widget)null);
        this.container = new ItemContainer(style);
        this.setContent(this.container);
    }

    final public void addItem(Widget item) {
        this.container.addChild(item);
        this.repaint();
    }

    final public void setText(String text) {
        this.container.addText(text);
        this.repaint();
    }

    final public void insertItem(Widget item, int index) {
        this.container.insertChild(item, index);
        this.repaint();
    }

    final public void clearItems() {
        this.container.clear();
        this.repaint();
    }
}
