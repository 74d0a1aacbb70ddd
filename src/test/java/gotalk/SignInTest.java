/*
 * Checks sign-in twice: a wrong password must show the refusal text and schedule no retry, then
 * alice's real sign-in must list bob with the status he sent earlier, and reach bob and the log.
 */
package gotalk;

import static gotalk.Harness.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import unnamed.XmppSession;

public class SignInTest {
	@Test
	public void signInShowsRosterAndPresenceAndSendsStatus() throws Exception {
		signOut();
		SocketUser bob = new SocketUser("bob", "builder");
		// Bob's away presence goes out before alice signs in, so her list must pick it up at
		// sign-in.
		bob.send("<presence><show>away</show><status>On a roof</status></presence>");
		app().settings.account = "alice@gmail.com";
		app().settings.password = "wrong";
		menu("Sign in");
		waitFor("the refusal", () -> current() instanceof XmppSession && ((StringItem) ((XmppSession) current()).get(1)).getText()
				.equals("Sorry, unable to log in. Please check username and password."));
		waitFor("no second try of a refused log-in", () -> app().loginTimer == null);
		javax.microedition.lcdui.Ui.fire(current(), "Back");
		waitFor("the contact list", () -> current() == app().contactList);
		signInAlice();
		waitFor("bob away", () -> contacts().contains("Bob|On a roof"));
		bob.expect("using GoTalkMobile!");
		waitForLog("settings from alice: ");
		waitForLog("lookup answered by alice");
		bob.close();
	}
}
