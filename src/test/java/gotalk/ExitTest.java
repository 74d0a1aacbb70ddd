package gotalk;

import static gotalk.Harness.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitSavesAndTheNextStartShowsTheRosterAndSignsInByItself() throws Exception {
		signInAlice();
		home();
		// Kept to prove the restart made a new MIDlet instance rather than reusing this one.
		GoTalkMobile old = app();
		menu("Exit");
		waitForLog("xmpp stream closed by alice");
		// the host ends the old MIDlet after destroyApp; a restart before that would be ended in its place
		waitFor("the old MIDlet ended", () -> org.microemu.MIDletBridge.getMIDletContext(old) == null);
		restart();
		assertNotSame(old, app());
		// Bob is in one of the first two rows, whichever order the saved roster comes back in.
		assertTrue(contacts().toString(), contacts().get(0).startsWith("Bob|") || contacts().get(1).startsWith("Bob|"));
		waitFor("the automatic sign-in", () -> (app().flags & 2) != 0);
		assertEquals("alice@gmail.com", app().settings.account);
	}
}
