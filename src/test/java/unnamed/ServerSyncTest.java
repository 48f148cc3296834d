/*
 * Starts a separate Java process on port 8765 as the theme server, with a temporary folder as its
 * store, and runs uploads and downloads through the Theme manager screens; one test also hands
 * ServerSync answers directly. setUp waits until the port accepts connections and tearDown ends
 * the process. The last test calls tearDown early to cause a failed connection.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.Host.*;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Download and upload against the theme server stand-in, which stubs/Teacher.jad points at.
 */
public class ServerSyncTest {
	Process server;
	File folder;

	@Before
	public void setUp() throws Exception {
		fresh();
		folder = Files.createTempDirectory("themes").toFile();
		// The JVM runs the server's source file directly; its output is discarded so it cannot
		// fill a pipe.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ThemeServer.java", "8765",
				folder.getPath()).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Polls up to 200 times 50 ms until a socket connects, and returns on the first success.
		for (int i = 0; i < 200; i++) {
			try (Socket s = new Socket("127.0.0.1", 8765)) {
				return;
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
		fail("the theme server did not start");
	}

	@After
	public void tearDown() throws Exception {
		server.destroy();
		server.waitFor();
	}

	/**
	 * Puts a file named after the theme into the server's folder, as an upload would.
	 */
	void put(String name, String text) throws IOException {
		Files.write(new File(folder, name).toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void uploadStoresTheThemeAndAsksBeforeOverwriting() throws Exception {
		// The name is sent as the server keeps it, so a name with '&' is found on the server again
		choose("Theme manager");
		choose("New theme");
		type("Q&A");
		press("Create");
		alert();
		choose("Upload theme");
		choose("Q&A");
		// The server keeps "Q&A" as "Q-A", and the second upload below still finds it under that
		// name.
		assertEquals("Saved on the server as Q-A", alert());
		choose("Upload theme");
		choose("Q&A");
		// text() joins the form's string items, each followed by '|', so the confirmation form has
		// one item.
		assertEquals("The theme Q-A is on the server already. Overwrite it?|", text());
		press("Cancel");
		press("Back");
		choose("Choose theme");
		choose("Capitals");

		choose("Theme manager");
		choose("Upload theme");
		choose("Capitals");
		assertEquals("Saved on the server as Capitals", alert());
		screen(ThemeManager.class);
		// The stored file starts with the theme header followed by the first item in the text
		// format.
		assertTrue(new String(Files.readAllBytes(new File(folder, "Capitals").toPath()), "UTF-8").startsWith("Capitals:6:1\nFrance:Paris:0\n"));

		choose("Upload theme");
		choose("Capitals");
		assertEquals("The theme Capitals is on the server already. Overwrite it?|", text());
		press("Cancel");
		screen(ThemeManager.class);
		choose("Upload theme");
		choose("Capitals");
		text();
		// OK overwrites the theme on the server, after which the Theme manager's list comes back.
		press("OK");
		assertEquals("Saved on the server as Capitals", alert());
		press("Back");
		choose("View");
		// After the uploads the active theme still opens in View with its six items.
		assertEquals("1/6", screen(ThemeChooser.class).getTitle());
	}

	@Test
	public void downloadAddsNewThemesAndAsksBeforeReplacing() throws Exception {
		put("Birds", "Birds:2:0\nRobin:Redbreast:0\nWren:Small:300\n");
		put("Capitals", "Capitals:1:0\nPeru:Lima:0\n");
		choose("Theme manager");
		choose("Download themes");
		assertEquals("Themes on the server", screen(ThemeListScreen.class).getTitle());
		// The server list shows each theme with its item count, including Capitals, which also
		// exists here.
		assertArrayEquals(new String[] { "Birds (2)", "Capitals (1)" }, entries());
		choose("Birds");
		assertEquals("Theme Birds downloaded.", alert());
		assertEquals("Theme: Birds", MainMenu.getInstance().getTitle());
		assertEquals("Birds:2:0\nRobin:Redbreast:0\nWren:Small:300\n", ThemeStore.getInstance().activeTheme.toString());

		choose("Download themes");
		choose("Capitals");
		assertEquals("The theme Capitals is here already. Replace it?|", text());
		// No goes back to the server list without downloading.
		press("No");
		screen(ThemeListScreen.class);
		choose("Capitals");
		text();
		press("Yes");
		assertEquals("Theme Capitals downloaded.", alert());
		press("Back");
		choose("Choose theme");
		// After Yes the list still has one Capitals entry, so the download replaced the local
		// theme.
		assertArrayEquals(new String[] { "Birds (2)", "Capitals (1)" }, entries());
		choose("Birds");
		assertEquals("Theme: Birds", screen(MainMenu.class).getTitle());
	}

	@Test
	public void emptyListStoppedServerAndAnswersThatAreRefused() throws Exception {
		choose("Theme manager");
		choose("Download themes");
		// With an empty server folder no list appears and the Theme manager stays on screen.
		screen(ThemeManager.class);

		ServerSync sync = ServerSync.getInstance();
		sync.mode = ServerSync.MODE_GET_THEME;
		// An answer of the form "M:" text is shown as an alert.
		sync.handleResponse("VER:1.0|M:No such theme");
		assertEquals("No such theme", alert());
		screen(ThemeManager.class);
		try {
			// A protocol version other than 1.0 raises an IOException.
			sync.handleResponse("VER:2.0|D|Birds:0:0\n");
			fail("a wrong protocol version is taken");
		} catch (IOException e) {
			assertEquals("Incorrect protocol version or corrupted data", e.getMessage());
		}

		// With the server stopped, the download ends in a "Connection failed" alert.
		tearDown();
		choose("Download themes");
		assertTrue(alert().startsWith("Connection failed: "));
		screen(ThemeManager.class);
	}
}
