/*
 * Paints a two-colour linear gradient by tiling a 30-pixel-thick strip image that holds one colour
 * step per pixel along its length. Strips are built per width or height and kept in a vector, so
 * returning to a size reuses its image instead of rebuilding it. cachedImage is the strip in use,
 * and paint rebuilds or looks one up only when the requested size differs from it.
 */
package unnamed;

public final class GradientFill extends unnamed.Painter {

    private int orientation;
    private int startColor;
    private int endColor;
    private int alpha;
    private final java.util.Vector cache = new java.util.Vector(5, 5);
    private javax.microedition.lcdui.Image cachedImage = null;

    private void buildWidthStrip(int width) {
        cachedImage = null;
        int n = cache.size();
        // The loop never breaks, so with several matches the last one wins.
        for (int i = 0; i < n; i++) {
            javax.microedition.lcdui.Image img = (javax.microedition.lcdui.Image) cache.elementAt(i);
            if (img.getWidth() == width) {
                cachedImage = img;
            }
        }
        if (cachedImage != null) {
            return;
        }
        // Each column gets one colour from interpolateColor at its x position, repeated down all
        // 30 rows.
        int[] data = new int[width * 30];
        int x;
        for (x = 0; x < width; x++) {
            int color = unnamed.ResourceUtil.interpolateColor(x, width, startColor, endColor,
                    alpha);
            for (int y = 0; y < 30; y++) {
                data[y * width + x] = color;
            }
        }
        // processAlpha is true, so the alpha byte carried in each pixel is honoured.
        cachedImage = javax.microedition.lcdui.Image.createRGBImage(data, width, 30, true);
        cache.addElement(cachedImage);
    }

    private void buildHeightStrip(int height) {
        cachedImage = null;
        int n = cache.size();
        for (int i = 0; i < n; i++) {
            javax.microedition.lcdui.Image img = (javax.microedition.lcdui.Image) cache.elementAt(i);
            if (img.getHeight() == height) {
                cachedImage = img;
            }
        }
        if (cachedImage != null) {
            return;
        }
        int[] data = new int[30 * height];
        for (int y = 0; y < height; y++) {
            int color = unnamed.ResourceUtil.interpolateColor(y, height, startColor, endColor,
                    alpha);
            for (int x = 0; x < 30; x++) {
                data[y * 30 + x] = color;
            }
        }
        cachedImage = javax.microedition.lcdui.Image.createRGBImage(data, 30, height, true);
        cache.addElement(cachedImage);
    }

    /**
     * The alpha argument is a transparency percentage, stored already shifted into the top byte;
     * for example 25 gives 255 - 6375/100 = 192, that is 0xC0000000.
     */
    public GradientFill(int side, int c0, int c1, int alpha) {
        orientation = side;
        startColor = c0;
        endColor = c1;
        this.alpha = (255 - alpha * 255 / 100) << 24;
    }

    // orientation 1: colour changes across the width, 0: across the height
    public final void paint(int x, int y, int width, int height, javax.microedition.lcdui.Graphics g) {
        // Any orientation other than 0 or 1 paints nothing.
        if (orientation == 1) {
            if (cachedImage == null || width != cachedImage.getWidth()) {
                buildWidthStrip(width);
            }
            int h = cachedImage.getHeight();
            // Strips repeat every h rows until the height is covered; the last one can reach past
            // y + height, since nothing clips it here.
            for (int dx = 0; dx < height; dx += h) {
                g.drawImage(cachedImage, x, y + dx, javax.microedition.lcdui.Graphics.TOP
                        | javax.microedition.lcdui.Graphics.LEFT);
            }
        } else if (orientation == 0) {
            if (cachedImage == null || height != cachedImage.getHeight()) {
                buildHeightStrip(height);
            }
            int w = cachedImage.getWidth();
            for (int dx = 0; dx < width; dx += w) {
                g.drawImage(cachedImage, x + dx, y, javax.microedition.lcdui.Graphics.TOP
                        | javax.microedition.lcdui.Graphics.LEFT);
            }
        }
    }
}
