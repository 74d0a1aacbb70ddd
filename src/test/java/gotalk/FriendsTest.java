/*
 * Walks a contact through the roster: dave's friend request refused, then accepted, a rename, a
 * removal checked against the stored roster records, and a re-add that sends a subscribe and gets
 * one back. The records helper counts the records of the roster store, so each count is only
 * meaningful right after saveRoster.
 */
package gotalk;

import static gotalk.Harness.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ui;

import org.junit.Test;

public class FriendsTest {
	/**
	 * Opening with false does not create the store, so this throws if no roster was ever saved;
	 * the finally closes the store even when counting fails.
	 */
	static int records() throws Exception {
		javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("roster", false);
		try {
			return store.getNumRecords();
		} finally {
			store.closeRecordStore();
		}
	}

	@Test
	public void friendRequestsAndAddRenameRemoveFollowTheRosters() throws Exception {
		signInAlice();
		SocketUser dave = new SocketUser("dave", "detective");
		dave.send("<presence to=\"alice@gmail.com\" type=\"subscribe\"/>");
		waitFor("the question", () -> current() instanceof Form && ((Form) current()).getTitle().equals("Friend request"));
		assertEquals("dave@gmail.com wants to add you as a friend. Add as a friend?", ((javax.microedition.lcdui.StringItem) ((Form) current()).get(0)).getText());
		Form refused = (Form) current();
		// Answering No must send an unsubscribed presence back to dave.
		Ui.fire(refused, "No");
		dave.expect("type=\"unsubscribed\"");

		dave.send("<presence to=\"alice@gmail.com\" type=\"subscribe\"/>");
		// the new question, not the answered one still on screen
		waitFor("the question", () -> current() instanceof Form && current() != refused && ((Form) current()).getTitle().equals("Friend request"));
		Ui.fire(current(), "Yes");
		dave.expect("type=\"subscribed\"");
		waitFor("dave in the list", () -> app().contactList.indexOfContact("dave@gmail.com") != -1);

		selectContact("dave@gmail.com");
		menu("Rename");
		waitFor("the name editor", () -> current() instanceof TextBox);
		((TextBox) current()).setString("Detective Dave");
		Ui.fire(current(), "Ok");
		waitFor("the new name", () -> "Detective Dave".equals(app().contactList.getNickname("dave@gmail.com")));

		// Saving just before each count makes both reflect the roster list itself, not earlier
		// unsaved changes; the removal must leave exactly one record fewer.
		app().contactList.saveRoster();
		int saved = records();
		selectContact("dave@gmail.com");
		menu("Remove contact");
		waitFor("dave removed", () -> app().contactList.indexOfContact("dave@gmail.com") == -1);
		app().contactList.saveRoster();
		assertEquals("the removed contact's record is gone", saved - 1, records());

		home();
		menu("Add contact");
		waitFor("the add form", () -> current() instanceof Form);
		((TextField) ((Form) current()).get(0)).setString("dave@gmail.com");
		((TextField) ((Form) current()).get(1)).setString("Dave");
		Ui.fire(current(), "Ok");
		// Adding sends a subscribe from alice, and the nickname typed in the second field is kept
		// for the new contact.
		dave.expect("from=\"alice@gmail.com\" type=\"subscribe\"");
		waitFor("dave added", () -> "Dave".equals(app().contactList.getNickname("dave@gmail.com")));
		dave.send("<presence to=\"alice@gmail.com\" type=\"subscribed\"/>");
		waitForLog("presence subscribed from dave to alice@gmail.com");
		dave.close();
		// dave's leaving refreshes every contact of the list: the next test presses keys once that is done
		waitForLog("xmpp stream closed by dave");
		// A fixed pause follows the log line because nothing is polled for the refresh to end.
		Thread.sleep(1000);
	}
}
