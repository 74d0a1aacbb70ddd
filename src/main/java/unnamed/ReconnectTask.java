package unnamed;

import gotalk.GoTalkMobile;

// Vibrates three times, 300 ms apart
public final class ReconnectTask implements Runnable {
    public final void run() {
        try {
            if (GoTalkMobile.app.display.vibrate(300)) {
                Thread.sleep(300);
                GoTalkMobile.app.display.vibrate(300);
                Thread.sleep(300);
                GoTalkMobile.app.display.vibrate(300);
            }
        } catch (Throwable e) {
            GoTalkMobile.app.display.vibrate(0);
        }
    }
}
