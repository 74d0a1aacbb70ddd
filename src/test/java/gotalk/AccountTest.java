/*
 * Drives the account form through the options screen and checks what Settings stores and loads
 * again, including that a password not to be remembered is stored empty.
 */
package gotalk;

import static gotalk.Harness.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.Ui;

import org.junit.Test;

import unnamed.ItemScreen;
import unnamed.Settings;

public class AccountTest {
	/** Types text into the focused text field of the current form, through its Edit command and editor. */
	static void edit(String text) throws Exception {
		// The form is kept so the wait below can tell the editor has closed back to the same
		// screen.
		ItemScreen form = (ItemScreen) current();
		menu("Edit");
		waitFor("the editor", () -> current() instanceof TextBox);
		((TextBox) current()).setString(text);
		Ui.fire(current(), "Ok");
		waitFor("the form", () -> current() == form);
	}

	@Test
	public void accountIsSavedAndShownAgain() throws Exception {
		start();
		home();
		menu("Options");
		waitFor("the options list", () -> current() instanceof List);
		Ui.select((List) current(), 0);
		waitFor("the account form", () -> current() instanceof ItemScreen);
		edit("carol@gmail.com");
		// DOWN moves focus to the next field, so the second edit goes to the password.
		press(((ItemScreen) current()).getKeyCode(javax.microedition.lcdui.Canvas.DOWN));
		edit("singer");
		menu("Ok");
		waitFor("the options list", () -> current() instanceof List);
		// A fresh Settings reads what was stored, which shows that Ok saved the values.
		Settings saved = new Settings();
		assertEquals("carol@gmail.com", saved.account);
		assertEquals("singer", saved.password);
		app().settings.rememberPassword = false;
		app().settings.saveSettings();
		assertEquals("a password not to be remembered is not stored", "", new Settings().password);
		// Remembering is turned back on and saved again before the form is reopened.
		app().settings.rememberPassword = true;
		app().settings.saveSettings();
		Ui.select((List) current(), 0);
		waitFor("the account form", () -> current() instanceof ItemScreen);
		assertEquals("carol@gmail.com", ((unnamed.TextFieldItem) field(0)).getText());
		menu("Cancel");
		waitFor("the options list", () -> current() instanceof List);
		Ui.fire(current(), "Close");
		waitFor("the contact list", () -> current() == app().contactList);
	}

	/**
	 * Takes the odd-numbered children of the form's container: index 0 maps to child 1 and index 1
	 * to child 3.
	 */
	static unnamed.Widget field(int index) throws Exception {
		return container(current()).getChild(2 * index + 1);
	}
}
