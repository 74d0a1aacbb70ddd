/*
 * Shows one line of text that scrolls sideways when it is wider than its space. setText keeps the
 * original as the title and a newline-free copy for drawing. isInteractive records activity times,
 * from which paintContent works out the offset on each repaint, drawing two copies so the text
 * wraps around. A halo color other than -1 switches to outlined drawing and adds two pixels to
 * each size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final public class StringTicker extends Widget {
    private String text;
    private int haloColor;
    public int scrollOffset;
    /**
     * -1 means not scrolling; isInteractive sets these, and they are reset when a cycle finishes.
     */
    public long cycleStart;
    public long scrollStart;

    public StringTicker(String text, BoxStyle style) {
        super(style);
        this.text = "";
        this.haloColor = -1;
        this.scrollOffset = 0;
        this.cycleStart = -1L;
        this.scrollStart = -1L;
        setText(text);
        applyHaloColor();
    }

    private void applyHaloColor() {
        if (this.style.lookup("halo-color") != null) {
            this.haloColor = Resources.parseColor(this.style.lookup("halo-color"));
        }
    }

    final public String getResourceKey() {
        return "stringticker";
    }

    /**
     * Minimum width is five 'w' widths, while the preferred width is the full text.
     */
    final public void measureContent() {
        this.minContentWidth = 5 * this.style.font.charWidth('w');
        this.preferredWidth = this.style.font.stringWidth(this.text);
        this.preferredHeight = this.minContentHeight = this.style.fontHeight;
        if (this.haloColor != -1) {
            this.minContentWidth += 2;
            this.minContentHeight += 2;
            this.preferredWidth += 2;
            this.preferredHeight += 2;
        }

    }

    final public void paintContent(int x, int y, Graphics g) {
        int availableWidth = this.getInnerWidth();
        int textWidth = this.text.length() > 0 ? this.style.font.stringWidth(this.text) : 0;
        if (this.haloColor != -1) {
            textWidth += 2;
        }
        g.setColor(this.style.fontColor);
        g.setFont(this.style.font);
        if (textWidth > availableWidth) {
            if (this.scrollStart == -1L) {
                this.scrollOffset = 0;
            } else if (System.currentTimeMillis() - this.scrollStart > 500L) {
                // after the delay, run quickly to the end of the cycle and reset
                this.scrollOffset += (textWidth + availableWidth / 2 - this.scrollOffset) / 3 + 4;
                // For text 200 wide in a space of 100, the end is 250. From offset 100 it steps
                // through 154, 190, 214, 230, 240, 247 and 252, then resets and stops.
                if (this.scrollOffset >= textWidth + availableWidth / 2 - 1) {
                    this.scrollOffset = 0;
                    this.scrollStart = this.cycleStart = -1L;
                }
            } else {
                // cycle length in milliseconds: two 'w' widths per second
                int offset1 = textWidth * 1000;
                final byte iterations = 2;
                final int steps = offset1 / (iterations * this.style.font.charWidth('w'));
                // The elapsed time within the period is scaled to textWidth + availableWidth / 2.
                // With text 200, a 'w' of 10 and space 100, the period is 10000 ms, and after 4000
                // ms the offset is 100.
                this.scrollOffset = (int)((System.currentTimeMillis() - this.cycleStart) % (long)steps) * (textWidth + availableWidth / 2) / steps;
            }

            if (this.haloColor == -1) {
                if (x - this.scrollOffset + textWidth > 0) {
                    g.drawString(this.text, x - this.scrollOffset, y, 20);
                }

                // The second copy follows half the space after the first, so at the cycle end it
                // sits where the first began and the reset to 0 shows no jump. It is drawn once
                // the first copy's end lies left of availableWidth.
                if (x - this.scrollOffset + textWidth < availableWidth) {
                    g.drawString(this.text, x - this.scrollOffset + availableWidth / 2 + textWidth, y, 20);
                }
            } else {
                if (x - this.scrollOffset + textWidth > 0) {
                    OutlinedText.drawOutlinedString(this.text, g, x - this.scrollOffset, y, this.haloColor, this.style.fontColor);
                }

                if (x - this.scrollOffset + textWidth < availableWidth) {
                    OutlinedText.drawOutlinedString(this.text, g, x - this.scrollOffset + availableWidth / 2 + textWidth, y, this.haloColor, this.style.fontColor);
                }
            }
        } else if (this.haloColor == -1) {
            g.drawString(this.text, x, y, 20);
        } else {
            OutlinedText.drawOutlinedString(this.text, g, x, y, this.haloColor, this.style.fontColor);
        }

    }

    /**
     * Besides returning true, each call restarts the 500 ms window. cycleStart is kept if already
     * set, so the scroll phase continues.
     */
    final public boolean isInteractive() {
        this.scrollStart = System.currentTimeMillis();
        if (this.cycleStart == -1L) {
            this.cycleStart = this.scrollStart;
        }

        return true;
    }

    final public String getText() {
        return this.title;
    }

    /**
     * Compares against the stored original, so setting the same text again skips invalidation.
     * Each newline becomes two spaces, so "a\nb" displays as "a  b".
     */
    final public void setText(String text) {
        if (text == null) {
            text = "";
        }

        if (!text.equals(this.title)) {
            this.setTitle(text);

            for(; text.indexOf("\n") != -1; text = new StringBuffer().append(text.substring(0, text.indexOf("\n"))).append("  ").append(text.substring(text.indexOf("\n") + 1)).toString()) {
            }

            this.text = text;
            this.invalidate();
        }

    }
}
