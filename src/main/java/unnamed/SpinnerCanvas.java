/*
 * Full-screen busy animation: eight dots around the screen centre, where the largest dot moves one
 * position each frame, followed by smaller dots. Showing the canvas starts a loop in which run
 * sleeps, advances the frame, repaints and queues itself again through callSerially. The loop ends
 * once the canvas is no longer shown.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final public class SpinnerCanvas extends Canvas implements Runnable {
    private int textAreaHeight;
    private long frameDelay;
    private Navigator navigator;
    private int currentFrame = 0;
    public String message;
    /**
     * Pixel offsets of the eight dots from the screen centre, in drawing order.
     */
    private static int[] dotX = new int[]{11, 0, -11, -15, -11, 0, 11, 15};
    private static int[] dotY = new int[]{11, 15, 11, 0, -11, -15, -11, 0};
    public int dotColor;
    public int accentColor;
    public int backgroundColor;

    public SpinnerCanvas(Navigator n) {
        this.dotColor = 16615939;
        this.accentColor = 592201;
        this.backgroundColor = 592201;
        this.navigator = n;
        this.frameDelay = 100L;
    }

    private void requestFrame() {
        this.repaint();
        this.navigator.callSerially(this);
    }

    final public void showNotify() {
        this.requestFrame();
        this.setFullScreenMode(true);
    }

    final public void paint(Graphics g) {
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        int x;
        for(x = 0; x < dotX.length; ++x) {
            int color = this.dotColor;
            // The scale runs 0 to 7, so d is 12, 9, 6 or 3 for scales 0 to 3, and zero or below
            // for 4 to 7, which draw nothing. With currentFrame 0, dots 7, 6, 5 and 4 get
            // diameters 12, 9, 6 and 3.
            int d = (dotX.length - (this.getDotScale(x) + 4)) * 3;
            g.setColor(color);
            g.fillArc(this.getWidth() / 2 + dotX[x] - d / 2, this.getHeight() / 2 + dotY[x] - d / 2, d, d, 0, 360);
        }

        if (this.message != null) {
            g.setColor(this.dotColor);
            // Anchor 65 is Graphics.HCENTER | BASELINE, so the message is centred horizontally
            // below the dots.
            g.drawString(this.message, this.getWidth() / 2, this.getHeight() / 2 + (this.getHeight() - this.textAreaHeight) / 4 + Font.getDefaultFont().getHeight(), 65);
        }

    }

    private int getDotScale(int i) {
        // Gives each index a distinct value from 0 to 7. Index currentFrame - 1 (index 7 when
        // currentFrame is 0) gets 0, the largest dot, and values rise going backwards around the
        // ring.
        return i >= this.currentFrame ? dotX.length - 1 - i + this.currentFrame : this.currentFrame - i - 1;
    }

    final public void run() {
        try {
            Thread.sleep(this.frameDelay);
        } catch (InterruptedException e) {
        }

        // Not rescheduling while hidden ends the loop; showNotify starts it again.
        if (this.isShown()) {
            ++this.currentFrame;
            if (this.currentFrame == dotX.length) {
                this.currentFrame = 0;
            }

            this.repaint();
            this.navigator.callSerially(this);
        }

    }
}
