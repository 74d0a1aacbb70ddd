/*
 * Exercises downloadable resources: the catalog test loads a free wallpaper, sound and theme and
 * refuses a paid item, the appearance test applies the wallpaper and theme and turns message times
 * off, and the notification test picks the downloaded sound, checks that it plays, and that after
 * a further change a message starts no new player. The tests run in name order because the later
 * ones read the entries the catalog test stored. options opens a settings form, and load takes one
 * catalog item and returns to its page.
 */
package gotalk;

import static gotalk.Harness.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ui;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.AlignedImage;
import unnamed.ItemScreen;
import unnamed.ListStore;
import unnamed.Resources;
import unnamed.ShopScreen;

/** The catalog first: the appearance and notification options then use what it loaded. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResourcesTest {
	/** Opens an options form and waits until all its items are there. */
	static Form options(int index, String title, int items) throws Exception {
		home();
		menu("Options");
		waitFor("the options list", () -> current() instanceof List);
		Ui.select((List) current(), index);
		// The size check allows for items added after the form appears; the appearance form, for
		// one, is expected with 5 items.
		waitFor(title, () -> current() instanceof Form && ((Form) current()).getTitle().equals(title) && ((Form) current()).size() == items);
		return (Form) current();
	}

	static void load(String title) throws Exception {
		// Each Load must bring up an ItemScreen with the given title; Back returns to the same
		// page object, and RIGHT is pressed before the next load.
		ShopScreen shop = (ShopScreen) current();
		menu("Load");
		waitFor(title, () -> current() instanceof ItemScreen && title.equals(((ItemScreen) current()).getTitle()));
		menu("Back");
		waitFor("the catalog page", () -> current() == shop);
		press(shop.getKeyCode(javax.microedition.lcdui.Canvas.RIGHT));
	}

	@Test
	public void t1CatalogLoadsFreeItemsRefusesPaidOnesAndFollowsLinks() throws Exception {
		start();
		Ui.fire(options(2, "Appearance settings", 5), "Catalog...");
		// The page counts as ready once its left selection is 0.
		waitFor("the catalog page", () -> current() instanceof ShopScreen && ((ShopScreen) current()).view.getLeftSelection() == 0);
		load("Wallpaper is loaded!");
		load("Sound is loaded!");
		load("Theme is saved!");
		// Lists 1 and 2 now hold exactly the loaded wallpaper name and sound name.
		assertArrayEquals(new String[] { "Blue sky" }, ListStore.getEntries(1));
		assertArrayEquals(new String[] { "Ding" }, ListStore.getEntries(2));
		menu("Load");
		// The next item is paid: the alert comes, and the service log shows the free image fetched
		// but no request for the paid one.
		alert("This version does not support paid resources.");
		assertTrue(logged("GET /shop/load/sky.jpg: 200") && !logged("GET /shop/load/gold.jpg"));

		ShopScreen shop = (ShopScreen) current();
		// Down then Open leads to a linked page; on it two Downs reach a link whose page fails to
		// load, ending in an alert.
		press(shop.getKeyCode(javax.microedition.lcdui.Canvas.DOWN));
		menu("Open");
		waitFor("the second page", () -> current() instanceof ShopScreen && current() != shop);
		ShopScreen more = (ShopScreen) current();
		press(more.getKeyCode(javax.microedition.lcdui.Canvas.DOWN));
		press(more.getKeyCode(javax.microedition.lcdui.Canvas.DOWN));
		menu("Open");
		alert("Sorry, cannot load catalog page.");
		menu("Close");
		waitFor("the appearance form", () -> current() instanceof Form);
	}

	@Test
	public void t2AppearanceSetsWallpaperPrintTimeAndTheme() throws Exception {
		start();
		Form form = options(2, "Appearance settings", 5);
		ChoiceGroup wallpapers = (ChoiceGroup) form.get(2);
		// The wallpaper loaded in t1 sits at index 1.
		assertEquals("Blue sky", wallpapers.getString(1));
		wallpapers.setSelectedIndex(1, true);
		((ChoiceGroup) form.get(1)).setSelectedIndex(0, false);
		ChoiceGroup themes = (ChoiceGroup) form.get(4);
		assertEquals("Green", themes.getString(1));
		themes.setSelectedIndex(1, true);
		// The old background is kept to check that Ok replaces it with a new AlignedImage.
		Object before = Resources.getStyle("contact-list").background;
		Ui.fire(form, "Ok");
		waitFor("the restart notice", () -> current() instanceof Form && ((Form) current()).getTitle().equals("Information"));
		assertNotSame(before, Resources.getStyle("contact-list").background);
		assertTrue(Resources.getStyle("contact-list").background instanceof AlignedImage);
		assertFalse(app().settings.printTime);
		// A message header from getMessageWidgets must end in ':' and hold no '(', so no time is
		// printed.
		String header = ((unnamed.LabelItem) app().getMessageWidgets(new unnamed.Message("bob@gmail.com"))[0]).text;
		assertTrue(header, header.endsWith(":") && header.indexOf('(') == -1);
		Ui.fire(current(), "Ok");
		waitFor("the options list", () -> current() instanceof List);
		Ui.fire(current(), "Close");
		waitFor("the contact list", () -> current() == app().contactList);
		// The theme's strings take effect only after a restart: 'Menu' before it, 'Options' after.
		assertEquals("Menu", Resources.getString("menu.menu"));
		restart();
		assertEquals("Options", Resources.getString("menu.menu"));
	}

	@Test
	public void t3NotificationSoundsPlayAndAreObeyed() throws Exception {
		signInAlice();
		app().settings.soundType = 6; // a downloaded sound no longer in the store
		Form form = options(1, "Notifications settings", 4);
		ChoiceGroup types = (ChoiceGroup) form.get(1);
		// The downloaded 'Ding' is at index 5 of the sound types; choosing it must replace the
		// stale value 6.
		assertEquals("Ding", types.getString(5));
		types.setSelectedIndex(5, true);
		Ui.fire(form, "Play");
		java.lang.reflect.Field f = GoTalkMobile.class.getDeclaredField("soundPlayer");
		f.setAccessible(true);
		waitFor("the sound playing", () -> ((unnamed.SoundPlayer) f.get(app())).player.getState() == Player.STARTED);
		Ui.fire(form, "Stop playing");
		((ChoiceGroup) form.get(0)).setSelectedIndex(1, false);
		((javax.microedition.lcdui.Gauge) form.get(3)).setValue(40);
		Ui.fire(form, "Ok");
		waitFor("the options list", () -> current() instanceof List);
		assertEquals(5, app().settings.soundType);
		assertEquals(40, app().settings.soundVolume);
		assertFalse(app().settings.notifyByVibration);
		Ui.fire(current(), "Close");
		waitFor("the contact list", () -> current() == app().contactList);

		SocketUser bob = new SocketUser("bob", "builder");
		bob.send("<message type=\"chat\" to=\"alice@gmail.com\"><body>Ring</body></message>");
		// The player from before the message is kept so that only a different, started player in
		// the field counts as the message's sound.
		Object tried = f.get(app());
		waitFor("the message sound", () -> f.get(app()) != tried && ((unnamed.SoundPlayer) f.get(app())).player.getState() == Player.STARTED);
		Object played = f.get(app());

		form = options(1, "Notifications settings", 4);
		assertEquals(5, ((ChoiceGroup) form.get(1)).getSelectedIndex());
		((ChoiceGroup) form.get(0)).setSelectedIndex(0, false);
		Ui.fire(form, "Ok");
		waitFor("the options list", () -> current() instanceof List);
		Ui.fire(current(), "Close");
		waitFor("the contact list", () -> current() == app().contactList);
		bob.send("<message type=\"chat\" to=\"alice@gmail.com\"><body>Quiet</body></message>");
		// current() is not checked to be a chat here: texts throws until it is an ItemScreen, and
		// waitFor counts that as false.
		waitFor("the quiet message", () -> texts(app().display.getCurrent()).contains("Quiet"));
		assertSame(played, f.get(app()));
		bob.close();
	}
}
