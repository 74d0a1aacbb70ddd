/*
 * Starts the program on the device and drives it: startApp loads settings and resources, builds
 * the contact list and, when the stored account allows, signs in. XmppSession then reports back
 * through setSessionState, the roster callbacks and onMessage, which update the contact list and
 * open chat screens. Alerts send their commands straight to commandAction, and the other screens'
 * listener is an EventDispatcher built on this object. commandAction branches on the pressed
 * command and on which screen sent it. Shared state includes the chat screens kept in
 * most-recently-used order, the signed-in flag, the last shown screen that alerts return to, and
 * the single open question or draft message.
 */
package gotalk;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.AttachmentData;
import unnamed.ChatScreen;
import unnamed.EventDispatcher;
import unnamed.HashStore;
import unnamed.ImageEncoding;
import unnamed.LabelItem;
import unnamed.Message;
import unnamed.MidiPlayer;
import unnamed.Navigator;
import unnamed.PendingCommandTask;
import unnamed.PictureItem;
import unnamed.Postcard;
import unnamed.ProgressForm;
import unnamed.ResourceSource;
import unnamed.Resources;
import unnamed.RosterScreen;
import unnamed.Settings;
import unnamed.SettingsScreen;
import unnamed.SoundPlayer;
import unnamed.SplashCanvas;
import unnamed.StringPair;
import unnamed.VibrateTask;
import unnamed.ViewfinderCanvas;
import unnamed.Widget;
import unnamed.WrappedStringItem;
import unnamed.XmppSession;

/**
 * The MIDlet: starts the program and joins its screens, the XMPP session
 * and the options.
 */
public final class GoTalkMobile extends MIDlet implements CommandListener {
	/**
	 * Set in startApp; other classes, such as Wallpaper, reach the running program and its
	 * resourceSource through it.
	 */
	public static GoTalkMobile instance;

	public Navigator display;
	public Settings settings;
	public ResourceSource resourceSource;
	public RosterScreen contactList;
	public XmppSession session;
	public SettingsScreen settingsScreen;

	/** Bit 1: signed in. */
	public int flags = 0;
	/** Account and password of the pending sign-in. */
	public StringPair credentials;
	public Alert alert;
	public Command connectCommand = new Command("Connect", Command.SCREEN, 1);
	public Command loginCommand = new Command("Log in", Command.SCREEN, 1);
	/**
	 * Started by signIn; setSessionState cancels and clears it when the session reports an error.
	 */
	public Timer loginTimer;
	public String avatarHash = null;

	public ProgressForm progressForm;
	public CommandListener progressListener = this;
	/**
	 * The media offer the user accepted in the question; it is kept when
	 * XmppSession.startMediaReceive is asked to load its data.
	 */
	public Message pendingMediaMessage;
	/**
	 * Target of the message being typed: showMessageScreen needs it set, and its sourceKey picks
	 * the chat the sent text is echoed into.
	 */
	public Message draftMessage;
	public Command closeCommand = new Command("Close", Command.BACK, 1);
	public Command sendCommand = new Command("Send", Command.OK, 1);

	private EventDispatcher dispatcher;
	/**
	 * Screen that commandAction shows when the current alert is dismissed.
	 */
	private Displayable alertNext;
	/**
	 * Last shown screen other than the progress form; alerts and restoreScreen return to it.
	 */
	private Displayable previousScreen;
	private int sessionState = XmppSession.StateDisconnected;
	/**
	 * Chat partner ids, most recently used first; the indexes given to openChat and closeChat
	 * count in this order.
	 */
	private Vector chatIds = new Vector();
	/**
	 * One ChatScreen per partner id, created on first use by chatFor.
	 */
	private Hashtable chats = new Hashtable();
	private SoundPlayer soundPlayer;
	private MidiPlayer midiPlayer;
	/**
	 * The only open yes/no question; a new ask replaces it and its message, so only the latest one
	 * can be answered.
	 */
	private Form question;
	private Message questionMessage;
	private TextBox messageBox;
	private TextBox renameBox;
	private Form statusForm;
	private Form addForm;

	private Command signInCommand = new Command("Sign in", Command.SCREEN, 2);
	private Command signOutCommand = new Command("Sign out", Command.SCREEN, 2);
	private Command chatCommand = new Command("Chat", Command.ITEM, 1);
	private Command writeCommand = new Command("Write message", Command.SCREEN, 3);
	private Command statusCommand = new Command("Status", Command.SCREEN, 4);
	private Command addContactCommand = new Command("Add contact", Command.SCREEN, 5);
	private Command renameCommand = new Command("Rename", Command.SCREEN, 6);
	private Command removeContactCommand = new Command("Remove contact", Command.SCREEN, 7);
	private Command avatarCommand = new Command("Load avatar", Command.SCREEN, 8);
	private Command mailCommand = new Command("Check mail", Command.SCREEN, 9);
	private Command photoCommand = new Command("Send photo", Command.SCREEN, 10);
	private Command offlineCommand = new Command("Hide offline", Command.SCREEN, 11);
	private Command optionsCommand = new Command("Options", Command.SCREEN, 12);
	private Command exitCommand = new Command("Exit", Command.EXIT, 13);
	private Command backCommand = new Command("Back", Command.BACK, 1);
	private Command okCommand = new Command("Ok", Command.OK, 1);
	private Command cancelCommand = new Command("Cancel", Command.BACK, 2);
	private Command yesCommand = new Command("Yes", Command.OK, 1);
	private Command noCommand = new Command("No", Command.BACK, 1);

	/**
	 * startApp runs again when the device resumes after pauseApp, so the non-null display check
	 * keeps the program from being built twice.
	 */
	protected void startApp() {
		if (display != null)
			return;
		instance = this;
		Display d = Display.getDisplay(this);
		Resources.setDisplay(d);
		display = new Navigator(d, this);
		// The splash stays up while settings and styles load; a missing image becomes null because
		// loadImage catches every failure.
		display.setCurrent(new SplashCanvas(loadImage("/splash.png"), loadImage("/splash_bg.png")));

		settings = new Settings();
		String property;
		// Addresses set as application properties are handed to the settings before the resource
		// source is created from them.
		if ((property = getAppProperty("Server-Address")) != null)
			settings.addServer(property, 0);
		if ((property = getAppProperty("Tunnel-Url")) != null)
			settings.addHttpServer(property, 0);
		if ((property = getAppProperty("Filetransfer-Url")) != null)
			Settings.setFileTransferUrl(property);
		resourceSource = settings.createResourceSource();
		Resources.loadStrings(resourceSource.openPropertiesStream());
		Resources.load(resourceSource.openStylesStream(), resourceSource);

		Image[] icons = new Image[5];
		// The icons reach RosterScreen in this order, and a file that fails to load leaves null in
		// its place.
		String[] names = { "offline", "xa", "away", "busy", "online" };
		for (int i = 0; i < icons.length; i++)
			icons[i] = loadImage("/" + names[i] + ".png");
		contactList = new RosterScreen("Offline", icons);
		contactList.loadRoster();
		dispatcher = new EventDispatcher(this);
		Command[] commands = { signInCommand, chatCommand, writeCommand, statusCommand,
				addContactCommand, renameCommand, removeContactCommand, avatarCommand, mailCommand,
				photoCommand, offlineCommand, optionsCommand, exitCommand };
		for (int i = 0; i < commands.length; i++)
			contactList.addCommand(commands[i]);
		contactList.setCommandListener(dispatcher);
		settingsScreen = new SettingsScreen(settings);
		showScreen(1);

		// Signing in at start needs autoConnect, an account with '@' after at least one character
		// (indexOf > 0 rejects "@host"), and a non-empty password.
		if (settings.autoConnect && settings.account.indexOf('@') > 0 && settings.password.length() > 0)
			signIn();
	}

	protected void pauseApp() {
	}

	/**
	 * Saves settings and roster before disconnecting and committing HashStore; exitCommand calls
	 * it itself before notifyDestroyed.
	 */
	protected void destroyApp(boolean unconditional) {
		settings.saveSettings();
		contactList.saveRoster();
		if (session != null)
			session.disconnect();
		HashStore.commit();
	}

	private static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Keeps this attempt's account and password in credentials and starts a timer that runs a
	 * PendingCommandTask after 300 ms and then every 2 s.
	 */
	private void signIn() {
		credentials = new StringPair(settings.account, settings.password);
		session = new XmppSession(this);
		session.addCommand(backCommand);
		session.setCommandListener(dispatcher);
		loginTimer = new Timer();
		loginTimer.schedule(new PendingCommandTask(), 300, 2000);
	}

	/**
	 * The value 2 in flags marks the signed-in state, so each branch runs once per change. The
	 * first StateConnected swaps Sign in for Sign out, asks for the roster and sends presence with
	 * the saved status message. An error or disconnect after that swaps the commands back and
	 * saves, clears and reloads the stored roster for the offline list.
	 */
	public void setSessionState(int state) {
		sessionState = state;
		if (state == XmppSession.StateError && loginTimer != null) {
			loginTimer.cancel();
			loginTimer = null;
		}
		if (state == XmppSession.StateConnected && (flags & 2) == 0) {
			flags |= 2;
			contactList.removeCommand(signInCommand);
			contactList.addCommand(signOutCommand);
			contactList.updateTitle(settings.account);
			session.requestRoster();
			session.sendPresence(null, "", settings.statusMessage);
		} else if ((state == XmppSession.StateError || state == XmppSession.StateDisconnected) && (flags & 2) != 0) {
			flags &= ~2;
			contactList.removeCommand(signOutCommand);
			contactList.addCommand(signInCommand);
			contactList.saveRoster();
			contactList.reset();
			contactList.loadRoster();
			contactList.updateTitle("Offline");
		}
	}

	public void clearRoster() {
		contactList.reset();
	}

	/**
	 * Adds the contact the first time its jid arrives and after that only updates the nickname, so
	 * repeated roster pushes do not duplicate entries.
	 */
	public void onRosterItem(String nick, String jid) {
		if (contactList.indexOfContact(jid) == -1)
			contactList.addContact(nick, jid);
		else
			contactList.setNickname(nick, jid);
	}

	public void onRosterRemove(String jid) {
		contactList.remove(jid);
	}

	/**
	 * Resorts after every change so the order follows presence; the returned flag is what
	 * setPresence reported.
	 */
	public boolean updatePresence(String jid, int show) {
		boolean updated = contactList.setPresence(jid, show);
		contactList.sortContacts();
		return updated;
	}

	public void setStatusText(String jid, String text) {
		contactList.setStatus(jid, text);
	}

	public void notifyOnline(String jid, int show, int previous) {
		showTimedAlert("Online", displayName(jid) + " is online now.", AlertType.INFO, null, 3000);
	}

	/**
	 * Falls back to the bare jid when no nickname is known, for example for a sender outside the
	 * roster.
	 */
	private String displayName(String jid) {
		String nick = contactList.getNickname(jid);
		return nick != null ? nick : jid;
	}

	/**
	 * The message state picks the handling: 0 is a chat message, 1 a friend request and 3 a media
	 * offer, both asked as yes/no questions, and 2 a plain notice; other states are ignored.
	 */
	public void onMessage(Message msg) {
		if (msg.state == 0) {
			ChatScreen chat = chatFor(msg.sourceKey);
			chat.addMessages(msg);
			// a loaded media message was asked for: its chat replaces the progress
			if (display.getCurrent() == contactList || msg.mediaType != 0)
				display.show(chat);
			if (settings.notifyBySound)
				playSound();
			if (settings.notifyByVibration)
				new Thread(new VibrateTask()).start();
			// Type 2 data is played as MIDI after any running sound is stopped, and type 5 is
			// opened as a postcard; a failure only shows an alert, and the message stays in the
			// chat.
			if (msg.mediaType == 2) {
				stopAllSounds();
				midiPlayer = new MidiPlayer();
				midiPlayer.midiData = msg.data;
				try {
					midiPlayer.start();
				} catch (Exception e) {
					showAlert("Sorry", "Sorry, cannot play audio message: " + e.getMessage(), AlertType.INFO, null);
				}
			} else if (msg.mediaType == 5) {
				try {
					display.show(Postcard.parse(msg.data));
				} catch (Exception e) {
					showAlert("Sorry", "Sorry, cannot open postcard: " + e.getMessage(), AlertType.INFO, null);
				}
			}
		} else if (msg.state == 1) {
			ask("Friend request", msg.text, msg);
		} else if (msg.state == 2) {
			showAlert(msg.source, msg.text, AlertType.INFO, null);
		} else if (msg.state == 3) {
			// The size shown is whole kilobytes plus one: 3000 bytes gives 3000/1024 + 1 = 3 kb,
			// and 0 bytes still shows 1 kb.
			ask("Media message", "Load " + msg.getTypeLabel() + " (" + (msg.dataLength / 1024 + 1) + " kb) from "
					+ displayName(msg.source) + "?", msg);
		}
	}

	/**
	 * A second call replaces question and questionMessage before the first is answered.
	 */
	private void ask(String title, String text, Message msg) {
		question = new Form(title);
		question.append(text);
		question.addCommand(yesCommand);
		question.addCommand(noCommand);
		question.setCommandListener(dispatcher);
		questionMessage = msg;
		display.show(question);
	}

	/**
	 * Creates and caches one chat screen per jid with its header and commands, and moves the jid
	 * to the front of chatIds on every call, so opening or receiving in a chat changes the indexes
	 * openChat and closeChat use.
	 */
	private ChatScreen chatFor(String jid) {
		ChatScreen chat = (ChatScreen) chats.get(jid);
		if (chat == null) {
			chat = new ChatScreen(displayName(jid));
			chat.addItem(new LabelItem(jid, Resources.getStyle("chat-header")));
			chat.addCommand(writeCommand);
			chat.addCommand(photoCommand);
			chat.addCommand(backCommand);
			chat.setCommandListener(dispatcher);
			chats.put(jid, chat);
		}
		chatIds.removeElement(jid);
		chatIds.insertElementAt(jid, 0);
		return chat;
	}

	/**
	 * Builds a sender line, then the text if there is any, then either the picture or, without
	 * one, a bracketed media label.
	 */
	public Widget[] getMessageWidgets(Message msg) {
		Vector widgets = new Vector();
		StringBuffer header = new StringBuffer(displayName(msg.sourceKey));
		if (settings.printTime) {
			Calendar c = Calendar.getInstance();
			c.setTime(new Date(msg.timestamp));
			int minutes = c.get(Calendar.MINUTE);
			// Minutes under 10 get a leading zero: 9 h 5 min gives " (9:05)", so the header reads
			// "Bob (9:05):".
			header.append(" (").append(c.get(Calendar.HOUR_OF_DAY)).append(minutes < 10 ? ":0" : ":")
					.append(minutes).append(')');
		}
		widgets.addElement(new LabelItem(header.append(':').toString(), Resources.getStyle("chat-sender")));
		if (msg.text != null && msg.text.length() > 0)
			widgets.addElement(new WrappedStringItem(msg.text, Resources.getStyle("chat-text")));
		if (msg.image != null)
			widgets.addElement(new PictureItem(msg.image, Resources.getStyle("chat-image")));
		else if (msg.mediaType != 0)
			widgets.addElement(new LabelItem("[" + msg.getTypeLabel() + "]", Resources.getStyle("chat-text")));
		Widget[] result = new Widget[widgets.size()];
		widgets.copyInto(result);
		return result;
	}

	public void showMessageScreen() {
		// draftMessage must be set first; the box takes up to 1000 characters.
		messageBox = new TextBox("To " + displayName(draftMessage.source), "", 1000, TextField.ANY);
		messageBox.addCommand(sendCommand);
		messageBox.addCommand(cancelCommand);
		messageBox.setCommandListener(dispatcher);
		display.show(messageBox);
	}

	/**
	 * The index counts in chatIds order, and chatFor then moves the opened chat to index 0.
	 */
	public void openChat(int index) {
		display.show(chatFor((String) chatIds.elementAt(index)));
	}

	/**
	 * Drops both the screen and its id, so the next chatFor for this jid builds a fresh, empty
	 * chat.
	 */
	public void closeChat(int index) {
		chats.remove(chatIds.elementAt(index));
		chatIds.removeElementAt(index);
	}

	public int getChatCount() {
		return chatIds.size();
	}

	public String[] getChatIds() {
		String[] ids = new String[chatIds.size()];
		chatIds.copyInto(ids);
		return ids;
	}

	/**
	 * Only screen 1, the contact list, is handled; other numbers do nothing.
	 */
	public void showScreen(int screen) {
		if (screen == 1)
			display.show(contactList);
	}

	public void restoreScreen() {
		display.show(previousScreen != null ? previousScreen : contactList);
	}

	/**
	 * Called for each shown screen. Forgetting the alert keeps commandAction from taking a later
	 * command as an alert dismissal, and skipping the progress form sends alerts and restoreScreen
	 * back to the screen behind it.
	 */
	public void onScreenShown(Displayable d) {
		alert = null;
		if (progressForm == null || d != progressForm.form)
			previousScreen = d;
	}

	/**
	 * Only requests garbage collection; free memory may still be below bytes afterwards.
	 */
	public void ensureFreeMemory(int bytes) {
		if (Runtime.getRuntime().freeMemory() < bytes)
			System.gc();
	}

	public void showAlert(String title, String text, AlertType type, Displayable next) {
		showTimedAlert(title, text, type, next, Alert.FOREVER);
	}

	/**
	 * This object listens to the alert itself, so its dismissal reaches the first branch of
	 * commandAction, which shows alertNext: the given screen, else the last shown one, else the
	 * contact list.
	 */
	public void showTimedAlert(String title, String text, AlertType type, Displayable next, int timeout) {
		Alert a = new Alert(title, text, null, type);
		a.setTimeout(timeout);
		a.setCommandListener(this);
		alertNext = next != null ? next : (previousScreen != null ? previousScreen : contactList);
		alert = a;
		display.setCurrent(a);
	}

	public void dispatchKey(int key) {
		if (key == 2048)
			showScreen(1);
	}

	/**
	 * Sound types 1 to 4 play the device alert sounds INFO, ALARM, WARNING and ERROR, so type 2
	 * plays ALARM; any other value starts a SoundPlayer on its own thread.
	 */
	public void playSound() {
		int type = settings.soundType;
		if (type >= 1 && type <= 4) {
			AlertType[] sounds = { AlertType.INFO, AlertType.ALARM, AlertType.WARNING, AlertType.ERROR };
			sounds[type - 1].playSound(display.display);
		} else {
			// the previous sound's player is stopped and closed before a new one
			stopSound();
			soundPlayer = new SoundPlayer();
			new Thread(soundPlayer).start();
		}
	}

	public void stopSound() {
		if (soundPlayer != null)
			soundPlayer.stop();
	}

	public void stopAllSounds() {
		stopSound();
		if (midiPlayer != null)
			midiPlayer.stop();
	}

	public String getSettingsXml() {
		return settings.statusSummary;
	}

	/**
	 * Any failure while reading the selection gives null, and commandAction then drops the
	 * command.
	 */
	private String selectedJid() {
		try {
			return contactList.getSelectedJid();
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Finds the jid whose chat screen is d by a linear scan; for any other screen it uses the
	 * contact list selection.
	 */
	private String chatJid(Displayable d) {
		java.util.Enumeration keys = chats.keys();
		while (keys.hasMoreElements()) {
			String jid = (String) keys.nextElement();
			if (chats.get(jid) == d)
				return jid;
		}
		return selectedJid();
	}

	/**
	 * Branch order matters: alert dismissal comes first, then the session commands, then any
	 * command on the progress form, which cancels the transfer, then list commands, then answers
	 * from the forms, and last the commands that need a contact jid.
	 */
	public void commandAction(Command c, Displayable d) {
		if (d == alert && alert != null) {
			alert = null;
			display.show(alertNext);
		} else if (c == connectCommand) {
			session.connect(settings.getDomain());
		} else if (c == loginCommand) {
			// Logging in only has an effect while the session is still connecting.
			if (sessionState == XmppSession.StateConnecting)
				session.login(settings.getUsername(), settings.password, settings.resource);
		} else if (progressForm != null && d == progressForm.form) {
			session.cancelTransfer();
		} else if (c == signInCommand) {
			signIn();
		} else if (c == signOutCommand) {
			session.disconnect();
		} else if (c == exitCommand) {
			destroyApp(true);
			notifyDestroyed();
		} else if (c == optionsCommand) {
			settingsScreen.setState(0);
		} else if (c == backCommand || c == closeCommand) {
			showScreen(1);
		} else if (d == question) {
			// The message is read before question is cleared; a friend request sends the yes or no
			// answer, while a media offer loads data only on yes.
			Message msg = questionMessage;
			question = null;
			showScreen(1);
			if (msg.state == 1) {
				session.sendSubscription(msg.source, c == yesCommand);
			} else if (c == yesCommand) {
				pendingMediaMessage = msg;
				session.startMediaReceive(msg.fileId, msg.contentType);
			}
		} else if (d == messageBox) {
			// Empty text counts as cancel; on send, a copy under the own account is added to the
			// partner's chat and that chat is shown.
			if (c == sendCommand && messageBox.getString().length() > 0) {
				draftMessage.setText(messageBox.getString());
				session.sendMessage(draftMessage);
				Message own = new Message(settings.account);
				own.setText(draftMessage.text);
				ChatScreen chat = chatFor(draftMessage.sourceKey);
				chat.addMessages(own);
				display.show(chat);
			} else {
				showScreen(1);
			}
		} else if (d == renameBox) {
			// The box title holds the contact's jid, so it is read back as the roster key and the
			// text as the new name.
			if (c == okCommand)
				session.updateRosterItem(renameBox.getTitle(), renameBox.getString());
			showScreen(1);
		} else if (d == statusForm) {
			if (c == okCommand) {
				int show = ((ChoiceGroup) statusForm.get(0)).getSelectedIndex();
				String text = ((TextField) statusForm.get(1)).getString();
				// Choice indexes 0, 1 and 2 map to the presence values "", "away" and "dnd", and
				// the chosen label becomes the list title.
				String[] shows = { "", "away", "dnd" };
				settings.setStatusMessage(text);
				settings.saveSettings();
				session.sendPresence(null, shows[show], text);
				contactList.updateTitle(((ChoiceGroup) statusForm.get(0)).getString(show));
			}
			showScreen(1);
		} else if (d == addForm) {
			if (c == okCommand) {
				String jid = ((TextField) addForm.get(0)).getString().trim();
				String nick = ((TextField) addForm.get(1)).getString().trim();
				// A blank nickname falls back to the address.
				session.addContact(jid, nick.length() > 0 ? nick : jid);
			}
			showScreen(1);
		} else if (c == statusCommand) {
			statusForm = new Form("Status");
			ChoiceGroup shows = new ChoiceGroup("Status:", ChoiceGroup.EXCLUSIVE);
			shows.append("Available", null);
			shows.append("Away", null);
			shows.append("Busy", null);
			statusForm.append(shows);
			statusForm.append(new TextField("Message:", settings.statusMessage, 200, TextField.ANY));
			showForm(statusForm);
		} else if (c == addContactCommand) {
			addForm = new Form("Add contact");
			addForm.append(new TextField("Address:", "", 100, TextField.EMAILADDR));
			addForm.append(new TextField("Nickname:", "", 100, TextField.ANY));
			showForm(addForm);
		} else if (c == mailCommand) {
			session.checkMail(true);
		} else if (c == offlineCommand) {
			settings.showOffline = !settings.showOffline;
			contactList.removeCommand(offlineCommand);
			// A command's label cannot change, so the command is replaced with the other label at
			// the same priority, and the list is refreshed to show or hide offline contacts.
			offlineCommand = new Command(settings.showOffline ? "Hide offline" : "Show offline", Command.SCREEN, 11);
			contactList.addCommand(offlineCommand);
			contactList.refreshAll();
		} else {
			// The commands below need a contact: from the list it is the selection, from a chat
			// its partner; without one the command is dropped.
			String jid = d == contactList ? selectedJid() : chatJid(d);
			if (jid == null)
				return;
			if (c == chatCommand) {
				display.show(chatFor(jid));
			} else if (c == writeCommand) {
				draftMessage = new Message(jid);
				showMessageScreen();
			} else if (c == renameCommand) {
				// The jid is kept as the box title for the rename branch above.
				renameBox = new TextBox(jid, displayName(jid), 100, TextField.ANY);
				showForm(renameBox);
			} else if (c == removeContactCommand) {
				session.removeRosterItem(jid);
			} else if (c == avatarCommand) {
				session.requestVcard(jid);
			} else if (c == photoCommand) {
				sendPhoto(jid, d);
			}
		}
	}

	/**
	 * Every form gets Ok and Cancel and the dispatcher as listener; commandAction tells the forms
	 * apart by identity.
	 */
	private void showForm(Displayable form) {
		form.addCommand(okCommand);
		form.addCommand(cancelCommand);
		form.setCommandListener(dispatcher);
		display.show(form);
	}

	/**
	 * Picks a capture encoding from the space-separated list in video.snapshot.encodings,
	 * preferring JPEG and then the smallest area. For a PNG of area 307200 followed by JPEGs of
	 * 76800 and 307200, the PNG is taken first, the first JPEG replaces it and the second does
	 * not.
	 */
	private void sendPhoto(String jid, Displayable back) {
		String encodings = System.getProperty("video.snapshot.encodings");
		ImageEncoding chosen = null;
		if (encodings != null) {
			int start = 0;
			while (start < encodings.length()) {
				int end = encodings.indexOf(' ', start);
				if (end == -1)
					end = encodings.length();
				// Empty pieces from repeated spaces are skipped.
				if (end > start) {
					ImageEncoding e = new ImageEncoding(encodings.substring(start, end));
					if (chosen == null || (e.jpeg && !chosen.jpeg) || (e.jpeg == chosen.jpeg && e.area < chosen.area))
						chosen = e;
				}
				start = end + 1;
			}
		}
		ViewfinderCanvas viewfinder = new ViewfinderCanvas(chosen != null ? chosen.url : null);
		display.show(viewfinder);
		// The viewfinder is released and the previous screen restored before sending; no shot, or
		// a shot without data, sends nothing.
		AttachmentData shot = viewfinder.captureShot();
		viewfinder.release();
		display.show(back);
		if (shot == null || shot.data == null)
			return;
		Message msg = new Message(jid);
		msg.mediaType = 1;
		msg.setText("Photo");
		// Without a chosen encoding the photo is labelled JPEG.
		session.sendFile(msg, shot.data, chosen == null || chosen.jpeg ? "image/jpeg" : "image/png");
	}
}
