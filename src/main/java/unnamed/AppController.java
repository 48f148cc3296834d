package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The engine: creates the screens and the stores, holds the string table and shows alerts
 */
public final class AppController {
	/**
	 * Each constructor call replaces this, so after a restart getInstance returns the newest
	 * engine.
	 */
	private static AppController instance = null;

	// The string table of the current language, one string a line of /lang/N.txt
	public static String[] strings = null;

	public Display display = null;
	public MIDlet midlet = null;
	public String integrationId = null;
	public SettingsList settings = null;
	public ThemeStore themeStore = null;
	public ThemeListScreen themeList = null;
	public ThemeChooser themeChooser = null;
	public InfoForm infoScreen = null;

	// Question and answer handed in by an embedding program, or null
	private String[] item = null;
	private boolean resumed = false;

	public AppController() {
		instance = this;
	}

	public static AppController getInstance() {
		return instance;
	}

	/**
	 * A ThemeException ends the setup at the failing step and shows as an alert, and the screens
	 * after that step stay null.
	 */
	public final void start(Display display, MIDlet midlet, String[] item, String integrationId) {
		this.display = display;
		this.midlet = midlet;
		this.item = item;
		this.integrationId = integrationId;
		try {
			// Settings load the string table, which most screens read in static fields
			settings = new SettingsList();
			settings.initialize();
			themeStore = new ThemeStore();
			themeStore.load();
			new MainMenu(display).populate();
			new ThemeManager().populate();
			themeList = new ThemeListScreen();
			themeList.show();
			new ThemePicker().buildForm();
			themeChooser = new ThemeChooser();
			infoScreen = new InfoForm();
			infoScreen.populate();
			new ServerSync().start();
		} catch (ThemeException e) {
			showError(e.getMessage());
		}
	}

	public final void resume() {
		// After a pause the current screen stays
		if (resumed) return;
		resumed = true;
		// With a question and answer handed in, the theme list opens in mode 1 with them, the main
		// menu behind it.
		if (item == null) {
			display.setCurrent(MainMenu.getInstance());
		} else {
			themeList.open(MainMenu.getInstance(), 1, item[0], item[1]);
		}
	}

	public final void shutdown() {
		// The active theme is stored as its index in the theme list, cast to one byte.
		if (themeStore.activeTheme != null) {
			settings.setSetting0((byte) themeStore.themes.indexOf(themeStore.activeTheme));
		}
		settings.saveSettings();
		ServerSync.getInstance().stop();
		try {
			themeStore.shutdown();
		} catch (ThemeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * notifyDestroyed does not call destroyApp, so the settings and themes are saved here first.
	 */
	public final void exit() {
		shutdown();
		midlet.notifyDestroyed();
	}

	// Loads the string table of language 0 English, 1 Czech, 2 German
	public static void applyLanguage(byte language) {
		StringBuffer sb = new StringBuffer();
		try {
			// The language number names the file, so language 2 reads /lang/2.txt.
			InputStream file = AppController.class.getResourceAsStream("/lang/" + Integer.toString(language) + ".txt");
			InputStreamReader stream = new InputStreamReader(file, "UTF-8");
			int read;
			while ((read = stream.read()) != -1) {
				// Dropping '\r' makes files with CRLF line ends split into the same lines as LF
				// ones.
				if (read != '\r') sb.append((char) read);
			}
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		strings = HttpRequestThread.splitString(sb.toString(), "\n");
	}

	public final void showInfo(String msg) {
		alert(msg, AlertType.INFO, null);
	}

	public final void showInfo(String msg, Displayable next) {
		alert(msg, AlertType.INFO, next);
	}

	public final void showError(String msg) {
		alert(msg, AlertType.ERROR, null);
	}

	public final void showError(String msg, Displayable next) {
		alert(msg, AlertType.ERROR, next);
	}

	/**
	 * With no next screen, MIDP shows the screen that was current once the alert closes.
	 */
	private void alert(String msg, AlertType type, final Displayable next) {
		final Alert alert = new Alert(null, msg, null, type);
		// Queued behind the screen changes asked for before, so the alert is not hidden by them
		display.callSerially(new Runnable() {
			public void run() {
				if (next == null) {
					display.setCurrent(alert);
				} else {
					display.setCurrent(alert, next);
				}
			}
		});
	}
}
