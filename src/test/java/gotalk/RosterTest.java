/*
 * Checks the roster's reaction to carol's presence: she moves above bob with her status text, her
 * dnd status takes the list's icon at index 3, bob is hidden and shown again by the offline
 * filter, and closing her socket leaves her with presence 0.
 */
package gotalk;

import static gotalk.Harness.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class RosterTest {
	@Test
	public void presenceChangesIconStatusAndPlaceAndOfflineContactsCanBeHidden() throws Exception {
		signInAlice();
		home();
		assertTrue(contacts().toString(), contacts().get(0).startsWith("Bob|") && contacts().get(1).startsWith("Carol|"));
		SocketUser carol = new SocketUser("carol", "singer");
		carol.send("<presence><status>Singing</status></presence>");
		// Before her presence bob is first; coming online must move carol above him.
		waitFor("carol online, first", () -> contacts().get(0).equals("Carol|Singing"));
		alert("Carol is online now.");
		carol.send("<presence><show>dnd</show><status>Busy singing</status></presence>");
		waitFor("carol busy", () -> contacts().get(0).equals("Carol|Busy singing"));
		assertNotNull("an updated contact stays in its list", app().contactList.getItem(0).parent);
		// The item's icon must be the very object at index 3 of the list's status icons.
		assertSame(app().contactList.statusIcons[3], ((unnamed.ContactItem) app().contactList.getItem(0)).statusIcon);
		menu("Hide offline");
		waitFor("bob hidden", () -> contacts().size() == 1);
		menu("Show offline");
		waitFor("bob shown", () -> contacts().size() == 2);
		carol.close();
		waitFor("carol offline", () -> app().contactList.getPresence("carol@gmail.com") == 0);
	}
}
