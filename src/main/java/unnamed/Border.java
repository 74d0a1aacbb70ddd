/*
 * Draws a solid-colour frame on the sides chosen by a bit mask. The constructor turns the mask
 * into LayoutBox insets, and paint fills one strip per set bit, each as thick as its inset.
 */
package unnamed;

public final class Border extends unnamed.LayoutBox {

    private final int edges;

    // edge bits: 1 left, 2 right, 4 top, 8 bottom
    public Border(int borderSize, int borderColor, int borderEdges) {
        // An edge whose bit is clear gets a zero inset; for example size 3 with edges 5 (left and
        // top) gives 3, 0, 3, 0.
        super(((borderEdges & 1) != 0) ? borderSize : 0, ((borderEdges & 2) != 0) ? borderSize : 0,
                ((borderEdges & 4) != 0) ? borderSize : 0,
                ((borderEdges & 8) != 0) ? borderSize : 0);
        color = borderColor;
        edges = borderEdges;
    }

    public final void paint(int x, int y, int w, int h, javax.microedition.lcdui.Graphics g) {
        g.setColor(color);
        if ((edges & 1) != 0) {
            g.fillRect(x, y, left, h);
        }
        if ((edges & 2) != 0) {
            // Right and bottom strips are offset by their thickness so they sit flush with the far
            // edge.
            g.fillRect(x + w - right, y, right, h);
        }
        if ((edges & 4) != 0) {
            g.fillRect(x, y, w, top);
        }
        if ((edges & 8) != 0) {
            g.fillRect(x, y + h - bottom, w, bottom);
        }
    }

    private final int color;
}
