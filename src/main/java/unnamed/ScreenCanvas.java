/*
 * A full-screen canvas that stacks a title bar, an optional ticker bar, a content widget and a
 * bottom status bar, with a slide-up command menu and an optional overlay above everything.
 * Setters and size changes only clear the layout flag and repaint; the next paint lays components
 * out, then draws them back to front under the canvas lock. Keys go to the overlay, the open menu
 * or the content first, and unhandled soft keys pick a menu item whose command goes to its target
 * widget or the command listener. A repaint thread started in showNotify calls tick to animate the
 * menu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;

public class ScreenCanvas extends Canvas {

    private RepaintLoop animator = null;
    private StringTicker titleBar = null;
    private StringTicker tickerBar = null;
    private Widget content = null;
    private StatusBar taskbar = null;
    private MenuForm menu = null;
    /**
     * How far, in pixels, the menu is drawn above its resting place at the taskbar's top edge;
     * tick moves it toward menuTargetOffset.
     */
    private int menuAnimOffset = 0;
    private int menuTargetOffset = 0;
    private boolean menuOpen = false;
    /**
     * While set, the overlay takes every key, alone decides what tick returns, and is painted over
     * a darkened frame.
     */
    public Widget overlay = null;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Ensures a pending full-screen request is applied in paint at most once.
     */
    private boolean fullScreenApplied = false;
    private boolean layoutDone = false;
    /**
     * Shared translucent tile used to darken the screen behind the open menu and behind the
     * overlay.
     */
    private static Image tileImage = null;
    private CommandListener commandListener = null;
    public Ticker ticker = null;

    public ScreenCanvas(String title, Widget content) {
        setTitle(title);
        this.taskbar = new StatusBar();
        this.menu = new MenuForm();
        setFullScreenMode(true);
        setContent(content);
    }

    static {
        // Every pixel of the 64x96 ARGB buffer gets the same translucent black value;
        // createRGBImage with alpha processing keeps that transparency.
        int colors[] = new int[64 * 96];

        for (int i = 0; i < colors.length; i++) {
            colors[i] = 0x88000000;
        }

        tileImage = Image.createRGBImage(colors, 64, 96, true);
    }

    /**
     * Places components from the top down: title, then ticker below it, taskbar pinned to the
     * bottom, and content filling the gap. On a 240x320 screen with a 20 px title, a 16 px ticker
     * and a 30 px taskbar, content starts at y 36 with max height 320 - 36 - 30 = 254. Exceptions
     * are swallowed while layoutDone stays true, so layout is not retried until the next
     * invalidate.
     */
    private void layoutComponents() {
        // marked first: a layout request made while this runs is not lost
        layoutDone = true;

        try {
            // menu.onShow runs before the taskbar labels are built from the menu's children.
            menu.onShow();

            if (taskbar != null && menu != null) {
                if (menu.rightSoftKeyItem != null) {
                    taskbar.setRightWidget(new LabelItem(menu.rightSoftKeyItem.title, Resources.getStyle("taskbar-button")));
                }

                // More than one command puts a generic menu label on the left soft key. Exactly
                // one command shows that command's own title, because pressing the key runs it
                // directly.
                if (menu.getChildCount() > 1) {
                    taskbar.setLeftWidget(new LabelItem(Resources.getString("menu.menu"), Resources.getStyle("taskbar-button")));
                } else if (menu.getChildCount() == 1) {
                    taskbar.setLeftWidget(new LabelItem(menu.getChild(0).title, Resources.getStyle("taskbar-button")));
                }
            }

            int ay = 0;

            if (titleBar != null) {
                titleBar.setMaxWidth(screenWidth);
                titleBar.setMaxHeight(Integer.MAX_VALUE);
                titleBar.x = 0;
                titleBar.y = 0;
                ay += titleBar.getPreferredOuterHeight();
            }

            if (tickerBar != null) {
                tickerBar.setMaxWidth(screenWidth);
                tickerBar.setMaxHeight(Integer.MAX_VALUE);
                tickerBar.x = 0;
                tickerBar.y = ay;
                ay += tickerBar.getPreferredOuterHeight();
            }

            if (taskbar != null) {
                taskbar.setMaxWidth(screenWidth);
                taskbar.setMaxHeight(Integer.MAX_VALUE);
                taskbar.x = 0;
                taskbar.y = screenHeight - taskbar.getPreferredOuterHeight();
            }

            if (content != null) {
                content.setMaxWidth(screenWidth);
                content.setMaxHeight(screenHeight - ay - ((taskbar != null) ? taskbar.getPreferredOuterHeight() : 0));
                content.x = 0;
                content.y = ay;
            }

            if (menu != null) {
                // Unless the resource string is exactly "true", the menu gets three quarters of
                // the width and of the content height. For example, the menu is 180 wide on a 240
                // px screen.
                final boolean fullMode = "true".equals(Resources.getString("menu.size.full-screen"));
                final int contentHeight = content != null ? content.getOuterHeight() : screenHeight;
                menu.setMaxWidth(fullMode ? screenWidth : screenWidth * 3 / 4);
                menu.setMaxHeight(fullMode ? contentHeight : contentHeight * 3 / 4);
                menu.x = 0;
                // The menu rests with its top at the taskbar's top edge, hidden behind it;
                // painting subtracts menuAnimOffset to slide it upward.
                menu.y = screenHeight - ((taskbar != null) ? taskbar.getPreferredOuterHeight() : 0);
            }
        } catch (Throwable e) {
        }
    }

    private void paintComponents(Graphics g) {
        try {
            g.setColor(0x00ffffff);
            g.fillRect(0, 0, screenWidth, screenHeight);

            if (titleBar != null) {
                titleBar.paint(titleBar.x, titleBar.y, g);
            }

            if (tickerBar != null) {
                tickerBar.paint(tickerBar.x, tickerBar.y, g);
            }

            if (content != null) {
                content.paint(content.x, content.y, g);
            }

            // The tile darkens everything drawn so far before the menu appears; the taskbar is
            // painted afterwards so it stays above the sliding menu.
            if (menu != null && menuOpen) {
                tileBackground(g);
                menu.paint(menu.x, menu.y - menuAnimOffset, g);
            }

            if (taskbar != null) {
                taskbar.paint(taskbar.x, taskbar.y, g);
            }
        } catch (Throwable e) {
        }
    }

    private void tileBackground(Graphics g) {
        try {
            final int tw = tileImage.getWidth();
            final int th = tileImage.getHeight();

            for (int x = 0; x < screenWidth; x += tw) {
                for (int y = 0; y < screenHeight; y += th) {
                    g.drawImage(tileImage, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Holds the canvas lock so that layout, drawing and notifyAll happen as one step; layout is
     * redone only after invalidate has cleared layoutDone.
     */
    public void paint(Graphics g) {
        synchronized (this) {
            if (!layoutDone) {
                layoutComponents();
            }

            if (SoftKeys.gcOnPaint) {
                Runtime.getRuntime().gc();
            }

            // With fullScreenAlways set, the mode is reapplied on every paint, which also re-reads
            // the size and invalidates again; otherwise a pending request is applied once.
            if (!SoftKeys.fullScreenAlways) {
                if (SoftKeys.fullScreenPending && !fullScreenApplied) {
                    fullScreenApplied = true;
                    setFullScreenMode(true);
                }
            } else {
                setFullScreenMode(true);
            }

            if (SoftKeys.clipEnabled) {
                g.setClip(0, 0, screenWidth, screenHeight);
            }

            paintComponents(g);

            // The overlay gets its own darkening pass, then is offset from its x and y by its
            // alignment flags. For example, on a 240 px wide screen a centred overlay 200 px wide
            // moves right by 20.
            if (overlay != null) {
                for (int x = 0; x < screenWidth; x += tileImage.getWidth()) {
                    for (int y = 0; y < screenHeight; y += tileImage.getHeight()) {
                        g.drawImage(tileImage, x, y, Graphics.TOP | Graphics.LEFT);
                    }
                }

                int ox = overlay.x;
                int oy = overlay.y;

                // center horizontally
                if (overlay.style.hasFlag(4)) {
                    ox += (screenWidth - overlay.getOuterWidth()) / 2;
                } // align right
                else if (overlay.style.hasFlag(2)) {
                    ox += (screenWidth - overlay.getOuterWidth());
                }

                // center vertically
                if (overlay.style.hasFlag(32)) {
                    oy += (screenHeight - overlay.getOuterHeight()) / 2;
                } // bottom align
                else if (overlay.style.hasFlag(16)) {
                    oy += (screenHeight - overlay.getOuterHeight());
                }

                overlay.paint(ox, oy, g);
            }

            if (SoftKeys.gcOnPaint) {
                Runtime.getRuntime().gc();
            }

            // Wakes any thread waiting on this canvas for a finished frame.
            notifyAll();
        }
    }

    /**
     * While the menu is open, the soft keys read select on the right and close on the left;
     * closeMenu restores the normal labels.
     */
    private void setupTaskbarButtons() {
        taskbar.setRightWidget(new LabelItem(Resources.getString("menu.select"), Resources.getStyle("taskbar-button")));
        taskbar.setLeftWidget(new LabelItem(Resources.getString("menu.close"), Resources.getStyle("taskbar-button")));
    }

    /**
     * Rebuilds the same taskbar labels as layoutComponents and resets both offsets, so the next
     * opening slides up from zero again.
     */
    private void closeMenu() {
        if (menu.rightSoftKeyItem != null) {
            taskbar.setRightWidget(new LabelItem(menu.rightSoftKeyItem.title, Resources.getStyle("taskbar-button")));
        }

        if (menu.getChildCount() > 1) {
            taskbar.setLeftWidget(new LabelItem(Resources.getString("menu.menu"), Resources.getStyle("taskbar-button")));
        } else if (menu.getChildCount() == 1) {
            taskbar.setLeftWidget(new LabelItem(menu.getChild(0).title, Resources.getStyle("taskbar-button")));
        }

        menuOpen = false;
        menu.onHide();
        menuAnimOffset = 0;
        menuTargetOffset = 0;
    }

    /**
     * Returns true when the key was consumed, which makes the caller repaint. Priority runs
     * overlay, then the open menu, then the content, then the menu's soft-key items; any exception
     * counts as unhandled.
     */
    private boolean handleKey(int keyCode, int action) {
        try {
            if (overlay != null) {
                return overlay.handleKey(keyCode, action);
            }

            if (menuOpen) {
                if (SoftKeys.isLeftSoftKey(keyCode, action) || SoftKeys.secondaryKeyEnabled && keyCode == SoftKeys.secondaryKeyCode) {
                    closeMenu();
                    return true;
                } else if (SoftKeys.isRightSoftKey(keyCode, action) || action == Canvas.FIRE) {
                    closeMenu();

                    Command cmd = menu.getCurrentItem().command;
                    Widget w = menu.getCurrentItem().target;

                    if (w != null) {
                        w.dispatchCommand(cmd);
                        return true;
                    } else if (commandListener != null) {
                        commandListener.commandAction(cmd, this);
                        return true;
                    }
                }

                return menu.handleKey(keyCode, action);
            } else {
                MenuItem item = null;

                if (content != null) {
                    if (content.handleKey(keyCode, action)) {
                        return true;
                    }
                }

                // A single command runs at once instead of opening a one-entry menu. With several
                // commands, opening sets the slide target to the menu's full outer height.
                if (SoftKeys.isLeftSoftKey(keyCode, action) && menu.getChildCount() != 0) {
                    if (menu.getChildCount() == 1) {
                        item = (MenuItem) menu.getChild(0);
                    } else {
                        menuTargetOffset = menu.getOuterHeight();
                        setupTaskbarButtons();
                        menuOpen = true;
                        menu.onShow();
                        return true;
                    }
                } else if (SoftKeys.isRightSoftKey(keyCode, action) && menu.rightSoftKeyItem != null) {
                    item = menu.rightSoftKeyItem;
                } else if (action == Canvas.FIRE && menu.selectItem != null) {
                    item = menu.selectItem;
                } else if (SoftKeys.secondaryKeyEnabled && keyCode == SoftKeys.secondaryKeyCode && menu.backItem != null) {
                    item = menu.backItem;
                }

                // No soft key, fire or secondary key mapping matched, so the key stays unhandled.
                if (item == null) {
                    return false;
                }

                final Command cmd = item.command;
                final Widget w = item.target;

                if (w != null) {
                    w.dispatchCommand(cmd);
                    return true;
                } else if (commandListener != null) {
                    commandListener.commandAction(cmd, this);
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Throwable e) {
            return false;
        }
    }

    public void keyPressed(int keyCode) {
        int action = 0;

        try {
            // getGameAction throws for key codes the device does not recognise; action then stays
            // 0, which matches no game action.
            action = getGameAction(keyCode);
        } catch (Throwable e) {
        }

        if (handleKey(keyCode, action)) {
            repaint();
        }
    }

    public void keyRepeated(int keyCode) {
        int action = 0;

        try {
            action = getGameAction(keyCode);
        } catch (Throwable e) {
        }

        if (handleKey(keyCode, action)) {
            repaint();
        }
    }

    public void keyReleased(int keyCode) {
    }

    /**
     * Starts a repaint thread only if none exists, then reattaches the content to this screen.
     */
    public void showNotify() {
        try {
            if (SoftKeys.debugMode) {
                setFullScreenMode(true);
            }

            if (animator == null) {
                animator = new RepaintLoop(this);
                new Thread(animator).start();
            }

            if (content != null) {
                content.onShow();
                content.setScreen(this);
            }
        } catch (Throwable e) {
        }
    }

    public void hideNotify() {
        try {
            // The loop is paused and its reference dropped, so the next showNotify starts a fresh
            // thread.
            if (animator != null) {
                animator.setPaused(true);
            }

            animator = null;

            if (content != null) {
                content.onHide();
                content.setScreen((ScreenCanvas) null);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Returns whether another frame is needed. It is true while the overlay, title, open menu or
     * visible content, or taskbar report isInteractive, or while the menu offset is still moving.
     */
    public final boolean tick() {
        if (overlay != null) {
            return overlay.isInteractive();
        }

        boolean anim = false;

        if (titleBar != null) {
            anim = titleBar.isInteractive();
        }

        if (menuOpen && menu.isInteractive() || !menuOpen && content != null && content.isInteractive()) {
            anim = true;
        }

        if (taskbar != null) {
            anim |= taskbar.isInteractive();
        }

        // Each tick moves the offset through Animation.midpoint until it reaches the target. An
        // open menu resting at offset 0, as with a zero-height menu, is closed at once.
        if (menuAnimOffset != menuTargetOffset) {
            menuAnimOffset = Animation.midpoint(menuAnimOffset, menuTargetOffset);
            return true;
        } else if (menuAnimOffset == 0 && menuOpen) {
            closeMenu();
            return true;
        }

        return anim;
    }

    /**
     * Detaches the previous content before attaching the new one, so only one content widget holds
     * this screen at a time.
     */
    public final void setContent(Widget w) {
        if (content != null) {
            content.onHide();
            content.setScreen((ScreenCanvas) null);
        }

        content = w;

        if (content != null) {
            content.onShow();
            content.setScreen(this);
        }

        invalidate();
    }

    public void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

    public void addCommand(Command command) {
        addCommandWithListener(command, (Image) null, (Widget) null);
    }

    /**
     * Menu failures are ignored, but invalidate still forces a relayout so the taskbar labels
     * follow the new command count.
     */
    public final void addCommandWithListener(Command command, Image icon, Widget listener) {
        try {
            menu.add(command, icon, listener);
        } catch (Throwable e) {
        }
        invalidate();
    }

    public void removeCommand(Command command) {
        try {
            menu.removeItem(command);
        } catch (Throwable e) {
        }

        invalidate();
    }

    /**
     * The outgoing overlay has its size limits reset to unlimited. Only a repaint is needed,
     * because overlay placement is worked out in paint rather than in layout.
     */
    public final void setOverlay(Widget newOverlay) {
        if (overlay != null) {
            overlay.onHide();
            overlay.setScreen((ScreenCanvas) null);
            overlay.setMaxWidth(Integer.MAX_VALUE);
            overlay.setMaxHeight(Integer.MAX_VALUE);
        }

        overlay = newOverlay;

        if (overlay != null) {
            overlay.setScreen(this);
            overlay.onShow();
        }

        repaint();
    }

    public void setFullScreenMode(boolean fullScreenMode) {
        super.setFullScreenMode(fullScreenMode);
        screenWidth = getWidth();
        // Sizes are re-read because full-screen mode changes the drawable area; a fixedHeight
        // other than -1 overrides the reported height.
        screenHeight = SoftKeys.fixedHeight != -1 ? SoftKeys.fixedHeight : getHeight();
        invalidate();
    }

    public void sizeChanged(int w, int h) {
        // With lockSize set, size changes are ignored and the dimensions from setFullScreenMode
        // remain.
        if (SoftKeys.lockSize) {
            return;
        }

        screenWidth = w;
        screenHeight = h;
        invalidate();
    }

    public final void invalidate() {
        layoutDone = false;
        repaint();
    }

    public void setTitle(String s) {
        // A null title removes the title bar, so content moves up at the next layout.
        this.titleBar = (s != null) ? new StringTicker(s, Resources.getStyle("title")) : null;
        invalidate();
    }

    public String getTitle() {
        return titleBar == null ? null : titleBar.getText();
    }

    public void setTicker(Ticker ticker) {
        this.ticker = ticker;
        // The ticker bar copies the ticker's string at this moment; the Ticker object itself is
        // kept only for getTicker.
        this.tickerBar = (ticker != null) ? new StringTicker(ticker.getString(), Resources.getStyle("ticker")) : null;
        invalidate();
    }

    public Ticker getTicker() {
        return ticker;
    }
}
