/*
 * Checks, against the test service with alice signed in, that a contact's avatar is stored and
 * shown once and is not asked for again on a mere status change. It also checks that Check mail
 * alerts only when the unread count grows and that the automatic check stays silent.
 */
package gotalk;

import static gotalk.Harness.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

import unnamed.ContactItem;
import unnamed.HashStore;

public class AvatarMailTest {
	/**
	 * Counts the service log lines that contain text, holding the log's lock while scanning.
	 */
	static int logCount(String text) {
		synchronized (service.log) {
			return (int) service.log.stream().filter(l -> l.contains(text)).count();
		}
	}

	@Test
	public void avatarsAreLoadedKeptAndShown() throws Exception {
		signInAlice();
		SocketUser bob = new SocketUser("bob", "builder");
		online(bob, "Bob");
		waitFor("bob's avatar stored", () -> HashStore.load("bob@gmail.com".getBytes()) != null);
		// Bob may be in either of the first two rows, so both are checked.
		waitFor("bob's avatar shown", () -> ((ContactItem) app().contactList.getItem(0)).avatar != null
				|| ((ContactItem) app().contactList.getItem(1)).avatar != null);
		// The vcard count taken before the status change must be the same after it.
		int asked = logCount("vcard of bob asked");
		bob.send("<presence><status>Same photo</status></presence>");
		waitFor("bob's new status", () -> contacts().contains("Bob|Same photo"));
		assertEquals(asked, logCount("vcard of bob asked"));

		selectContact("carol@gmail.com");
		menu("Load avatar");
		alert("The user has no avatar.");
		bob.close();
	}

	@Test
	public void checkMailReportsNewMailOnlyWhenTheCountGrows() throws Exception {
		signInAlice();
		home();
		menu("Check mail");
		alert("You have new mail: 2 unread messages in GMail.");
		assertEquals("1002", app().settings.lastMailThreadId);
		home();
		menu("Check mail");
		alert("You have no new messages in GMail since last check.");
		// Appending a thread line to alice's mail file adds one unread message for the next check.
		Files.write(new File(data, "mail/alice.txt").toPath(), "1003 Lunch?\n".getBytes(), StandardOpenOption.APPEND);
		home();
		menu("Check mail");
		alert("You have new mail: 3 unread messages in GMail.");
		assertEquals("1003", app().settings.lastMailThreadId);
		assertTrue(app().settings.mailCheckTime > 0);

		long synced = app().settings.mailCheckTime;
		app().session.checkMail(false); // the five-minute check
		waitFor("the automatic check answered", () -> app().settings.mailCheckTime != synced);
		// The changed check time shows the check ran, and the sleep leaves time for a notice that
		// must not appear.
		Thread.sleep(300);
		assertFalse("no notice after an automatic check", current() instanceof javax.microedition.lcdui.Alert);
	}
}
