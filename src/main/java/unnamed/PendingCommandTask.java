/*
 * Timer task that, once bit 1 of the application flags is clear and the stored credentials have
 * both a non-empty value and key, fires the connect command and then the login command, then
 * cancels itself.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;

public final class PendingCommandTask
        extends TimerTask {

    public final void run() {
        if ((gotalk.GoTalkMobile.instance.flags & (1 << 1)) == 0) {
            if (gotalk.GoTalkMobile.instance.credentials.value != null && gotalk.GoTalkMobile.instance.credentials.value.length() > 0
                    && gotalk.GoTalkMobile.instance.credentials.key != null && gotalk.GoTalkMobile.instance.credentials.key.length() > 0) {
                if (gotalk.GoTalkMobile.instance.alert != null) {
                    // Returning without cancel() keeps the task scheduled, so a later run tries
                    // again once the alert is gone.
                    return;
                } else {
                    gotalk.GoTalkMobile.instance.commandAction(gotalk.GoTalkMobile.instance.connectCommand, (Displayable) null);
                    gotalk.GoTalkMobile.instance.commandAction(gotalk.GoTalkMobile.instance.loginCommand, (Displayable) null);
                }
            }
        }
        cancel();
    }
}
