/*
 * Saves and restores a Graphics clip rectangle through one shared static stack, so nested drawing
 * can narrow the clip and then put it back. pushClip and popClip must be paired. Entries above
 * depth stay in the Vector and are reused by later pushes rather than reallocated. isVisible tests
 * a rectangle against the current clip.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ClipStack {
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private static final Vector stack = new Vector(10,
            5);

    // Index of the top of the stack
    private static int depth = -1;

    private ClipStack(Graphics graphics) {
        this.saveClip(graphics);
    }

    private void saveClip(Graphics graphics) {
        this.clipX = graphics.getClipX();
        this.clipY = graphics.getClipY();
        this.clipWidth = graphics.getClipWidth();
        this.clipHeight = graphics.getClipHeight();
    }

    private void restoreClip(Graphics graphics) {
        graphics.setClip(this.clipX,
                         this.clipY,
                         this.clipWidth,
                         this.clipHeight);
    }

    //save clip stack
    public static synchronized void pushClip(Graphics graphics) {
        try {
            // Depth is raised first so it names the slot to fill; a slot already in the Vector is
            // overwritten in place.
            ClipStack.depth++;

            if (ClipStack.stack.size() <= ClipStack.depth) {
                ClipStack.stack.addElement(new ClipStack(graphics));
            } else {
                ((ClipStack) ClipStack.stack.elementAt(ClipStack.
                        depth)).saveClip(graphics);
            }
        } catch (Throwable e) {
        }
    }

    // restore clip from stack
    public static synchronized void popClip(Graphics graphics) {
        try {
            if (graphics != null) {
                ((ClipStack) ClipStack.stack.elementAt(ClipStack.
                        depth)).restoreClip(graphics);
            }

            ClipStack.depth--;
        } catch (Throwable e) {
            // Any failure, such as popping with depth at -1, resets the stack to empty.
            ClipStack.stack.removeAllElements();
            ClipStack.depth = -1;
            e.printStackTrace();

        }
    }

    // Whether the rectangle intersects the current clip
    public static boolean isVisible(int itemX, int itemY,
                                    int itemWidth, int itemHeight,
                                    Graphics g) {
        if (g == null) {
            return false;
        }

        // Coordinates become clip-relative, and edges that only touch count as visible: with a
        // clip width of 100, an itemX of 100 still returns true.
        itemX -= g.getClipX();
        itemY -= g.getClipY();

        return (itemX <= g.getClipWidth()) &&

               ((itemX + itemWidth) >= 0) &&

               (itemY <= g.getClipHeight()) &&

               ((itemY + itemHeight) >= 0);

    }
}
