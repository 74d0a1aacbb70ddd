/*
 * Holds static display and input flags and classifies key codes as left or right soft keys,
 * rejecting any key whose game action is a direction.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class SoftKeys {

    public static int fixedHeight = -1;
    public static boolean fullScreenPending = false;
    public static boolean debugMode = false;
    public static boolean clipEnabled = true;
    public static boolean fullScreenAlways = false;
    public static boolean gcOnPaint = false;
    public static boolean lockSize = false;
    public static boolean secondaryKeyEnabled = true;
    public static int secondaryKeyCode = -11;

    public static boolean isLeftSoftKey(int keyCode, int action) {
        // direction keys never count as soft keys
        if (action == Canvas.LEFT || action == Canvas.RIGHT || action == Canvas.UP || action == Canvas.DOWN) {
            return false;
        }
        // Matches a fixed set of four codes, two negative and two positive; any other code is not
        // a left soft key.
        return keyCode == -6 || keyCode == -1 || keyCode == -21 || keyCode == 21;
    }

    public static boolean isRightSoftKey(int keyCode, int action) {
        // direction keys never count as soft keys
        if (action == Canvas.LEFT || action == Canvas.RIGHT || action == Canvas.UP || action == Canvas.DOWN) {
            return false;
        }
        // Mirrors isLeftSoftKey with the right-hand code set -7, -4, -22 and 22.
        return keyCode == -7 || keyCode == -4 || keyCode == -22 || keyCode == 22;
    }
}
