/*
 * Shared helpers for the GoTalkMobile tests: start boots one service and one emulated MIDlet for
 * the whole JVM, and the other helpers read or drive that single app through the static
 * GoTalkMobile.instance. The UI is driven as a user would drive it, by key presses and commands,
 * while state is checked by reading fields, the private ones through reflection. Most helpers
 * block in waitFor, which polls a condition for up to 20 seconds and fails with a thread dump and
 * a description of the screen. SocketUser supplies further XMPP users on plain sockets.
 */
package gotalk;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import stubs.ChatService;
import unnamed.ContactItem;
import unnamed.MenuForm;
import unnamed.MenuItem;
import unnamed.RosterScreen;
import unnamed.ScreenCanvas;

/** Starts the chat service stand-in and GoTalkMobile in MicroEmulator's Headless mode, once per JVM. */
final class Harness {
	/**
	 * Null until the first start, so it also marks whether the one-time setup has run.
	 */
	static ChatService service;
	/**
	 * The service works on this copy in a temp directory, leaving the files under stubs/data as
	 * they were.
	 */
	static File data;

	/**
	 * Synchronized so two callers cannot both see service as null and boot twice; later calls only
	 * return the running app.
	 */
	static synchronized GoTalkMobile start() throws Exception {
		if (service == null) {
			data = Files.createTempDirectory("gtm-data").toFile();
			Path source = new File("stubs/data").toPath();
			try (Stream<Path> paths = Files.walk(source)) {
				// The cast turns the stream into something a for-each can walk; walk visits each
				// directory before its entries, so a directory exists before files are copied into
				// it.
				for (Path p : (Iterable<Path>) paths::iterator) {
					// Resolving the relative path's string against data mirrors the source tree
					// under the copy.
					Path target = data.toPath().resolve(source.relativize(p).toString());
					if (Files.isDirectory(p))
						Files.createDirectories(target);
					else
						Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
			service = new ChatService(data, 0, 0);
			String http = "http://127.0.0.1:" + service.httpPort();
			File jad = File.createTempFile("gtm", ".jad");
			// The JAD's properties point the MIDlet at this service: Server-Address at its XMPP
			// port, and each URL property at a path on its HTTP port.
			Files.write(jad.toPath(), ("MIDlet-1: GoTalkMobile, , gotalk.GoTalkMobile\nMIDlet-Name: GoTalkMobile\nMIDlet-Vendor: test\n"
					+ "MIDlet-Version: 1.0\nMIDlet-Jar-URL: gotalkmobile.jar\nServer-Address: 127.0.0.1:" + service.xmppPort()
					+ "\nTunnel-Url: " + http + "/httptunnel\nFiletransfer-Url: " + http + "/filetransfer\nCaturl: " + http
					+ "/catalog/index.xml\nCaturl2: " + http + "/shop/load/\n").getBytes("UTF-8"));
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jad.getPath(), "gotalk.GoTalkMobile" });
			// Until the MIDlet is up, app() can be null and current() can throw; waitFor counts
			// both as not yet, and start returns only once the contact list is showing.
			waitFor("the contact list", () -> app() != null && current() == app().contactList);
		}
		return app();
	}

	/** Starts the MIDlet again in the same emulator, on the same record stores. */
	static void restart() throws Exception {
		GoTalkMobile old = app();
		// Common's instance field is private; the new MIDlet object is told apart from old by
		// identity in the wait.
		java.lang.reflect.Field f = org.microemu.app.Common.class.getDeclaredField("instance");
		f.setAccessible(true);
		((org.microemu.app.Common) f.get(null)).initMIDlet(true);
		waitFor("the new contact list", () -> app() != old && app().contactList != null && current() == app().contactList);
		// When the new app has a session it signs in by itself, so the restart also waits for that
		// to finish.
		if (app().session != null)
			waitFor("the automatic sign-in", () -> (app().flags & 2) != 0 && current() == app().contactList);
	}

	static GoTalkMobile app() {
		return GoTalkMobile.instance;
	}

	static Displayable current() {
		return app().display.getCurrent();
	}

	/**
	 * Polls every 100 ms for at most 20 s; a null result or a RuntimeException, such as a failed
	 * cast while screens change, counts as false, while a checked exception from the condition
	 * ends the wait at once.
	 */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			Boolean ok;
			try {
				ok = condition.call();
			} catch (RuntimeException e) {
				ok = false;
			}
			if (Boolean.TRUE.equals(ok))
				return;
			Thread.sleep(100);
		}
		// the threads' stacks go to the test's output file, to read what was waiting
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			System.out.println("THREAD " + e.getKey().getName());
			for (StackTraceElement element : e.getValue())
				System.out.println("    " + element);
		}
		// For an alert its text goes into the failure message; any other screen appears through
		// its toString.
		Displayable screen = current();
		throw new AssertionError("timed out waiting for " + what + "; screen is " + (screen instanceof Alert ? "the alert '" + ((Alert) screen).getString() + "'" : screen));
	}

	static void waitForLog(String text) throws Exception {
		waitFor("'" + text + "' in the service log", () -> logged(text));
	}

	static boolean logged(String text) {
		// Reads under the log's own lock; a match is any substring of any line logged so far,
		// including lines from earlier tests in the same JVM.
		synchronized (service.log) {
			for (String line : service.log)
				if (line.contains(text))
					return true;
		}
		return false;
	}

	/** Waits for the alert with this text and dismisses it, as its Done key does. */
	static void alert(String text) throws Exception {
		waitFor("the alert '" + text + "'", () -> current() instanceof Alert && ((Alert) current()).getString().contains(text));
		Alert a = (Alert) current();
		javax.microedition.lcdui.Ui.dismiss(a);
		// Waiting for the screen to change keeps the next step from acting on the alert being
		// dismissed.
		waitFor("the alert gone", () -> current() != a);
	}

	/** A contact comes online: waits for it in the list, and for the notices that follow (announcement, avatar loading) to pass. */
	static void online(SocketUser user, String name) throws Exception {
		user.send("<presence/>");
		waitFor(name + " online", () -> contacts().contains(name + "|Available"));
		// For 1.5 s, any alert that comes up is dismissed, so later steps find the list and not a
		// notice.
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			if (current() instanceof Alert)
				javax.microedition.lcdui.Ui.dismiss((Alert) current());
			Thread.sleep(100);
		}
		home();
	}

	/** Back to the contact list. */
	static void home() throws Exception {
		app().showScreen(1);
		waitFor("the contact list", () -> current() == app().contactList);
	}

	/** A key press through the emulator's event queue, as the device's keypad delivers it. */
	static void press(int key) throws Exception {
		// The key enters as a device key press; callSerially then queues a callback on the
		// display, and awaiting it lets the events queued before it run first. The await's result
		// is not checked, so after 2 s the test goes on regardless.
		org.microemu.MIDletBridge.getMIDletAccess(app()).getDisplayAccess().keyPressed(key);
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		app().display.callSerially(done::countDown);
		done.await(2, java.util.concurrent.TimeUnit.SECONDS);
	}

	/** Chooses a command of the current canvas by its label, with the soft keys and arrows. */
	static void menu(String label) throws Exception {
		// The current screen must be a ScreenCanvas; menu and menuOpen are private fields read by
		// reflection.
		ScreenCanvas screen = (ScreenCanvas) current();
		java.lang.reflect.Field f = ScreenCanvas.class.getDeclaredField("menu");
		f.setAccessible(true);
		MenuForm menu = (MenuForm) f.get(screen);
		// The wait allows for items that are added after the screen shows.
		waitFor("the menu item " + label, () -> {
			if (menu.rightSoftKeyItem != null && menu.rightSoftKeyItem.title.equals(label))
				return true;
			for (int i = 0; i < menu.getChildCount(); i++)
				if (menu.getChild(i).title.equals(label))
					return true;
			return false;
		});
		// A label on the right soft key item is chosen with -7, and a menu holding only this item
		// with -6, without opening the menu.
		if (menu.rightSoftKeyItem != null && menu.rightSoftKeyItem.title.equals(label)) {
			press(-7);
			return;
		}
		if (menu.getChildCount() == 1 && menu.getChild(0).title.equals(label)) {
			press(-6);
			return;
		}
		java.lang.reflect.Field open = ScreenCanvas.class.getDeclaredField("menuOpen");
		open.setAccessible(true);
		// Up to 40 passes: each one presses -6 while the menu is closed, or moves focus one step
		// toward the item, and -7 picks it once focused.
		for (int i = 0; i < 40; i++) {
			if (!Boolean.TRUE.equals(open.get(screen))) {
				press(-6);
				continue;
			}
			// The last matching index is kept; -1 if the label has gone, in which case focus never
			// matches and the passes run out.
			int target = -1;
			for (int j = 0; j < menu.getChildCount(); j++)
				if (menu.getChild(j).title.equals(label))
					target = j;
			if (menu.focusIndex == target) {
				press(-7);
				return;
			}
			// the shorter way round: the menu wraps at both ends
			boolean down = (target - menu.focusIndex + menu.getChildCount()) % menu.getChildCount() <= menu.getChildCount() / 2;
			press(screen.getKeyCode(down ? javax.microedition.lcdui.Canvas.DOWN : javax.microedition.lcdui.Canvas.UP));
		}
		// One more -6 press before failing; the message lists the right soft key title, or '-',
		// then every item.
		press(-6);
		StringBuilder items = new StringBuilder(menu.rightSoftKeyItem == null ? "-" : menu.rightSoftKeyItem.title);
		for (int i = 0; i < menu.getChildCount(); i++)
			items.append(", ").append(menu.getChild(i).title);
		throw new AssertionError("no menu item " + label + " in " + items + " on " + screen);
	}

	static List<String> contacts() {
		// Collects 'name|status' for each list item, such as 'Bob|Available', until getItem throws
		// IndexOutOfBoundsException at the end of the list.
		List<String> names = new ArrayList<>();
		RosterScreen list = app().contactList;
		try {
			for (int i = 0;; i++)
				names.add(((ContactItem) list.getItem(i)).nameField.getText() + "|" + ((ContactItem) list.getItem(i)).statusField.getText());
		} catch (IndexOutOfBoundsException e) {
			return names;
		}
	}

	/** Signs in as alice through Options > Account and the Sign in command. */
	static void signInAlice() throws Exception {
		start();
		// The app is shared across tests, so an existing sign-in is kept.
		if ((app().flags & 2) != 0)
			return;
		// The account goes straight into settings before the Sign in command is chosen.
		app().settings.account = "alice@gmail.com";
		app().settings.password = "wonderland";
		menu("Sign in");
		waitFor("signed in", () -> (app().flags & 2) != 0 && current() == app().contactList);
		// At least two roster entries shows that the roster has arrived, not only the session.
		waitFor("the roster", () -> contacts().size() >= 2);
	}

	/** Moves the contact list's focus to a contact with the arrow keys. */
	static void selectContact(String jid) throws Exception {
		home();
		int down = app().contactList.getKeyCode(javax.microedition.lcdui.Canvas.DOWN);
		int up = app().contactList.getKeyCode(javax.microedition.lcdui.Canvas.UP);
		// At most 5 presses up, stopping at index 0, then at most 10 down until the jid is
		// selected; a contact further down fails the assertion.
		for (int i = 0; i < 5 && app().contactList.getSelectedIndex() > 0; i++)
			press(up);
		for (int i = 0; i < 10 && !jid.equals(app().contactList.getSelectedJid()); i++)
			press(down);
		assertEquals(jid, app().contactList.getSelectedJid());
	}

	/** The widgets of a canvas form (ItemScreen: chat, info and account forms). */
	static unnamed.ItemContainer container(Object screen) throws Exception {
		// The field is private to ItemScreen; a screen of another type makes get throw
		// IllegalArgumentException.
		java.lang.reflect.Field f = unnamed.ItemScreen.class.getDeclaredField("container");
		f.setAccessible(true);
		return (unnamed.ItemContainer) f.get(screen);
	}

	/** The texts of a canvas form's widgets (ItemScreen: chat, info forms). */
	static List<String> texts(Object screen) throws Exception {
		unnamed.ItemContainer c = container(screen);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < c.getChildCount(); i++) {
			Object w = c.getChild(i);
			// Label and wrapped text widgets give their text; any other widget gives its simple
			// class name, such as 'PictureItem'.
			texts.add(w instanceof unnamed.LabelItem ? ((unnamed.LabelItem) w).text
					: w instanceof unnamed.WrappedStringItem ? ((unnamed.WrappedStringItem) w).text : w.getClass().getSimpleName());
		}
		return texts;
	}

	static void signOut() throws Exception {
		start();
		home();
		// Sign out is chosen only when the flag the other helpers wait on for a sign-in is set.
		if ((app().flags & 2) != 0) {
			menu("Sign out");
			waitFor("signed out", () -> (app().flags & 2) == 0);
		}
	}

	/** A second user, signed in over a plain socket, as a few typed lines would do. */
	static final class SocketUser {
		final Socket socket;
		/**
		 * A StringBuffer, because the reader thread appends while the test thread searches it.
		 */
		final StringBuffer received = new StringBuffer();
		/**
		 * Offset in received up to which expect has consumed the text.
		 */
		int seen = 0;

		SocketUser(String user, String password) throws Exception {
			socket = new Socket("127.0.0.1", service.xmppPort());
			Thread reader = new Thread(() -> {
				try {
					InputStream in = socket.getInputStream();
					byte[] buffer = new byte[4096];
					int n;
					// Reads until end of stream; any exception, including one raised by close,
					// just ends the thread.
					while ((n = in.read(buffer)) != -1)
						received.append(new String(buffer, 0, n, "UTF-8"));
				} catch (Exception e) {
				}
			});
			// A daemon thread, so an open socket cannot keep the JVM alive after the tests.
			reader.setDaemon(true);
			reader.start();
			// A jabber:iq:auth login with resource 'sock', then a roster request; the two expects
			// make the constructor return only after the service has answered both.
			send("<stream:stream to=\"gmail.com\" xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\">");
			send("<iq id=\"logon\" type=\"set\"><query xmlns=\"jabber:iq:auth\"><username>" + user + "</username><password>" + password
					+ "</password><resource>sock</resource></query></iq>");
			expect("id=\"logon\"");
			send("<iq type=\"get\" id=\"roster\"><query xmlns=\"jabber:iq:roster\"/></iq>");
			expect("</query></iq>");
		}

		void send(String xml) throws Exception {
			OutputStream out = socket.getOutputStream();
			out.write(xml.getBytes("UTF-8"));
			out.flush();
		}

		/** Waits for text that arrives after what was last expected. */
		String expect(String text) throws Exception {
			// Searching from seen keeps an already consumed reply from matching again: with
			// received 'a<x/>b<x/>' and seen 0, expect("<x/>") returns 'a<x/>' and sets seen to 5,
			// and the next call returns 'b<x/>'.
			waitFor("'" + text + "' at the socket user", () -> received.indexOf(text, seen) != -1);
			int at = received.indexOf(text, seen);
			String upTo = received.substring(seen, at + text.length());
			seen = at + text.length();
			return upTo;
		}

		void close() throws Exception {
			// The stream is ended before the socket closes; the tests then wait for the service's
			// log line of the stream closing.
			send("</stream:stream>");
			socket.close();
		}
	}
}
