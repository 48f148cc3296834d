package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless host in this JVM and uses its screens as a user does.
 */
final class Host {
	static MIDlet midlet = null;
	static Display display = null;

	/** Starts the MIDlet once; later calls exit it and start it again on empty record stores. */
	static void fresh() throws Exception {
		if (midlet == null) {
			Thread host = new Thread(() -> Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
					"--propertiesjad", "stubs/Teacher.jad", "com.dorlaro.teacher.TeacherMidlet" }));
			// As a daemon, the host thread does not keep the JVM alive after the tests.
			host.setDaemon(true);
			host.start();
			// Waits up to 300 × 50 ms = 15 s for the engine to exist and own a display.
			for (int i = 0; i < 300 && (AppController.getInstance() == null || AppController.getInstance().display == null); i++) {
				Thread.sleep(50);
			}
			midlet = MIDletBridge.getCurrentMIDlet();
			display = AppController.getInstance().display;
			screen(MainMenu.class);
			return;
		}
		// Shutdown saves first, then every store is deleted, so the new engine starts as on a
		// first install.
		AppController.getInstance().shutdown();
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) RecordStore.deleteRecordStore(stores[i]);
		start(null);
	}

	/** Exits and starts again on the same record stores. */
	static void restart() {
		AppController.getInstance().shutdown();
		start(null);
	}

	/** What TeacherMidlet.startApp does, with the item an embedding program hands in. */
	static void start(String[] item) {
		// The new engine replaces the singleton, but the MIDlet and the display of the first start
		// stay.
		AppController engine = new AppController();
		engine.start(display, midlet, item, "standalone");
		engine.resume();
		settle();
		screen((Class) (item == null ? MainMenu.class : ThemeListScreen.class));
	}

	/** Waits until the display has done what it was asked to before now. */
	static void settle() {
		// The task runs after every callSerially request made before it, so queued alerts are
		// showing when this returns.
		final Object[] done = { null };
		synchronized (done) {
			display.callSerially(() -> {
				synchronized (done) {
					done[0] = done;
					done.notify();
				}
			});
			try {
				// If callSerially ran the task on this thread, the reentrant lock let it set done,
				// so no wait is needed. The wait is capped at 5 s.
				if (done[0] == null) done.wait(5000);
			} catch (InterruptedException e) {
			}
		}
	}

	static Displayable current() {
		return display.getCurrent();
	}

	/** Waits until the current screen is of this type. */
	static <T> T screen(Class<T> type) {
		// Waits up to 400 × 25 ms = 10 s.
		for (int i = 0; i < 400 && !type.isInstance(current()); i++) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
			}
		}
		if (!type.isInstance(current())) fail("expected " + type.getSimpleName() + ", showing " + current());
		return type.cast(current());
	}

	private static Object call(Displayable d, String method) {
		try {
			// These are declared on Displayable and are not public, so they are reached by
			// reflection.
			Method m = Displayable.class.getDeclaredMethod(method);
			m.setAccessible(true);
			return m.invoke(d);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static boolean has(String label) {
		return find(current(), label) != null;
	}

	private static Command find(Displayable d, String label) {
		Vector commands = (Vector) call(d, "getCommands");
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (c.getLabel().equals(label)) return c;
		}
		return null;
	}

	/** Presses the command with this label on the current screen. */
	static void press(String label) {
		Displayable d = current();
		Command c = find(d, label);
		if (c == null) fail("no command " + label + " on " + d.getTitle());
		((CommandListener) call(d, "getCommandListener")).commandAction(c, d);
		// The listener runs on the test thread, and settle waits for the screen changes it queued.
		settle();
	}

	/** Selects the entry of the current list that starts with this text. */
	static void choose(String entry) {
		List list = screen(List.class);
		for (int i = 0; i < list.size(); i++) {
			// Matching on the start lets "Capitals" select "Capitals (6)".
			if (list.getString(i).startsWith(entry)) {
				list.setSelectedIndex(i, true);
				((CommandListener) call(list, "getCommandListener")).commandAction(List.SELECT_COMMAND, list);
				settle();
				return;
			}
		}
		fail("no entry " + entry + " in " + list.getTitle());
	}

	static String[] entries() {
		List list = screen(List.class);
		String[] s = new String[list.size()];
		for (int i = 0; i < s.length; i++) s[i] = list.getString(i);
		return s;
	}

	/** Reads the alert shown now and dismisses it. */
	static String alert() {
		Alert a = screen(Alert.class);
		String s = a.getString();
		((CommandListener) call(a, "getCommandListener")).commandAction(Alert.DISMISS_COMMAND, a);
		settle();
		return s;
	}

	/** Types into the current text box, or into the text fields of the current form in order. */
	static void type(String... texts) {
		Displayable d = current();
		if (d instanceof TextBox) {
			((TextBox) d).setString(texts[0]);
			return;
		}
		Form f = (Form) d;
		// t counts only text fields, so the texts fill them in form order, and a field without a
		// text throws.
		for (int i = 0, t = 0; i < f.size(); i++) {
			if (f.get(i) instanceof TextField) ((TextField) f.get(i)).setString(texts[t++]);
		}
	}

	/** The texts of the string items of the current form. */
	static String text() {
		Form f = screen(Form.class);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < f.size(); i++) {
			// Each text is followed by '|', so an empty answer reads as "France||".
			if (f.get(i) instanceof StringItem) sb.append(((StringItem) f.get(i)).getText()).append('|');
		}
		return sb.toString();
	}
}
