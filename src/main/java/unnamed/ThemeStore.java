/*
 * Keeps the in-memory list of themes, built from a record store and from bundled text resources,
 * and the single active theme. load() rebuilds the list, sorts it and reactivates a theme by the
 * index saved in settings, while activate() releases the previous active theme before applying the
 * new one. The add and delete methods keep the list, the record store and the active theme in
 * step, and the constructor sets the shared instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Themes manager object
 */
public final class ThemeStore {
	private static ThemeStore instance;

	// Loaded themes
	public Vector themes;

	// Active theme object, can be NULL if load failed
	public Prefs activeTheme;

	public ThemeStore() {
		themes = null;
		activeTheme = null;
		instance = this;
	}

	public static ThemeStore getInstance() {
		return instance;
	}

	public final void shutdown() throws ThemeException {
		load();
	}

	public final void load() throws ThemeException {
		// A reload keeps the theme that was active before it
		String activeName = (activeTheme != null) ? activeTheme.name : null;
		themes = new Vector();
		loadFromRecordStore();
		loadFromResources();
		sortThemes();
		Prefs kept = (activeName != null) ? findByName(activeName) : null;
		if (kept != null) SettingsList.getInstance().setSetting0((byte) themes.indexOf(kept));

		// Read active theme
		byte activeIndex = 0;
		if (themes.size() > 0) {
			// The saved index is used only if it is in range and that theme is usable; otherwise
			// no theme is activated here.
			activeIndex = SettingsList.getInstance().getSetting0();
			if (activeIndex < themes.size()) {
				Prefs aTheme = (Prefs) themes.elementAt(activeIndex);
				if (aTheme.usable) activate(aTheme);
			}
		}
	}
	
	public final int getCount() {
		return themes.size();
	}

	private void loadFromRecordStore() throws ThemeException {
		// Open our RMS store
		RecordStore db = null;
		try {
			db = RecordStore.openRecordStore("teacherthemes", true);
			// Record IDs run from 1 up to the next unused ID; removed IDs throw
			// InvalidRecordIDException and are skipped, and null records are deleted.
			int aCount = db.getNextRecordID();
			Prefs aTheme = null;

			for (int i = 1; i < aCount; i++) {
				// Read theme definition
				byte[] rawData;
				try {
					rawData = db.getRecord(i);
					if (rawData == null) {
						db.deleteRecord(i);
						continue;
					}
				} catch (InvalidRecordIDException e) {
					continue;
				}

				// Try to parse it
				ByteArrayInputStream rawReader = new ByteArrayInputStream(rawData);
				InputStreamReader stream = new InputStreamReader(rawReader, "UTF-8");
				// Only the header is read here; the record ID is passed to the new theme.
				aTheme = new Prefs("", -1, i, 0);
				try {
					aTheme.readHeader(stream);
				} catch (IOException ex) {
					throw new ThemeException("Load from RMS: " + ex.toString());
				}
				stream.close();

				// Register loaded theme
				aTheme.usable = true; // All RMS themes are usable
				themes.addElement(aTheme);
			}

			// Cleanup
			db.closeRecordStore();
		} catch (Exception e) {
			// Every failure, including a header ThemeException, ends here: the store is closed and
			// the error rewrapped.
			if (db != null) try {
				db.closeRecordStore();
			} catch (Exception ex) {
			}
			throw new ThemeException("Cannot read recordstore: " + e.toString());
		}
	}

	private void loadFromResources() throws ThemeException {
		InputStream file = null;
		InputStreamReader stream = null;
		Prefs aTheme = null;

		// Bundled themes are probed as /teacherthemes/1.txt through 30.txt; missing numbers are
		// skipped.
		for (int i = 1; i <= 30; i++) {
			file = getClass().getResourceAsStream("/teacherthemes/" + Integer.toString(i) + ".txt");
			if (file == null) {
				continue;
			}

			// Try to parse it
			try {
				stream = new InputStreamReader(file, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new ThemeException("No UTF-8: " + e.toString());
			}
			aTheme = new Prefs("", -1, 0, i);
			try {
				aTheme.readHeader(stream);

				// A theme not marked unlimited becomes usable only if the code after its data
				// matches one of two fixed values or the resource can't be rewound and skipped.
				if (!aTheme.unlimited) {
					// Read the code following the theme data
					int s0;
					s0 = Prefs.readBodyChecksum(stream);
					if ((s0 == 0x3B6A) || (s0 == 0x43F5)) aTheme.usable = true;

					// If the resource cannot be rewound and skipped, allow the theme
					boolean apkStripped = false;
					try {
						file.reset();
						long rc = file.skip(80);
						if (rc < 80) throw new IOException();
					} catch (IOException e) {
						apkStripped = true;
					}
					if (apkStripped) {
						aTheme.usable = true;
					}
				}
			} catch (IOException ex) {
				throw new ThemeException("Load from file: " + ex.toString());
			} finally {
				// Cleanup
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Register loaded theme if we don't know it
			Prefs found = findById(aTheme.themeId);
			if (found == null) {
				themes.addElement(aTheme);
			}
		}
	}

	public final void sortThemes() {
		VectorSorter.sort(themes);
	}

	public final void activate(Prefs aTheme) {
		// The previous theme is released first; if applying the new one fails, no theme is active.
		if (activeTheme != null) activeTheme.release();
		activeTheme = aTheme;
		if (activeTheme != null) {
			try {
				activeTheme.apply();
			} catch (Exception e) {
				AppController.getInstance().showError("Can't load theme: " + e.toString());
				activeTheme = null;
			}
		}

		MainMenu menu = MainMenu.getInstance();
		// The menu title is refreshed only when a MainMenu instance exists.
		if (menu != null) menu.updateTitle();
	}

	public final void deleteTheme(Prefs aTheme) {
		aTheme.release();
		themes.removeElement(aTheme);
		// Deleting the active theme activates the first remaining one, or none when the list is
		// empty.
		if (aTheme == activeTheme) {
			activate(themes.size() > 0 ? (Prefs) themes.elementAt(0) : null);
		}

		// If it was in RMS, delete it from there too
		if (aTheme.recordId > 0) {
			RecordStore db;
			try {
				db = RecordStore.openRecordStore("teacherthemes", true);
				db.deleteRecord(aTheme.recordId);
				db.closeRecordStore();
			} catch (Exception e) {
				AppController.getInstance().showError("Can't read questions from RMS: " + e.toString());
			}
			aTheme.recordId = 0;
			// Reload the active theme now that it is no longer in RMS
			if (aTheme == activeTheme) {
				try {
					activeTheme.apply();
				} catch (Exception e) {
					AppController.getInstance().showError("Can't load questions: " + e.toString());
				}
			}
		}
	}

	public final void addNewTheme(String name) {
		Prefs aTheme = new Prefs(name, 0, 0, 0);
		themes.addElement(aTheme);
		aTheme.usable = true;
		aTheme.save();
		sortThemes();
		activate(aTheme);
	}

	/**
	 * Unlike addNewTheme this does not sort; ServerSync sorts after calling it.
	 */
	public final void addTheme(Prefs aTheme) {
		themes.addElement(aTheme);
		aTheme.usable = true; // All RMS themes are usable
		aTheme.save();
		activate(aTheme);
	}

	/**
	 * name must not be null; the first match in list order wins.
	 */
	public final Prefs findByName(String name) {
		for (Enumeration e = themes.elements(); e.hasMoreElements();) {
			Prefs aTheme = (Prefs) e.nextElement();
			if (name.equals(aTheme.name)) return aTheme;
		}
		return null;
	}

	private Prefs findById(int id) {
		for (Enumeration e = themes.elements(); e.hasMoreElements();) {
			Prefs aTheme = (Prefs) e.nextElement();
			if (id == aTheme.themeId) return aTheme;
		}
		return null;
	}
}
