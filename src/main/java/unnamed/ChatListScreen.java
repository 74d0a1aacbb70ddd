/*
 * Shows the open chats as a titled overlay list and opens the focused entry, either on action 8 or
 * 5 or when a 1700 ms one-shot timer expires. populateChats sizes the overlay to the screen and
 * rebuilds the items from the chat ids, using a contact nickname where one exists, then installs
 * the overlay. onShow and most keys restart the timer. run cancels the timer, removes the overlay
 * and opens the chat at the focused index, so the list must stay in the same order as getChatIds.
 */
package unnamed;

import gotalk.GoTalkMobile;

import java.util.Timer;
import java.util.TimerTask;

public final class ChatListScreen extends TitledItemHolder implements Runnable
{
	public static ChatListScreen instance;

	public static VerticalList chatList = new VerticalList(Resources.getStyle("chatlist"));
	public Timer refreshTimer = new Timer();
	public boolean refreshPending = false;
	public TimerTask refreshTask = null;

	static
	{
		instance = new ChatListScreen("Recent chats");
	}

	private ChatListScreen(String title)
	{
		super(new LabelItem(title, Resources.getStyle("chatlist.title")), chatList);
	}

	public final void onShow()
	{
		super.onShow();
		scheduleRefresh();
	}

	public final void onHide()
	{
		super.onHide();

	}

	private void scheduleRefresh()
	{
		// A new TimerTask is made each time because java.util.Timer refuses to schedule a task
		// that was cancelled or has already run.
		refreshTask = new TimerTask() { public void run() { instance.run(); } };
		this.refreshTimer.schedule(this.refreshTask, 1700L);
		this.refreshPending = true;
	}
	
	public final boolean handleKey(int keycode, int action)
	{
		// Any key first cancels the pending auto-open.
		if (this.refreshPending) {
			this.refreshTask.cancel();
		}
		if (keycode == 42) { 
			selectNext();
			scheduleRefresh(); return true;
		}
		
		if ((action != 8) && (action != 5)) {
			if ((action == 6) && (chatList.focusIndex == chatList.getChildCount() - 1)) {
				chatList.setFocus(0); return true;
			}
			if ((action == 1) && (chatList.focusIndex == 0)) {
				chatList.setFocus(chatList.getChildCount() - 1); return true;
			}
			if (keycode == 35) {	//'#' key closes the selected chat
				// Closing by the focused index and removing that same child keeps list positions
				// aligned with the chat order.
				int index = chatList.focusIndex;
				GoTalkMobile.instance.closeChat(index);
				chatList.removeChild(index);	
			}
			scheduleRefresh();
			return super.handleKey(keycode, action);
		}
		run();
		return true;
	}

	private static void selectNext() {
		int index = chatList.focusIndex;
		index++; if (index == chatList.getChildCount()) index = 0;
		chatList.setFocus(index);
	}

	public void run()
	{
		if (this.refreshTask != null) this.refreshTask.cancel();
		this.refreshPending = false;
		try {
			ScreenCanvas screen;
			if ((screen = this.screen) != null) screen.setOverlay(null);
		} catch (Throwable e) {
		}
		GoTalkMobile.instance.openChat(chatList.focusIndex);
	}

	public static void populateChats(ScreenCanvas screen) {
		if (GoTalkMobile.instance.getChatCount() == 0)
			return;
		instance.setMaxWidth(screen.getWidth() * 4 / 5);
		instance.setMaxHeight(screen.getHeight() * 2 / 3);
		String[] audiences = GoTalkMobile.instance.getChatIds();
		chatList.clear();
		for (int i = 0; i < audiences.length; i++) {
			String audience = GoTalkMobile.instance.contactList.getNickname(audiences[i]);
			if (audience == null)
				audience = audiences[i];
			chatList.addChild(new ListItem(null, audience, null, Resources.getStyle("chatlist.item")));
		}
		// With two or more chats, focus starts on the second entry.
		if (chatList.getChildCount() > 1)
			chatList.setFocus(1);
		screen.setOverlay(instance);
	}
}
