/*
 * Wraps the MIDP Display and passes screen switches, alerts, serial callbacks and vibration
 * through to it. It also holds the application object, so that show can tell the application about
 * each new screen.
 */
package unnamed;

import gotalk.GoTalkMobile;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final public class Navigator {
    public Display display;
    public GoTalkMobile app;

    public Navigator(Display display, GoTalkMobile app) {
        this.app = app;
        this.display = display;
    }

    /**
     * Notifies the app before the switch, so the app's state is updated by the time the screen
     * becomes current; a null app skips the notification.
     */
    public final void show(Displayable screen) {
        if (this.app != null) {
            this.app.onScreenShown(screen);
        }

        this.display.setCurrent(screen);
    }

    public final void showAlert(Alert alert, Displayable next) {
        this.display.setCurrent(alert, next);
    }

    public final Displayable getCurrent() {
        return this.display.getCurrent();
    }

    public final void callSerially(Runnable r) {
        this.display.callSerially(r);
    }

    public final boolean vibrate(int duration) {
        return this.display.vibrate(duration);
    }

    /**
     * Unlike show, this switches screens without telling the app.
     */
    public final void setCurrent(Displayable displayable) {
        this.display.setCurrent(displayable);
    }
}
