/*
 * A chat view that passes the star key to ChatListScreen and inserts message widgets at index 1.
 */
package unnamed;

import gotalk.GoTalkMobile;

import javax.microedition.lcdui.Canvas;

public final class ChatScreen extends ItemScreen {
    public ChatScreen(String displayName) {
        super(displayName, Resources.getStyle("chat"));
    }

    /**
     * The star key is handled here only when no overlay is showing; every other key, and any key
     * under an overlay, goes to the parent screen.
     */
    public final void keyPressed(int keyCode) {
        if ((((ScreenCanvas) this).overlay != null) ||
            (keyCode != Canvas.KEY_STAR)) {
            super.keyPressed(keyCode);

            return;
        }

        ChatListScreen.populateChats(this);
    }

    public final void addMessages(Message message) {
        Widget[] items = GoTalkMobile.instance.getMessageWidgets(message);

        // Add items to view
        for (int i = items.length - 1; i > -1; i--) {
            this.insertItem(items[i], 1);
        }
    }
}
