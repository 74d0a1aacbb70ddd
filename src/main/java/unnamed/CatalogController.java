/*
 * Drives a catalog browsing flow: the constructor starts loading the first page and shows a splash
 * with a spinner, and every later step arrives through callbacks. The int field state decides how
 * onLoaded treats a response. IDLE parses the bytes as a catalog page. LOADING matches them to
 * item thumbnails and counts down pendingCount, and the ShopScreen is built once the count reaches
 * zero. Load commands queue a download through a ResourceSaver, whose onResult callback shows a
 * saved screen or an error. Errors go through showAlert, and dismissing an alert while state is
 * ERROR hands control back to the listener given at construction.
 */
package unnamed;

import gotalk.GoTalkMobile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Shows the resource catalog and loads the chosen resources.
 */
public final class CatalogController implements CommandListener, LoadListener {
	
	public Command openCommand;
	public Command loadCommand;
	public Command yesCommand;
	public Command noCommand;
	public Command playCommand;
	public Command stopCommand;
	public CatalogPage catalog;
	public ShopScreen catalogForm;

	/**
	 * Number of thumbnail requests still outstanding. fetchEntryImages resets it and counts it up,
	 * onLoaded counts it down for each matching url, and the page is shown when it drops to zero
	 * or below.
	 */
	public int pendingCount;

	/**
	 * State codes for onLoaded. The state starts at IDLE, so the first response is read as catalog
	 * page data.
	 */
	public int IDLE = 0;

	public int state = IDLE;

	public int LOADING = 1;

	public int DOWNLOADING = 2;

	/**
	 * Set by showLoadError. In this state, dismissing the alert leaves the catalog through
	 * notifyReturn.
	 */
	public int ERROR = -1;


	/**
	 * Exit command given at construction. It is added to the catalog screen and passed back to
	 * returnListener when leaving.
	 */
	private Command returnCommand;

	private CommandListener returnListener;

	private Navigator display;

	/**
	 * Created on the first Load and reused for later downloads. onResult handles only results
	 * whose sender is this object.
	 */
	private ResourceSaver loader = null;
	private ItemScreen confirmForm;
	private Command backCommand;
	/**
	 * File id of the item last chosen for loading, shown in resource error alerts.
	 */
	private String resourceName;

	public CatalogController(String catalogUrl, Command exitCommand,
			CommandListener listener, Navigator display) {
		
		returnCommand = exitCommand;
		returnListener = listener;
		this.display = display;
		// commands
		openCommand = new Command("Open", Command.ITEM, 2);
		loadCommand = new Command("Load", Command.ITEM, 1);
		yesCommand = new Command("Yes", Command.OK, 1);
		noCommand = new Command("No", Command.BACK, 1);
		backCommand = new Command("Back", Command.BACK, 1);
		playCommand = new Command("Play", Command.OK, 20);
		stopCommand = new Command("Stop", Command.STOP, 20);

		// load, then let it know
		loadFromUrl(catalogUrl);

		// show splash screen with spinner
		ItemScreen splash = new ItemScreen(null, Resources
				.getStyle("shop.splash.form"));
		splash.addItem(new WrappedStringItem(
				"Resources catalog for\nExampleChat \u2122\n(BETA)",
				Resources.getStyle("shop.splash.text")));
		splash.setOverlay(new SpinnerItem());
		display.show(splash);
	}

	/**
	 * Compares commands by identity against the fields set in the constructor and the exit
	 * command.
	 */
	public final void commandAction(Command command, Displayable d) {

		if (command == openCommand) {
			// The right slot index picks a link on the current page, and its url is loaded as a
			// new catalog page.
			int slotId = catalogForm.getRightSlot();
			loadFromUrl(catalog.links[slotId].url);
		}

		if (command == loadCommand) {
			// The left slot index picks the item to download.
			final int selectedIdx = catalogForm.getLeftSlot();
			final ShopItem item = catalog.items[selectedIdx]; 
			final String itemId = catalog.items[selectedIdx].fileId;
			final String itemPrice = catalog.items[selectedIdx].price;
			final String title = catalog.items[selectedIdx].title;
			resourceName = itemId;
			// Only prices that read as free after trimming and lowercasing pass. For example, '
			// Free ' becomes 'free' and is accepted, while '$1' or '$0.00' leads to the error
			// alert.
			String price = itemPrice.trim().toLowerCase();
			if (!(
				price.equals("free") || 
				price.equals("$0") || 
				price.equals("$ 0") || 
				price.equals("$0.0")
				)) {
				// Paid items stop here with an alert, and no request is queued.
				showOrderError("This version does not support paid resources."
						+ " Please load new version from our site: "
						+ "http://wap.examplechat.example or http://www.examplechat.example .");
			} else {
				try {
					
					// The spinner covers the catalog while the item downloads. onResult or the
					// catch below clears it.
					catalogForm.setOverlay(new SpinnerItem());
					// Pending requests, such as thumbnails still loading, are cancelled before the
					// item request is queued.
					if (HttpLoader.queueSize() > 0) {
						HttpLoader.cancelAll();
					}
					// Screen size is sent as request headers. For example, a 240x320 form sends
					// X-width '240' and X-height '320'.
					Hashtable headers = new Hashtable();
					headers.put("X-width", catalogForm.getWidth() + "");
					headers.put("X-height", catalogForm.getHeight() + "");
					if (loader == null) {
						loader = new ResourceSaver();
					}
					// The item url is the configured shop url with the file id appended.
					final String itemUrl = GoTalkMobile.instance.settings.shopUrl + itemId;
					// The type, compared case-insensitively, selects the record handed to the
					// saver: 'wp' gives a wallpaper that keeps the thumbnail bytes, 'snd' a sound,
					// and 'sk' a theme. For any other type nothing is registered with the saver,
					// but the request is still queued.
					if (item.type.toLowerCase().equals("wp")) {
						Wallpaper wallpaper = new Wallpaper();
						wallpaper.name = itemId;
						wallpaper.thumbnail = catalog.items[selectedIdx].thumbnailData;
						wallpaper.title = title;
						wallpaper.complete = true;
						loader.addWallpaper(wallpaper, itemUrl, this);
					} else if (item.type.toLowerCase().equals("snd")) {
						SoundRecord soundfile = new SoundRecord();
						soundfile.complete = true;
						soundfile.name = title;
						loader.addSound(soundfile, itemUrl, this);
					} else if (item.type.toLowerCase().equals("sk")) {
						FileData theme = new FileData(title, null, true);
						loader.addTheme(theme, itemUrl, this);
					}
					
					// With DOWNLOADING set, onLoaded ignores responses that reach this controller,
					// because the item bytes are delivered to the saver.
					state = DOWNLOADING;
					HttpLoader.enqueue(itemUrl, headers, "GET", null, 1,
							loader);
				} catch (Throwable t) {
					// On any failure the spinner is removed, the state returns to IDLE and all
					// queued requests are cancelled, leaving the catalog screen usable.
					catalogForm.setOverlay(null);
					state = IDLE;
					HttpLoader.cancelAll();
				}
			}
		}

		// Dismissing an alert leaves the catalog only after a load error. Order and resource
		// alerts return to the catalog screen.
		if (command == returnCommand
				|| (command == Alert.DISMISS_COMMAND && state == ERROR)) {
			notifyReturn();
		}
		// Back, from the saved-resource screens, returns to the catalog with its spinner cleared.
		// If no catalog screen has been built yet, it leaves instead.
		if (command == backCommand) {
			if (catalogForm != null) {
				catalogForm.setOverlay(null);
				display.show(catalogForm);
			} else {
				notifyReturn();
			}
		}
	}

	

	/**
	 * Passes the exit command to the outer listener with a null displayable.
	 */
	private void notifyReturn() {
		returnListener.commandAction(returnCommand, null);
	}

	/**
	 * Loads catalog page from an http:// or jar:// url.
	 */
	private void loadFromUrl(String url) {
		// Resetting to IDLE first means the response to this request is parsed as a page, even if
		// thumbnails for the previous page were still loading.
		state = IDLE;

		if (catalogForm != null) {
			catalogForm.setOverlay(new SpinnerItem());
		}
		if (url.startsWith("http://")) {
			// load
			HttpLoader.cancelAll();
			HttpLoader.enqueue(url, null, "GET", null, 2, this);
		} else if (url.startsWith("jar://")) {
			// load from jar
			InputStream in;
			if ((in = getClass().getResourceAsStream(url.substring(5))) != null) {
				parseCatalog(new InputStreamReader(in), 0);
				return;
			} else {
				// A missing resource is reported through onLoaded with status -9. With state IDLE,
				// any nonzero status shows the load error.
				onLoaded(null, null, url, -9);
			}
		}
	}
	

	/**
	 * Sets
	 * catalog page.
	 */
	public final void setCatalog(CatalogPage b) {

		// A page counts as valid when it has items or links. A null page, or one with neither,
		// shows the load error.
		if (b != null && (b.items != null || b.links != null)) {
			this.catalog = b;
			fetchEntryImages(b);

			// While thumbnails are pending and an earlier catalog screen exists, the spinner
			// covers it until they finish.
			if (catalogForm != null && pendingCount > 0) {
				catalogForm.setOverlay(new SpinnerItem());
			}
		} else {
			showLoadError();
		}
	}

	private void showLoadError() {
		// ERROR makes the alert's dismissal lead back to the outer listener.
		state = ERROR;
		showAlert(new Alert("Sorry...",
				"Sorry, cannot load catalog page. Press OK.", null,
				AlertType.INFO));
	}

	private void showAlert(Alert alert) {
		// With a catalog screen, the alert returns to it. Before any page has been shown, the
		// alert is shown alone with this controller as its listener, so its dismiss command
		// reaches commandAction.
		if (catalogForm != null) {
			alert.setTimeout(Alert.FOREVER);
			catalogForm.setOverlay(null);
			display.showAlert(alert, catalogForm);
		} else {
			alert.setTimeout(Alert.FOREVER);
			alert.setCommandListener(this);
			display.show(alert);
		}
	}

	/**
	 * Starts loading catalog page images; each is set into catalog.rules[i]
	 * when loaded.
	 */
	private void fetchEntryImages(CatalogPage page) {
		// Every item's thumbnail is requested at once and counted. A page with only links is shown
		// immediately.
		pendingCount = 0;
		if (page.items != null && page.items.length > 0) {
			state = LOADING;
			for (int i = 0; i < page.items.length; i++) {
				HttpLoader.enqueue(page.items[i].thumbnailUrl, null,
						"GET", null, 2, this);
				pendingCount++;
			}
		}

		// Failing to build the screen, for example with OutOfMemoryError, becomes the load error
		// alert.
		if (pendingCount == 0) {
			try {
				showCatalogPage();
			} catch (Throwable error) {
				showLoadError();
				return;
			}
		}
	}

	public final void onOrderResult(String result, String error) {
		// A null result means the order failed and error holds the message.
		if (result == null) {
			showOrderError(error);
		} else {
			showConfirmation();
		}
	}

	private void showConfirmation() {
		// The confirmation screen is built once and reused with its Yes and No commands.
		if (confirmForm == null) {
			confirmForm = new ItemScreen("Confirmation");
			confirmForm.addCommand(yesCommand);
			confirmForm.addCommand(noCommand);
		}
		confirmForm.setCommandListener(this);
		StringBuffer info = new StringBuffer();
		info.append("You are welcome to buy the loaded resource via PayPal!");
		confirmForm.setText(info.toString());
		display.show(confirmForm);
	}

	private void showOrderError(String error) {
		showAlert(new Alert("Sorry", "Cannot place an order, "
						+ "error occured. Message: " + error + ".", null,
						AlertType.INFO));
	}

	private void showResourceError(String error) {
		showAlert(new Alert("Sorry",
				"Cannot load or store resource (id=" + error
						+ "). If repeats, please send us feedback.", null,
				AlertType.INFO));
	}

	public final void onLoaded(byte[] data, Hashtable headers,
			String url, int status) {
		
		// Status 0 means success. IDLE treats the response as page data, LOADING as a thumbnail,
		// and any other state ignores it.
		if (state == IDLE) {
			if (status != 0 || data == null) {
				showLoadError();
			} else {
				parseCatalog(new InputStreamReader(new ByteArrayInputStream(
						data)), status);
			}

		} else if (state == LOADING) {
			// The response is matched by url against every item still without an image. A failed
			// or undecodable image still counts down, but that item stays without an image.
			for (int i = 0; i < catalog.items.length; i++) {
				if (!catalog.items[i].hasImage()) {
					if (url.equals(catalog.items[i].thumbnailUrl)) {
						pendingCount--;
						if (status == 0) {
							try {
								Image image = Image.createImage(data, 0,
										data.length);
								if (image != null) {
									catalog.items[i].setImage(image);
									// The raw bytes are kept so a later wallpaper download can
									// reuse them as its thumbnail.
									catalog.items[i].thumbnailData = data;
								}
							} catch (Throwable t) {
							}
						}
					}
				}
			}
			// For example, a page with three items takes pendingCount from 3 to 0 over three
			// responses, and then the screen is shown.
			if (pendingCount <= 0) {
				if (catalogForm != null) {
					catalogForm.setOverlay(null);
				}
				showCatalogPage();
			}
		}
	}

	private void showCatalogPage() throws OutOfMemoryError {
		// A new screen is built on each call, with Load on the left soft key, Open on the right,
		// and the exit command.
		catalogForm = new ShopScreen();
		catalogForm.setLeftCommand(loadCommand);
		catalogForm.setRightCommand(openCommand);
		catalogForm.addCommand(returnCommand);
		catalogForm.setCommandListener(this);
		catalogForm.setPage(catalog);
		display.show(catalogForm);
	}

	private void parseCatalog(InputStreamReader r, int status) {
		// Needs a reader and status 0. The parser reports to this controller, and any parse
		// failure shows the load error through setCatalog(null).
		if (r != null && status == 0) {
			ShopPageParser parser = new ShopPageParser();
			parser.listener = this;
			try {
				XmlParser.parse(parser, r);
			} catch (Throwable t) {
				setCatalog((CatalogPage) null);
			}
		} else {
			setCatalog((CatalogPage) null);
		}
	}

	public final void onResult(Object sender, Object value) {
		// Only saver results are handled. The spinner is cleared, the state goes back to IDLE, and
		// a complete record shows its saved screen. A null value or any exception shows the
		// resource error, and an incomplete record leaves the catalog as it is.
		if (sender == loader) {
			try {
				catalogForm.setOverlay(null);
				state = IDLE;
				if (value != null) {
					if (value instanceof Wallpaper) {
						// wallpaper is loaded
						Wallpaper wallpaper = ((Wallpaper) value);
						if (wallpaper.complete) {
							showWallpaperSaved(wallpaper);
							return;
						}
					} else if (value instanceof SoundRecord) {
						SoundRecord sound = ((SoundRecord) value);
						if (sound.complete) {
							showSoundSaved(sound);
							return;
						}
					} else if (value instanceof FileData) {
						FileData theme = ((FileData) value);
						if (theme.complete) {
							showThemeSaved(theme);
							return;
						}
					}
				} else {
					showResourceError(resourceName);
				}
			} catch (Throwable t) {
				showResourceError(resourceName);
			}
		}
	}

	private void showThemeSaved(FileData theme) {
		BoxStyle style = Resources.getStyle("resource-loaded");
		ItemScreen infoForm = new ItemScreen("Theme is saved!", style);
		infoForm.addCommand(backCommand);
		infoForm.addItem(new WrappedStringItem("Theme '" + theme.name
				+ "' is saved. \nEnable new theme using Options > "
				+ "Appearance > Themes.", Resources
				.getStyle("resource-loaded-text")));
		infoForm.setCommandListener(this);
		display.show(infoForm);
	}

	private void showSoundSaved(SoundRecord sound) {
		BoxStyle style = Resources.getStyle("resource-loaded");
		ItemScreen infoForm = new ItemScreen("Sound is loaded!", style);
		infoForm.addCommand(backCommand);
		infoForm.addItem(new WrappedStringItem("Sound '"
						+ sound.name
						+ "' is saved to Options->Notifications. "
						+ "\nTip: choose and test sound using"
						+ " Play command in Options>Notifications.",
				Resources.getStyle("resource-loaded-text")));
		infoForm.setCommandListener(this);
		display.show(infoForm);
	}

	private void showWallpaperSaved(Wallpaper wallpaper) {
		BoxStyle style = Resources.getStyle("resource-loaded");
		// The downloaded image becomes the preview background. A decode failure throws out of this
		// method into onResult's catch, which shows the resource error.
		style.background = new AlignedImage(Image.createImage(
				wallpaper.imageData, 0, wallpaper.imageData.length),
				9, 0xaaaaaa);
		ItemScreen infoForm = new ItemScreen("Wallpaper is loaded!", style);
		infoForm.addCommand(backCommand);
		infoForm.addItem(new WrappedStringItem("Wallpaper preview."
						+ " You may now choose it from the list in Options->"
						+ "Appearance.", Resources
						.getStyle("resource-loaded-text")));
		infoForm.setCommandListener(this);
		display.show(infoForm);
	}

}
