package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Object that communicates with the server
 */
public final class ServerSync implements CommandListener, ResponseHandler {
	/**
	 * Set by the most recently built ServerSync, and getInstance returns null until one exists.
	 */
	private static ServerSync instance;
	public static int MODE_IDLE = 0;
	public static int MODE_LIST_THEMES = 1;
	public static int MODE_GET_THEME = 2;
	public static int MODE_THEME_EXISTS = 3;
	private static int MODE_PUT_THEME = 4;

	public int mode;

	// HTTP requests go here
	private HttpRequestThread httpClient;
	// Themes listed by the server
	public Vector themeList;

	private final static Command okCommand = new Command("OK", Command.OK, 1);
	private final static Command backCommand = new Command(AppController.strings[22], Command.EXIT, 1);

	private Object pendingData;

	public ServerSync() {
		mode = MODE_IDLE;
		themeList = null;
		pendingData = null;

		instance = this;
	}

	/**
	 * An HttpRequestThread that is already running is reused, so its wait canvas is set up and the
	 * thread is started only once.
	 */
	public final void start() throws ThemeException {
		// HTTP thread inited here
		httpClient = HttpRequestThread.getInstance();
		if (httpClient == null) {
			httpClient = new HttpRequestThread();
			if (httpClient == null) throw new ThemeException("Cannot load HttpClient");
			try {
				httpClient.initWaitCanvas(AppController.getInstance().display);
			} catch (Exception e) {
				throw new ThemeException("HttpClient init: " + e.toString());
			}

			// Launch!
			httpClient.start();
		}
	}

	public final void stop() {
		httpClient.terminate();
		HttpRequestThread.clearInstance();
	}

	/**
	 * mode and pendingData are kept for handleResponse and commandAction, so a second request made
	 * before the reply arrives replaces them.
	 */
	public final void request(int aMode, String anArgument, Object aData) {
		// Save passed parameters
		mode = aMode;
		pendingData = aData;

		// Try to guess some information about the device
		String aPlatform = System.getProperty("microedition.platform");
		if (aPlatform == null) aPlatform = "";

		// Languages other than 0, 1 and 2 send an empty uilang.
		String aUi = "";
		switch (SettingsList.getInstance().getLanguage()) {
			case 0:
				aUi = "en";
				break;
			case 1:
				aUi = "cz";
				break;
			case 2:
				aUi = "de";
				break;
		}

		// Prepare request parameters
		String targetUrl = AppController.getInstance().midlet.getAppProperty("Theme-Server-URL");
		String urlParams = "ver=1.0&integration=" + AppController.getInstance().integrationId + "&hash="
				+ SettingsList.rot13(SettingsList.getInstance().password).trim() + "&uilang=" + aUi + "&platform=" + HttpRequestThread.escapeParams(aPlatform)
				+ "&imei=" + HttpRequestThread.escapeParams(HttpRequestThread.getImei());
		if (mode == MODE_LIST_THEMES) {
			urlParams += "&action=listthemes";
		}
		if (mode == MODE_GET_THEME) {
			urlParams += "&action=gettheme&themename=" + HttpRequestThread.escapeParams(anArgument);
		}
		// In this mode aData must be a Prefs, and its name is sent instead of anArgument.
		if (mode == MODE_THEME_EXISTS) {
			urlParams += "&action=themeexists&themename=" + HttpRequestThread.escapeParams(((Prefs) pendingData).name);
		}
		if (mode == MODE_PUT_THEME) {
			urlParams += "&action=puttheme&themedata=" + HttpRequestThread.escapeParams(anArgument);
		}

		httpClient.submit(targetUrl, urlParams, this, ThemeManager.getInstance());
	}

	/**
	 * The reply is split on "|" and the first field must be exactly VER:1.0. For example,
	 * "VER:1.0|T:Algebra:5" adds one listed theme with id 5. After a D field, only the single
	 * field that follows is read, as theme data.
	 */
	public final void handleResponse(String aResponse) throws IOException {
		// Flush theme list
		if (mode == MODE_LIST_THEMES) themeList = new Vector();

		// Fetch all lines and process them
		int i = 0;
		boolean dataNext = false;

		String[] data = HttpRequestThread.splitString(aResponse, "|");
		while (i < data.length) {
			// Handle preamble and simple command response
			if (!dataNext) {
				String[] pieces = HttpRequestThread.splitString(data[i], ":");

				// First line should always contain version
				if ((i == 0) && ((pieces.length < 2) || !pieces[0].equals("VER") || !pieces[1].equals("1.0"))) {
					throw new IOException("Incorrect protocol version or corrupted data");
				}

				// One theme returned - add to current instance list
				if ((mode == MODE_LIST_THEMES) && (pieces.length >= 2) && pieces[0].equals("T")) {
					// A missing or non-numeric id becomes -1.
					int anId = -1;
					if (pieces.length >= 3) {
						try {
							anId = Integer.parseInt(pieces[2]);
						} catch (NumberFormatException e) {
							anId = -1;
						}
					}
					Prefs anAdd = new Prefs(pieces[1], anId, 0, 0);
					themeList.addElement(anAdd);
				}

				// Set flag to load data line, indicate success
				if ((mode == MODE_GET_THEME) && (pieces.length >= 1) && pieces[0].equals("D")) {
					dataNext = true;
				} else {
					// Theme exists
					if (mode == MODE_THEME_EXISTS) {
						if ((pieces.length >= 2) && pieces[0].equals("THEME_EXISTS")) {
							// If so, create confirm dialog box
							Form alertForm = new Form(AppController.strings[34]);
							alertForm.append(new StringItem(null, AppController.strings[35] + pieces[1] + AppController.strings[36]));
							alertForm.addCommand(okCommand);
							alertForm.addCommand(backCommand);
							alertForm.setCommandListener(this);
							AppController.getInstance().display.setCurrent(alertForm);
							// Save passed flag so that HTTP thread doesn't
							// switch to main
							httpClient.setReturnScreen(null);
						}

						// Theme does not exist, start upload right away
						if ((pieces.length >= 1) && pieces[0].equals("THEME_NOT_EXISTS")) {
							// No overwrite needs confirming, so the upload runs at once through
							// the OK path, which reads pendingData.
							commandAction(okCommand, null);
						}
					}

					// Data saved
					if ((mode == MODE_PUT_THEME) && (pieces.length >= 2) && pieces[0].equals("SAVEDAS")) {
						// Save passed flag so that HTTP thread doesn't switch
						// to main
						httpClient.setReturnScreen(null);
						AppController.getInstance().showInfo(AppController.strings[37] + pieces[1], ThemeManager.getInstance());
					}

					// Server error
					if ((pieces.length >= 2) && pieces[0].equals("M")) {
						// Save passed flag so that HTTP thread doesn't switch
						// to main
						// Server returns specific error message
						httpClient.setReturnScreen(null);
						AppController.getInstance().showError(pieces[1], ThemeManager.getInstance());
					}
				}
			} else {
				// In data mode (for now only happens in MODE_GET_THEME)
				if (mode == MODE_GET_THEME) {
					String rawData = data[i];

					// Parse the data line into a new theme
					ByteArrayInputStream rawReader = new ByteArrayInputStream(rawData.getBytes("UTF-8"));
					InputStreamReader stream = new InputStreamReader(rawReader, "UTF-8");
					Prefs aTheme = new Prefs("", -1, 0, 0);
					try {
						// Parse meta-data
						aTheme.readHeader(stream);
						// Parse theme data
						aTheme.readItems(stream, false);

						// A downloaded theme with the same name as a local one replaces it and
						// keeps the local themeId.
						Prefs replace = ThemeStore.getInstance().findByName(aTheme.name);
						if (replace != null) {
							// Theme replacement - preserve ID if it existed
							aTheme.themeId = replace.themeId;
							ThemeStore.getInstance().deleteTheme(replace);
						}

						// Add the theme to global list and sort all
						ThemeStore.getInstance().addTheme(aTheme);
						ThemeStore.getInstance().sortThemes();
					} catch (IOException ex) {
						// Parse failures leave handleResponse as an IOException, the same type as
						// protocol errors.
						throw new IOException("Error parsing theme: " + ex.toString());
					}

					// Save passed flag so that HTTP thread doesn't switch to
					// main
					httpClient.setReturnScreen(null);
					AppController.getInstance().showInfo(AppController.strings[103] + aTheme.name + AppController.strings[104], ThemeManager.getInstance());
				}
				// Only one data line is processed
				break;
			}

			// Next line..
			i++;
		}

		// When the server lists no themes, no list screen is opened and the return screen is left
		// as it was.
		if (mode == MODE_LIST_THEMES) {
			// Show a selection of themes to play, if any
			if (themeList.size() > 0) {
				// Save passed flag so that HTTP thread doesn't switch to main
				httpClient.setReturnScreen(null);
				ThemeListScreen.getInstance().open(ThemeManager.getInstance(), ThemeListScreen.MODE_ONLINE, null, null);
			}
		}
	}

	/**
	 * IOException and SecurityException share the same localized prefix, and anything else gets a
	 * fixed English text.
	 */
	public final void handleError(Exception e) {
		// Only error message here
		ThemeManager returnTo = ThemeManager.getInstance();
		if (e instanceof IOException) {
			AppController.getInstance().showError(AppController.strings[38] + e.toString(), returnTo);
		} else if (e instanceof SecurityException) {
			AppController.getInstance().showError(AppController.strings[38] + " (" + e.toString() + ")", returnTo);
		} else {
			AppController.getInstance().showError("Unknown HTTP exception (" + e.toString() + ")", returnTo);
		}
	}

	public static ServerSync getInstance() {
		return instance;
	}

	/**
	 * OK reads pendingData as the theme to upload. apply loads its items so toString can serialize
	 * them. Afterwards the items are released unless this is the active theme, which keeps its
	 * items in memory.
	 */
	public final void commandAction(Command c, Displayable s) {
		if (c == okCommand) {
			// If overwrite, do it now
			Prefs aTheme = (Prefs) pendingData;
			// Load theme contents so they can be serialized
			try {
				aTheme.apply();
			} catch (Exception ex) {
				AppController.getInstance().showError("Can't load theme contents", ThemeManager.getInstance());
				return;
			}
			String rawData = aTheme.toString();
			request(MODE_PUT_THEME, rawData, null);
			if (aTheme != ThemeStore.getInstance().activeTheme) aTheme.release();
		}
		if (c == backCommand) {
			// Just exit
			AppController.getInstance().display.setCurrent(ThemeManager.getInstance());
		}
	}
}
