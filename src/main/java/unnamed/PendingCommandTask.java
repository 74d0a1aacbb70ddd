package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;

public final class PendingCommandTask
        extends TimerTask {

    public final void run() {
        if ((gotalk.GoTalkMobile.instance.flags & (1 << 1)) == 0) {
            if (gotalk.GoTalkMobile.instance.pair.value != null && gotalk.GoTalkMobile.instance.pair.value.length() > 0
                    && gotalk.GoTalkMobile.instance.pair.key != null && gotalk.GoTalkMobile.instance.pair.key.length() > 0) {
                if (gotalk.GoTalkMobile.instance.alert != null) {
                    return;
                } else {
                    gotalk.GoTalkMobile.instance.commandAction(gotalk.GoTalkMobile.instance.primaryCommand, (Displayable) null);
                    gotalk.GoTalkMobile.instance.commandAction(gotalk.GoTalkMobile.instance.secondaryCommand, (Displayable) null);
                }
            }
        }
        cancel();
    }
}
