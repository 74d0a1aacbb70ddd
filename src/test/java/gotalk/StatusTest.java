/*
 * Sets alice's own status through the status form and checks that it reaches bob as presence, is
 * kept in the settings and shows in the contact list title.
 */
package gotalk;

import static gotalk.Harness.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ui;

import org.junit.Test;

public class StatusTest {
	@Test
	public void ownStatusIsSentAsPresenceAndKept() throws Exception {
		signInAlice();
		SocketUser bob = new SocketUser("bob", "builder");
		online(bob, "Bob");
		home();
		menu("Status");
		waitFor("the status form", () -> current() instanceof Form);
		// Item 0 is the show choice, where index 1 sends away in the presence; item 1 is the
		// message text.
		Form form = (Form) current();
		((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
		((TextField) form.get(1)).setString("Out for lunch");
		Ui.fire(form, "Ok");
		bob.expect("<show>away</show><status>Out for lunch</status>");
		assertEquals("Out for lunch", app().settings.statusMessage);
		waitFor("the title", () -> app().contactList.getTitle().endsWith(": Away"));
		bob.close();
	}
}
