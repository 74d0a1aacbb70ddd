/*
 * Switches the app's network setting to HTTP, signs in through the service's tunnel and switches
 * back, and checks that a tunnel URL can be added at an index past a two-entry server list.
 */
package gotalk;

import static gotalk.Harness.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ui;

import org.junit.Test;

public class HttpModeTest {
	/**
	 * Options entry 3 opens the network form; the mode goes into its first choice group, and Ok
	 * then Close lead back to the contact list.
	 */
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
		assertTrue(app().settings.httpMode);
		try {
			signInAlice();
			waitForLog("tunnel ");
			assertTrue(logged("GET: 200"));
			signOut();
		} finally {
			network(0);
		}
		assertFalse(app().settings.httpMode);
	}

	@Test
	public void aTunnelUrlIsTakenAtAnIndexPastTheServerList() throws Exception {
		start();
		unnamed.Settings servers = new unnamed.Settings();
		servers.addServer("127.0.0.1:1", 0);
		servers.addServer("127.0.0.1:2", 0);
		// Index 9 lies past the two servers added; the URL must still end up in httpServerUrls.
		servers.addHttpServer("http://127.0.0.1:3/httptunnel", 9);
		assertTrue(servers.httpServerUrls.contains("http://127.0.0.1:3/httptunnel"));
	}
}
