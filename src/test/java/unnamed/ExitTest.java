/*
 * Checks that choosing Exit in the main menu destroys the MIDlet, saves the active theme's index
 * in the settings record and stops the request thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.Host.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit ends the MIDlet, so it has a JVM of its own.
 */
public class ExitTest {
	@Test
	public void exitSavesTheSettingsAndEndsTheMidlet() throws Exception {
		fresh();
		ThemeStore.getInstance().addNewTheme("Birds");
		// The request thread is taken before the exit, so the same thread can be joined after
		// ServerSync has stopped it.
		HttpRequestThread http = HttpRequestThread.getInstance();
		screen(MainMenu.class);
		choose("Exit");
		// The MIDlet ends away from the test thread, so this polls up to 200 times 25 ms before
		// checking.
		for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == midlet; i++) Thread.sleep(25);
		assertFalse(MIDletBridge.getCurrentMIDlet() == midlet);
		assertEquals(0, RecordStore.openRecordStore("teachersettings", true).getRecord(1)[0]);
		http.join(2000);
		assertFalse(http.isAlive());
	}
}
