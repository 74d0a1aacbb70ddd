/*
 * Draws a check box: a 16x16 framed icon, filled in the middle when checked, beside the inherited
 * label lines. The two icons are built once and shared by every instance. measureContent widens
 * the label size by the icon and its gap, and paintContent centres both icon and text vertically
 * within the content height.
 */
package unnamed;

public final class CheckBox extends unnamed.LabelItem {

    private static javax.microedition.lcdui.Image uncheckedImage = null;
    private static javax.microedition.lcdui.Image checkedImage = null;
    public boolean checked;

    public CheckBox(java.lang.String label, unnamed.BoxStyle style) {
        super(label, style);
        loadImages();
    }

    // a 16x16 black frame, white inside; the checked box has a black square in it
    private static void loadImages() {
        // Both icons are static, so only the first call builds them; every later construction
        // returns here at once.
        if (uncheckedImage != null && checkedImage != null) {
            return;
        }
        int[] pixels = new int[16 * 16];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % 16, y = i / 16;
            pixels[i] = (x == 0 || y == 0 || x == 15 || y == 15) ? 0xff000000 : 0xffffffff;
        }
        uncheckedImage = javax.microedition.lcdui.Image.createRGBImage(pixels, 16, 16, true);
        // The second pass keeps the frame already in pixels and blacks out the 8x8 square running
        // from 4 to 11 on both axes.
        for (int i = 0; i < pixels.length; i++) {
            int x = i % 16, y = i / 16;
            if (x >= 4 && x < 12 && y >= 4 && y < 12) {
                pixels[i] = 0xff000000;
            }
        }
        checkedImage = javax.microedition.lcdui.Image.createRGBImage(pixels, 16, 16, true);
    }

    public final java.lang.String getResourceKey() {
        return "checkbox";
    }

    // the box icon is 16x16, followed by a gap before the label
    public final void measureContent() {
        super.measureContent();
        minContentWidth += 16 + style.horizontalSpacing;
        preferredWidth += 16 + style.horizontalSpacing;
        // Height is raised to at least 16 so the icon always fits; a 12-pixel label becomes 16
        // high.
        minContentHeight = (minContentHeight > 16) ? minContentHeight : 16;
        preferredHeight = (preferredHeight > 16) ? preferredHeight : 16;
    }

    public final void paintContent(int x, int y, javax.microedition.lcdui.Graphics g) {
        // Centres the icon vertically: with a content height of 30 it is drawn 7 pixels down.
        drawIcon(x, y + (getContentHeight() - 16) / 2, g);
        paintLines(x + (16 + style.horizontalSpacing), y + (getContentHeight() - getTextHeight()) / 2, g, getContentWidth());
    }

    private void drawIcon(int x, int y, javax.microedition.lcdui.Graphics g) {
        g.drawImage(checked ? checkedImage : uncheckedImage, x, y, javax.microedition.lcdui.Graphics.TOP
                | javax.microedition.lcdui.Graphics.LEFT);
    }

    public final void setChecked(boolean c) {
        // Setting the same value returns early, so no repaint and no done event fire.
        if (checked == c) {
            return;
        }
        checked = c;
        invalidate();
        fireDone();
    }
}
