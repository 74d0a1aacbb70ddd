/*
 * Signs alice out while bob is online, then checks that the stream closes, the title reads
 * offline, bob leaves the list and gets an unavailable presence, and that signing in again brings
 * him back.
 */
package gotalk;

import static gotalk.Harness.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class SignOutTest {
	@Test
	public void signOutClosesTheConnectionAndShowsTheListOffline() throws Exception {
		signInAlice();
		SocketUser bob = new SocketUser("bob", "builder");
		online(bob, "Bob");
		menu("Sign out");
		waitForLog("xmpp stream closed by alice");
		waitFor("the list offline", () -> app().contactList.getTitle().equals("GoTalkMobile\u2122: Offline"));
		assertFalse(contacts().toString(), contacts().contains("Bob|Available"));
		bob.expect("type=\"unavailable\"");
		signInAlice();
		waitFor("bob online again", () -> contacts().contains("Bob|Available"));
		bob.close();
	}
}
