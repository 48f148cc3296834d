/*
 * One reusable implicit List shows either the locally stored themes or the list last fetched by
 * ServerSync, and its mode decides what OK does with the selected row: activate, pick for
 * ThemePicker, delete, rename, download or upload. open() stores the mode, the screen to return to
 * and optional key and value arguments, then rebuilds the rows. commandAction reads the selection
 * back from the same vector by index, so rows and vector positions must stay in step. Confirmation
 * forms and the rename box use this object as their listener and return here.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Theme manager components
 *
 */
public final class ThemeListScreen extends List implements CommandListener {
	// Back-reference to ourselves
	private static ThemeListScreen instance = null;

	private final static Command okCommand = new Command("OK", Command.OK, 0);
	private final static Command backCommand = new Command(AppController.strings[22], Command.EXIT, 1);

	/**
	 * Delete and replace use separate Command objects with the same labels because commandAction
	 * tells commands apart only by identity.
	 */
	private final static Command confirmDeleteCommand = new Command(AppController.strings[49], Command.OK, 0);
	private final static Command cancelDeleteCommand = new Command(AppController.strings[50], Command.EXIT, 1);

	private final static Command confirmReplaceCommand = new Command(AppController.strings[49], Command.OK, 0);
	private final static Command cancelReplaceCommand = new Command(AppController.strings[50], Command.EXIT, 1);

	private final static Command okRenameCommand = new Command("OK", Command.OK, 0);
	private final static Command backRenameCommand = new Command(AppController.strings[22], Command.EXIT, 1);

	// Screen to return to
	public Displayable returnScreen = null;

	// Which actions are available
	private int mode = 0;
	private final static int MODE_SELECT = 0;
	private final static int MODE_PICKER = 1;
	private final static int MODE_DELETE = 2;
	private final static int MODE_RENAME = 3;
	/**
	 * Package-visible because ServerSync opens this screen in online mode once a theme listing
	 * arrives.
	 */
	final static int MODE_ONLINE = 4;
	private final static int MODE_UPLOAD = 5;

	// Temporary saved arguments passed to open() for later use
	public String pendingKey = null;
	/**
	 * In picker mode both must be non-null for OK to act; they are handed unchanged to
	 * ThemePicker.
	 */
	public String pendingValue = null;

	// Base constructor. List will be reloaded with each open() call
	public ThemeListScreen() {
		// The title is set per mode in open(), so it starts empty.
		super("", List.IMPLICIT);
		instance = this;
		this.setCommandListener(this);
	}

	/**
	 * Commands are attached only here; open() rebuilds rows and title but adds no commands.
	 */
	public final void show() {
		this.addCommand(okCommand);
		this.addCommand(backCommand);
		refreshList();
	}

	/**
	 * Rows come from ServerSync's themeList in online mode and from ThemeStore otherwise; all old
	 * rows are removed first so repeated opens don't accumulate entries.
	 */
	private void refreshList() {
		Vector source = null;
		if (mode == MODE_ONLINE) {
			source = ServerSync.getInstance().themeList;
		} else {
			source = ThemeStore.getInstance().themes;
		}
		Prefs aActive = ThemeStore.getInstance().activeTheme;
		Prefs aTheme = null;

		// Flush list
		while (this.size() > 0)
			this.delete(0);

		// Populate with table contents
		int i = 0;
		// i tracks the row index so the active theme's row can be preselected; server entries are
		// new objects built from the listing, so this reference match only happens for local
		// lists.
		for (Enumeration e = source.elements(); e.hasMoreElements(); i++) {
			aTheme = (Prefs) e.nextElement();
			this.append(aTheme.getLabel(), null);

			// If this corresponds to the active one, select it
			if (aActive == aTheme) this.setSelectedIndex(i, true);
		}
	}

	public final void open(Displayable returnTo, int mode, String pendingKey, String pendingValue) {
		// The mode is set before refreshList because it chooses which vector the rows come from.
		this.mode = mode;

		// Save screen to return to
		returnScreen = returnTo;

		// Save optionally passed arguments
		this.pendingKey = pendingKey;
		this.pendingValue = pendingValue;

		refreshList();

		switch (this.mode) {
			case MODE_PICKER:
				this.setTitle(AppController.strings[87]);
				break;
			case MODE_DELETE:
				this.setTitle(AppController.strings[80]);
				break;
			case MODE_ONLINE:
				this.setTitle(AppController.strings[88]);
				break;
			case MODE_RENAME:
				this.setTitle(AppController.strings[79]);
				break;
			case MODE_SELECT:
				this.setTitle(AppController.strings[86]);
				break;
			case MODE_UPLOAD:
				this.setTitle(AppController.strings[89]);
				break;
			default:
				this.setTitle("");
				break;
		}
		// The list becomes current in every mode; an unknown mode just gets an empty title.
		AppController.getInstance().display.setCurrent(this);
	}

	public final void commandAction(Command c, Displayable s) {
		// Get currently active item from table
		int i = this.getSelectedIndex();
		Prefs currentObject = null;
		try {
			if (mode == MODE_ONLINE) {
				currentObject = (Prefs) ServerSync.getInstance().themeList.elementAt(i);
			} else {
				currentObject = (Prefs) ThemeStore.getInstance().themes.elementAt(i);
			}
		} catch (IndexOutOfBoundsException e) {
		}

		// Cancel - Return to previous screen
		if (c == backCommand) {
			AppController.getInstance().display.setCurrent(returnScreen);
		}

		// OK - Act on the selected theme according to the mode
		if ((c == okCommand) || (c == List.SELECT_COMMAND)) {
			if (currentObject == null) {
				AppController.getInstance().showInfo(AppController.strings[12]);
				return;
			}
			if (mode == MODE_SELECT) {
				// Locked themes are refused unless Prefs.unlimited is set.
				if (!Prefs.unlimited && !currentObject.usable) {
					// Cancel with unlock message
					AppController.getInstance().showInfo(AppController.strings[94]);
					return;

				}
				// Otherwise, do it and cancel
				SettingsList.getInstance().setSetting0((i > 255) ? (byte) 0 : (byte) i);
				ThemeStore.getInstance().activate(currentObject);
				AppController.getInstance().display.setCurrent(returnScreen);
			}
			if (mode == MODE_DELETE) {
				AppController.getInstance().display.setCurrent(returnScreen);
				Form alertForm = new Form(AppController.strings[34]);
				if (currentObject.themeId > 0) {
					alertForm.append(new StringItem(null, AppController.strings[95] + currentObject.name + AppController.strings[96]));
				} else {
					alertForm.append(new StringItem(null, AppController.strings[97] + currentObject.name + AppController.strings[98]));
				}
				alertForm.addCommand(confirmDeleteCommand);
				alertForm.addCommand(cancelDeleteCommand);
				alertForm.setCommandListener(this);
				AppController.getInstance().display.setCurrent(alertForm);
			}
			if (mode == MODE_RENAME) {
				AppController.getInstance().display.setCurrent(returnScreen);
				// The rename box is prefilled with the current name and accepts at most 20
				// characters.
				TextBox aTextBox = new TextBox(AppController.strings[99], currentObject.name, 20, TextField.ANY);
				aTextBox.addCommand(okRenameCommand);
				aTextBox.addCommand(backRenameCommand);
				aTextBox.setCommandListener(this);
				AppController.getInstance().display.setCurrent(aTextBox);
			}
			// Picker mode does nothing unless both pending arguments were passed to open().
			if ((mode == MODE_PICKER) && (pendingKey != null) && (pendingValue != null)) {
				SettingsList.getInstance().setSetting0((i > 255) ? (byte) 0 : (byte) i);
				ThemeStore.getInstance().activate(currentObject);
				ThemePicker.getInstance().show(returnScreen, 0, pendingKey, pendingValue);
			}
			if (mode == MODE_ONLINE) {
				String aName = currentObject.name;
				Prefs localCopy = ThemeStore.getInstance().findByName(aName);
				// If a local theme has the same name, ask before replacing it; otherwise go
				// straight to the download by re-entering commandAction with the confirm command.
				if (localCopy != null) {
					AppController.getInstance().display.setCurrent(returnScreen);
					Form alertForm = new Form(AppController.strings[34]);
					alertForm.append(new StringItem(null, AppController.strings[100] + currentObject.name + AppController.strings[101]));
					alertForm.addCommand(confirmReplaceCommand);
					alertForm.addCommand(cancelReplaceCommand);
					alertForm.setCommandListener(this);
					AppController.getInstance().display.setCurrent(alertForm);
				} else {
					commandAction(confirmReplaceCommand, null);
				}
			}
			if (mode == MODE_UPLOAD) {
				// Upload only sends a THEME_EXISTS query carrying the theme as pending data;
				// ServerSync asks before overwriting and then sends the theme contents.
				ServerSync.getInstance().request(ServerSync.MODE_THEME_EXISTS, null, currentObject);
			}
			// Returning here keeps the OK branch from falling through to the later command checks.
			return;
		}

		// Delete feature
		if (c == confirmDeleteCommand) {
			// currentObject comes from the list selection, which still points at the row chosen
			// before the confirmation form appeared.
			if (currentObject == null) {
				AppController.getInstance().showInfo(AppController.strings[12]);
				return;
			}
			ThemeStore.getInstance().deleteTheme(currentObject);
			// A reload re-reads RMS and the bundled resources, so a bundled theme with the same
			// themeId, skipped while the stored copy existed, is listed again.
			if (currentObject.themeId > 0) {
				try {
					ThemeStore.getInstance().load();
				} catch (ThemeException e) {
					AppController.getInstance().showError("Can't reload available themes");
				}
			}
			refreshList();
			AppController.getInstance().showInfo(AppController.strings[59], this);
		}
		if (c == cancelDeleteCommand) {
			AppController.getInstance().display.setCurrent(this);
		}

		// Rename feature
		if (c == okRenameCommand) {
			if (currentObject != null) {
				// The new name is read from the current screen, which is the rename box when its
				// OK fires.
				TextBox aTextBox = (TextBox) AppController.getInstance().display.getCurrent();
				String aString = aTextBox.getString().trim();
				if (aString.length() > 0) {
					String oldName = currentObject.name;
					currentObject.name = aString;
					// The contents are loaded before saving under the new name; on any failure the
					// old name is put back and nothing is re-sorted.
					try {
						currentObject.apply();
						currentObject.save();
						// The active theme keeps its items in memory
						if (currentObject != ThemeStore.getInstance().activeTheme) currentObject.release();
					} catch (Exception e) {
						currentObject.name = oldName;
						AppController.getInstance().showError("Can't load theme to rename: " + e.toString());
						return;
					}
					// A new name can change the sort order, so sort before rebuilding the rows and
					// refresh the main menu title.
					ThemeStore.getInstance().sortThemes();
					this.refreshList();
					MainMenu.getInstance().updateTitle();
					AppController.getInstance().showInfo(AppController.strings[102], this);
				} else {
					AppController.getInstance().display.setCurrent(this);
				}
			} else {
				AppController.getInstance().display.setCurrent(this);
			}
		}
		if (c == backRenameCommand) {
			AppController.getInstance().display.setCurrent(this);
		}
		// Downloads the chosen theme by name; ServerSync's response handler replaces any
		// same-named local theme, keeping its themeId, and the new theme becomes active.
		if (c == confirmReplaceCommand) {
			ServerSync.getInstance().request(ServerSync.MODE_GET_THEME, currentObject.name, null);
		}
		if (c == cancelReplaceCommand) {
			AppController.getInstance().display.setCurrent(this);
		}
	}

	public static ThemeListScreen getInstance() {
		return instance;
	}
}
