/*
 * Runs a settings dialog on the MIDP LCDUI. An options list leads to account, notification,
 * appearance and network screens. The state field records which screen is up: setState stores it,
 * and showCurrentScreen builds and shows that screen. Both commandAction methods switch on the
 * same field, so each command is read in the context of the screen that was last built. Saved
 * values go into the shared Settings object through saveSettings, and control then goes back to
 * the list. A theme change that needs a restart leaves text in pendingMessage, which the SUCCESS
 * state shows once.
 */
package unnamed;

import gotalk.GoTalkMobile;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class SettingsScreen implements CommandListener, ItemCommandListener {
    /**
     * Taken from the application instance in the constructor; every screen in this class is shown
     * through it, so that instance must exist before a SettingsScreen is created.
     */
    private Navigator display;
    // Options list
    public List optionsList;
    private Command closeCommand;
    private Command okCommand;
    private Command cancelCommand;
    // Account form
    private TextFieldItem accountInput;
    private TextFieldItem passwordInput;
    // Notifications form
    private Gauge volumeGauge;
    private ChoiceGroup notificationsGroup;
    /**
     * The first five entries are built-in sounds and any later ones are stored sound names, so its
     * selected index, saved as soundType, counts built-in and stored entries together.
     */
    public ChoiceGroup soundTypeGroup;
    // Connection mode form
    private ChoiceGroup networkGroup;
    // Appearance form
    public ChoiceGroup wallpaperGroup;
    public ChoiceGroup avatarsGroup;
    private ChoiceGroup printTimeGroup;
    public StringItem moreThemesItem;
    /**
     * The theme index selected when the appearance form was built; at Ok it is compared with the
     * new selection to decide whether a restart message is needed.
     */
    private int themeIndex;
    public ChoiceGroup themeGroup;
    // Sounds catalog
    private CatalogController catalogScreen;
    private Command catalogCloseCommand;
    // Application settings
    public Settings app;
    // General stuff
    public int state;
    // Screen states
    private static final int OPTIONS_LIST = 0;
    private static final int ACCOUNT_INPUT = 1;
    private static final int APPEARANCE = 2;
    private static final int NOTIFICATIONS = 3;
    private static final int NETWORK = 4;
    /**
     * The catalog states do the same thing on entry and differ only in where commandAction
     * returns: CATALOG to the appearance screen, CATALOG_MENU to the notifications screen.
     */
    private static final int CATALOG = 6;
    private static final int CATALOG_MENU = 7;
    /**
     * Shows pendingMessage once, or falls straight back to the options list when there is nothing
     * to say.
     */
    private static final int SUCCESS = 8;

    /**
     * Set only by the appearance screen's Ok when the theme choice needs a restart; showInfo
     * clears it after showing it, so each message appears once.
     */
    public String pendingMessage;

    private Command playCommand;
    private Command stopCommand;
    private Form appearanceForm;
    private Command catalogCommand;
    private Command catalogMenuCommand;

    /**
     * Each command is created once and reused on every form, because commandAction tells them
     * apart by reference with ==, never by label. The two "Catalog..." commands are separate
     * objects: catalogCommand is checked only in APPEARANCE and catalogMenuCommand only in
     * NOTIFICATIONS.
     */
    public SettingsScreen(Settings app) {
        this.state = 0;
        this.pendingMessage = null;
        this.app = app;

        this.display = GoTalkMobile.instance.display;

        // Create commands
        okCommand = new Command("Ok", Command.SCREEN, 1);
        closeCommand = new Command("Close", Command.SCREEN, 10);
        cancelCommand = new Command("Cancel", Command.BACK, 10);
        playCommand = new Command("Play", Command.ITEM, 1);
        stopCommand = new Command("Stop playing", Command.STOP, 2);
        catalogCloseCommand = new Command("Close", Command.BACK, 2);
        catalogCommand = new Command("Catalog...", Command.SCREEN, 4);
        catalogMenuCommand = new Command("Catalog...", Command.SCREEN, 1);

    }

    public final void setState(int state) {
        this.state = state;

        // If building a screen throws anything, the dialog falls back to the options list rather
        // than leaving the display on a half-built form.
        try {
            showCurrentScreen();
        } catch (Throwable e) {
            this.setState(OPTIONS_LIST);
            showCurrentScreen();
        }
    }

    private void showCurrentScreen() {
        switch (state) {
            case APPEARANCE:
                showAppearanceSettings();
                break;
            case ACCOUNT_INPUT:
                showAccountSettings();
                break;
            case NOTIFICATIONS:
                showNotificationSettings();
                break;
            case NETWORK:
                showNetworkSettings();
                break;
            // Only makes sure a catalog controller exists; nothing in this case shows a form
            // itself.
            case CATALOG:
                // Prepare catalog
                this.ensureCatalog();
                break;
            case CATALOG_MENU:
                this.ensureCatalog();
                break;
            case OPTIONS_LIST:
                this.showOptionsList();
                break;
            case SUCCESS:
                // A message made only of whitespace counts as none, and the dialog goes straight
                // to the list.
                if (this.pendingMessage != null && this.pendingMessage.trim()
                        .length() > 0) {
                    this.showInfo(this.pendingMessage);
                } else {
                    this.setState(OPTIONS_LIST);
                }

                return;
        }
    }

    /**
     * The Ok command on this form reaches commandAction while the state is still SUCCESS, which
     * returns to the options list.
     */
    private void showInfo(String message) {
        Form form = new Form("Information");
        form.append(message);
        form.addCommand(this.okCommand);
        form.setCommandListener(this);
        this.display.show(form);
        this.pendingMessage = null;
    }

    private void showNotificationSettings() {
        Form form = new Form("Notifications settings");
        // Create the notifications choice group
        this.notificationsGroup = new ChoiceGroup("Notifications:",
                2);
        this.notificationsGroup.append("Sound",
                null);
        this.notificationsGroup.append("Vibration",
                null);
        this.notificationsGroup.append("Show when friends become online",
                null);
        this.notificationsGroup.setSelectedIndex(0,
                this.app.notifyBySound);
        this.notificationsGroup.setSelectedIndex(1,
                this.app.notifyByVibration);
        this.notificationsGroup.setSelectedIndex(2,
                this.app.showOnlineNotice);
        form.append(this.notificationsGroup);
        // Create the sound type choice group
        this.soundTypeGroup = new ChoiceGroup("Sound type",
                                              4);
        this.soundTypeGroup.append("Default GTM sound (beep)",
                null);
        this.soundTypeGroup.append("Your phone \"Info\" sound",
                null);
        this.soundTypeGroup.append("Your phone \"Alarm\" sound",
                null);
        this.soundTypeGroup.append("Your phone \"Warning\" sound",
                null);
        this.soundTypeGroup.append("Your phone \"Error\" sound",
                null);

        // Check for downloaded sounds
        String[] sounds = ListStore.getEntries(2);

        if (sounds.length > 0) {
            for (int i = 0; i < sounds.length; i++) {
                this.soundTypeGroup.append(sounds[i],
                                           null);
            }
        }

        // A saved index past the current end falls back to the first built-in sound. For example,
        // soundType 6 with five built-in entries and one stored sound (indices 0–5) selects entry
        // 0.
        int soundIndex = this.app.soundType;
        if (soundIndex >= this.soundTypeGroup.size()) {
            soundIndex = 0;
        }
        this.soundTypeGroup.setSelectedIndex(soundIndex,
                                             true);
        // Sound play command
        form.addCommand(this.playCommand);
        form.addCommand(this.stopCommand);
        form.append(this.soundTypeGroup);
        form.append("Choose \"Catalog\" from menu to download more sounds!");
        // Catalog command
        form.addCommand(this.catalogMenuCommand);
        // Create volume gauge item
        this.volumeGauge = new Gauge("Volume", true, 100,
                                     this.app.soundVolume);
        form.append(this.volumeGauge);
        // Display the form with the notifications settings
        form.addCommand(this.okCommand);
        form.addCommand(this.cancelCommand);
        form.setCommandListener(this);
        this.display.show(form);
    }

    /**
     * Reads catalogUrl from the application settings at the moment the controller is created, so a
     * URL change takes effect from the next catalog visit.
     */
    private void ensureCatalog() {
        if (this.catalogScreen == null) {
            this.catalogScreen = new CatalogController(GoTalkMobile.instance.settings.catalogUrl,
                    this.catalogCloseCommand,
                    this, this.display);
        }
    }

    /**
     * The form is shown first and then filled. The choice groups are rebuilt from Settings on each
     * visit because clearAppearanceForm drops the cached ones.
     */
    private void showAppearanceSettings() {
        if (this.appearanceForm != null) {
            this.clearAppearanceForm();
        }
        Form form = new Form("Appearance settings");
        this.appearanceForm = form;
        this.display.show(form);
        // Create avatars settings choice group
        if (this.avatarsGroup == null) {
            this.avatarsGroup = new ChoiceGroup(null, 2);
            this.avatarsGroup.append("Load avatars", null);
            this.avatarsGroup.setSelectedFlags(new boolean[] {
                                                   this.app.loadAvatars
                                               });
        }
        form.append(this.avatarsGroup);

        // Create print time settings choice group
        if (this.printTimeGroup == null) {
            this.printTimeGroup = new ChoiceGroup(null, 2);
            this.printTimeGroup.append("Print time in chat", null);
            this.printTimeGroup.setSelectedFlags(new boolean[] {
                                                     this.app.printTime
                                                 });
        }
        form.append(this.printTimeGroup);

        // Create wallpapers choice group
        this.wallpaperGroup = new ChoiceGroup("Wallpapers:", 1);
        byte[] data = null;
        Image image = null;

        // Read default wallpaper
        if ((data = Wallpaper.readDefaultThumbnail()) != null) {
            try {
                image = Image.createImage(data, 0, data.length);
                this.wallpaperGroup.append("Default", image);
                this.wallpaperGroup.setSelectedIndex(0, true);
            } catch (Exception e) {
            }
        }

        // Add stored wallpapers, dropping entries whose image can't be created
        String[] titles = ListStore.getEntries(1);

        for (int i = 0; i < titles.length; i++) {
            // Entries with no stored data are skipped but left in the store. Only entries whose
            // thumbnail fails to decode are removed.
            if ((data = ListStore.loadEntryData(titles[i], 1)) != null) {
                // Deserialize
                Wallpaper item = Wallpaper.fromBytes(data);
                // Add entry to choice group
                try {
                    image = Image.createImage(item.thumbnail, 0,
                                              item.thumbnail.length);
                    this.wallpaperGroup.append(titles[i],
                                               image);
                } catch (Throwable e) {
                    ListStore.removeEntry(titles[i],
                                          1);
                }
            }
        }
        // Check for previously set wallpaper
        byte[] selectedIndex = HashStore.load(Settings.wpSelectedKey);

        // The saved selection is one byte. It must lie between 0 and the number of stored titles,
        // and also inside the group, which can be shorter. For example, with 3 titles, one failed
        // image and the default present, the group holds 3 entries. A saved 3 passes the first
        // check (3 < 4) but fails the second, so the default stays selected.
        if (
            selectedIndex != null && selectedIndex.length > 0 &&
            selectedIndex[0] > -1 && selectedIndex[0] < titles.length + 1
        ) {
            int index = (int)selectedIndex[0];

            if (index > -1 && index < this.wallpaperGroup.size()) {
                this.wallpaperGroup.setSelectedIndex(index, true);
            }
        }

        // Append to form
        form.append(this.wallpaperGroup);
        // Catalog command
        form.addCommand(this.catalogCommand);

        // Add "More..." link item
        if (this.moreThemesItem == null) {
            // A hyperlink whose default command is catalogCommand. Activating it goes through the
            // Item version of commandAction, which moves to CATALOG.
            this.moreThemesItem = new StringItem(null,
                                                 "More themes and wallpapers...",
                                                 Item.HYPERLINK);
            this.moreThemesItem.setDefaultCommand(this.catalogCommand);
            this.moreThemesItem.setItemCommandListener(this);
        }

        form.append(this.moreThemesItem);

        // Create themes choice group
        this.themeGroup = new ChoiceGroup("Themes:",
                                          1);
        // Entry 0 is always the default theme; entry 1 exists only when a saved theme name can be
        // loaded.
        this.themeGroup.append("Default", null);
        this.themeGroup.setSelectedIndex(0, true);

        // Attempt to fetch loaded theme name
        String loadedClient = ThemeResourceSource.loadSavedString();

        if (loadedClient != null) {
            this.themeGroup.append(loadedClient,
                                   null);
        }

        // Select current theme
        this.themeIndex = this.app.defaultTheme ? 0 : 1;

        if (this.themeIndex < this.themeGroup.size()) {
            this.themeGroup.setSelectedIndex(this.themeIndex,
                                             true);
        } else {
            this.themeIndex = 0;
        }

        // Append to form
        if (this.themeGroup.size() > 0) {
            form.append(this.themeGroup);
        }

        // Display the form with the appearance settings
        form.setCommandListener(this);
        form.addCommand(this.okCommand);
        form.addCommand(this.cancelCommand);
    }

    private void showAccountSettings() {
        // Uses the application's own ItemScreen rather than an LCDUI Form. The two input fields
        // are kept across visits until resetSettings, so text typed and then cancelled is still
        // shown on the next visit.
        ItemScreen form = new ItemScreen("Account settings",
                                         Resources.getStyle(
                                                 "loginform"));

        if (this.accountInput == null) {
            this.accountInput = new TextFieldItem(this.app.account,
                    50, TextField.ANY,
                    Resources.getStyle(
                            "loginform-inputfield"));
        }

        if (this.passwordInput == null) {
            this.passwordInput = new TextFieldItem(this.app.password,
                    50,
                    TextField.PASSWORD,
                    Resources.getStyle(
                            "loginform-inputfield"));
        }

        form.addItem(new WrappedStringItem("GTalk Account:",
                                           Resources.getStyle(
                                                   "loginform-text")));
        form.addItem(this.accountInput);
        form.addItem(new LabelItem("Password: ",
                                     Resources.getStyle(
                                             "loginform-text")));
        form.addItem(this.passwordInput);
        form.addCommand(this.okCommand);
        form.addCommand(this.cancelCommand);
        form.setCommandListener(this);
        this.display.show(form);
    }

    /**
     * The connection group is built only when null, so a selection changed and then cancelled
     * stays on screen until resetSettings clears it.
     */
    private void showNetworkSettings() {
        Form form = new Form("Network settings");

        // Create the connection settings choice group
        if (this.networkGroup == null) {
            this.networkGroup = new ChoiceGroup("Connection mode: ", 1);
            this.networkGroup.append("Socket mode", null);
            this.networkGroup.append("Http (WAP) mode", null);
            this.networkGroup.setSelectedIndex(
                    (this.app.httpMode) ? 1 : 0, true);
        }

        form.append(this.networkGroup);
        form.addCommand(this.okCommand);
        form.addCommand(this.cancelCommand);
        form.setCommandListener(this);
        this.display.show(form);
    }


    /**
     * The list is built once and reused. Its entry order (account, notifications, appearance,
     * network) is the index order commandAction maps to states.
     */
    private void showOptionsList() {
        if (this.optionsList == null) {
            this.optionsList = new List("Options", List.IMPLICIT);
            this.optionsList.append("Account...", null);
            this.optionsList.append("Notifications...", null);
            this.optionsList.append("Appearance...", null);
            this.optionsList.append("Network...", null);
            this.optionsList.addCommand(this.closeCommand);
            this.optionsList.setCommandListener(this);
        }

        // Removes any ticker another screen may have attached to the shared list before it is
        // shown again.
        this.optionsList.setTicker(null);
        this.display.show(this.optionsList);
    }

    /**
     * Dispatches on the current state rather than on the displayable, so the state must always
     * match the screen on display.
     */
    public final void commandAction(Command command,
                                    Displayable item) {
        switch (this.state) {

            case OPTIONS_LIST:

                if (command == this.closeCommand) {
                    // Drops every cached widget so the next opening rebuilds them from Settings,
                    // then hands control back through the application's key dispatch with key
                    // 2048.
                    this.resetSettings();
                    GoTalkMobile.instance.dispatchKey(2048);
                    return;
                }

                // For an IMPLICIT list, choosing an entry arrives as List.SELECT_COMMAND, and
                // getSelectedIndex gives the entry chosen.
                if (command == List.SELECT_COMMAND) {
                    List list = (List) item;
                    int selected = list.getSelectedIndex();

                    if (
                        0 == selected
                    ) {
                        this.setState(ACCOUNT_INPUT);
                    }

                    if (1 == selected) {
                        this.setState(NOTIFICATIONS);
                    }

                    if (2 == selected) {
                        this.setState(APPEARANCE);
                    }

                    if (3 == selected) {
                        this.setState(NETWORK);
                    }
                }

                break;

            case CATALOG:
                // Any command coming back from the catalog drops the controller and rebuilds the
                // appearance form, so the form lists whatever the stores hold now.
                this.catalogScreen = null;
                this.setState(APPEARANCE);

                break;

            case CATALOG_MENU:
                this.catalogScreen = null;
                this.setState(NOTIFICATIONS);

                break;

            case ACCOUNT_INPUT:
                // Ok stores the trimmed account and the password as typed; any other command
                // discards the edits. Either way the form is emptied and the list returns, but the
                // input fields themselves keep their text.
                ItemScreen form = (ItemScreen) item;
                form.removeCommand(this.okCommand);
                form.removeCommand(this.cancelCommand);

                if (command == this.okCommand) {
                    // Save values
                    this.app.account = this.accountInput.getText()
                            .trim();
                    this.app.password = this.passwordInput.getText();

                    this.app.saveSettings();
                }

                form.clearItems();

                this.setState(OPTIONS_LIST);
                break;

            case APPEARANCE:

                // Entering the catalog returns before the form is cleared, so the catalog replaces
                // the appearance screen without saving anything.
                if (command == this.catalogCommand) {
                    this.setState(CATALOG);
                    return;
                }

                if (command == this.okCommand) {
                    // Save avatars and print time settings
                    boolean[] choices = new boolean[1];
                    this.avatarsGroup.getSelectedFlags(choices);
                    this.app.loadAvatars = choices[0];

                    this.printTimeGroup.getSelectedFlags(choices);
                    this.app.printTime = choices[0];

                    // Get selected wallpaper
                    int index = this.wallpaperGroup.getSelectedIndex();

                    // The selected index is stored as a single byte and read back when the form is
                    // next built. RosterScreen gets index - 1, so the default entry 0 becomes -1
                    // and the first stored wallpaper becomes 0. Failures here are ignored so the
                    // remaining settings are still saved.
                    try {
                        HashStore.save(Settings.wpSelectedKey,
                                            new byte[] {
                                                (byte)index
                                            });
                        RosterScreen.setWallpaper(index - 1);
                    } catch (Throwable e) {
                    }

                    int newThemeIndex = this.themeGroup.getSelectedIndex();

                    // A message is queued when the theme selection differs from the one at build
                    // time, or when the saved theme is kept while ThemeResourceSource.loaded is
                    // true. For example, themeIndex 0 and a new selection of 1 queues it.
                    if (
                        newThemeIndex != this.themeIndex ||
                        (newThemeIndex == 1 && ThemeResourceSource.loaded)
                    ) {
                        this.pendingMessage = "Please restart application for Theme changes to take effect.";
                    }

                    // Only index 1, the saved theme, turns the default theme off.
                    this.app.defaultTheme = (newThemeIndex
                                                   == 1) ? false : true;

                    this.app.saveSettings();
                }

                // The form is cleared for any command that reaches this point. Only Ok and Cancel
                // move on, to SUCCESS when a message is waiting and otherwise to the list.
                this.clearAppearanceForm();

                if (command == this.okCommand || command == this.cancelCommand) {
                    this.setState(
                            (this.pendingMessage == null) ? OPTIONS_LIST :
                            SUCCESS);
                }

                this.appearanceForm = null;

                break;

            case NOTIFICATIONS:

                // Swaps soundType in just long enough for playSound to use the highlighted entry,
                // then restores the saved value. Nothing is saved, so Cancel still discards the
                // choice.
                if (command == this.playCommand) {
                    // Temporarily set selected index
                    int playingIndex = this.app.soundType;
                    this.app.soundType = this.soundTypeGroup.getSelectedIndex();
                    GoTalkMobile.instance.stopSound();
                    GoTalkMobile.instance.playSound();
                    this.app.soundType = playingIndex;

                    return;
                }

                if (command == this.stopCommand) {
                    GoTalkMobile.instance.stopAllSounds();

                    return;
                }

                if (command == this.catalogMenuCommand) {
                    this.setState(CATALOG_MENU);

                    return;
                }

                // Only Ok and Cancel get past the checks above. The commands are removed and the
                // form emptied before going back to the list.
                Form chFForm = (Form) item;
                chFForm.removeCommand(this.okCommand);
                chFForm.removeCommand(this.cancelCommand);

                if (command == this.okCommand) {
                    // Save notification, sound and volume settings
                    boolean[] choices = new boolean[this
                                        .notificationsGroup.size()];
                    this.notificationsGroup.getSelectedFlags(choices);
                    this.app.notifyBySound = choices[0];
                    this.app.notifyByVibration = choices[1];
                    this.app.showOnlineNotice = choices[2];

                    if (this.volumeGauge != null) {
                        this.app.soundVolume = this.volumeGauge.getValue();
                    }

                    this.app.soundType = this.soundTypeGroup.getSelectedIndex();
                    this.app.saveSettings();
                    this.volumeGauge = null;
                }

                // If needed, stop playback
                GoTalkMobile.instance.stopSound();

                // Return to options menu
                chFForm.deleteAll();

                this.setState(OPTIONS_LIST);
                break;

            case NETWORK:
                Form chForm = (Form) item;
                chForm.removeCommand(this.okCommand);
                chForm.removeCommand(this.cancelCommand);

                if (command == this.okCommand) {
                    // Save connection mode settings
                    this.app.httpMode = (this.networkGroup.getSelectedIndex()
                                            == 1);

                    this.app.saveSettings();
                }

                // Return to options menu
                chForm.deleteAll();
                this.setState(OPTIONS_LIST);
                break;

            case SUCCESS:
                // Reached from the Ok command on the information form.
                this.setState(OPTIONS_LIST);
                break;
        }
    }

    /**
     * Called only when the options list is closed. It releases every cached screen widget so the
     * next opening starts from the saved Settings.
     */
    private void resetSettings() {
        this.volumeGauge = null;
        this.notificationsGroup = null;
        this.accountInput = null;
        this.passwordInput = null;
        this.networkGroup = null;
        this.catalogScreen = null;
        this.clearAppearanceForm();
    }

    /**
     * Only moreThemesItem registers this listener. Any item command while the appearance screen is
     * up opens the catalog.
     */
    public final void commandAction(Command command,
                                    Item item) {
        if (this.state == APPEARANCE) {
            this.setState(CATALOG);
        }
    }

    /**
     * Acts only while an appearance form exists. It empties the form and the wallpaper group,
     * drops the cached widgets so they are rebuilt from Settings, and removes Ok and Cancel. It
     * leaves appearanceForm set; commandAction clears that field.
     */
    private void clearAppearanceForm() {
        if (this.appearanceForm != null) {
            this.avatarsGroup = null;
            this.printTimeGroup = null;
            this.wallpaperGroup.deleteAll();
            this.wallpaperGroup = null;
            this.moreThemesItem = null;
            this.appearanceForm.deleteAll();
            this.appearanceForm.removeCommand(this.okCommand);
            this.appearanceForm.removeCommand(this.cancelCommand);
        }
    }
}
