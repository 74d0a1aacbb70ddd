/*
 * Keeps vibrating only if the first vibrate call returns true. The sleeps block the running
 * thread, and any Throwable ends the sequence with vibrate(0).
 */
package unnamed;

import gotalk.GoTalkMobile;

// Vibrates three times, 300 ms apart
public final class VibrateTask implements Runnable {
    public final void run() {
        try {
            if (GoTalkMobile.instance.display.vibrate(300)) {
                Thread.sleep(300);
                GoTalkMobile.instance.display.vibrate(300);
                Thread.sleep(300);
                GoTalkMobile.instance.display.vibrate(300);
            }
        } catch (Throwable e) {
            GoTalkMobile.instance.display.vibrate(0);
        }
    }
}
