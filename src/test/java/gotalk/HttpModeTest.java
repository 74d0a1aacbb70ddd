package gotalk;

import static gotalk.Harness.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ui;

import org.junit.Test;

public class HttpModeTest {
	static void network(int mode) throws Exception {
		home();
		menu("Options");
		waitFor("the options list", () -> current() instanceof List);
		Ui.select((List) current(), 3);
		waitFor("the network form", () -> current() instanceof Form);
		((ChoiceGroup) ((Form) current()).get(0)).setSelectedIndex(mode, true);
		Ui.fire(current(), "Ok");
		waitFor("the options list", () -> current() instanceof List);
		Ui.fire(current(), "Close");
		waitFor("the contact list", () -> current() == app().contactList);
	}

	@Test
	public void httpModeSignsInThroughTheTunnel() throws Exception {
		signOut();
		network(1);
		assertTrue(app().settings.enableProxy);
		try {
			signInAlice();
			waitForLog("tunnel ");
			assertTrue(logged("GET: 200"));
			signOut();
		} finally {
			network(0);
		}
		assertFalse(app().settings.enableProxy);
	}
}
