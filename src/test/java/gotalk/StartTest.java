/*
 * Starts the app and walks its menus: the contact list comes first, Options opens a list whose
 * first entry opens the account form, and Cancel then Close lead back.
 */
package gotalk;

import static gotalk.Harness.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;
import org.junit.Test;

import unnamed.ItemScreen;

public class StartTest {
	@Test
	public void startShowsTheContactListWithItsMenuAndTheOptions() throws Exception {
		start();
		assertSame(app().contactList, current());
		assertTrue(app().contactList.getTitle().startsWith("GoTalkMobile\u2122: "));
		menu("Options");
		waitFor("the options list", () -> current() instanceof List);
		// Ui.select marks entry 0 and fires the list's select command, as a key press would.
		javax.microedition.lcdui.Ui.select((List) current(), 0);
		waitFor("the account form", () -> current() instanceof ItemScreen);
		assertEquals("Account settings", ((ItemScreen) current()).getTitle());
		menu("Cancel");
		waitFor("the options list", () -> current() instanceof List);
		javax.microedition.lcdui.Ui.fire(current(), "Close");
		waitFor("the contact list", () -> current() == app().contactList);
	}
}
