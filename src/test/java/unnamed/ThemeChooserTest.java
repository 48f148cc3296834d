/*
 * Runs View and Exam on the bundled six-item Capitals theme from the main menu. setUp sets
 * settings 1 and 3 to 0, so both modes go through the items in file order and the titles and texts
 * are predictable.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.*;

import org.junit.Before;
import org.junit.Test;

/**
 * View and Exam on the bundled theme, started from the main menu.
 */
public class ThemeChooserTest {
	SettingsList settings;

	@Before
	public void setUp() throws Exception {
		fresh();
		settings = SettingsList.getInstance();
		settings.setSetting1((byte) 0);
		settings.setSetting3((byte) 0);
	}

	@Test
	public void viewStepsThroughTheThemeAndEnds() {
		// An Exam session is opened and left first, so View must replace the Exam commands.
		choose("Exam");
		press("Back");
		choose("View");
		assertEquals("1/6", screen(ThemeChooser.class).getTitle());
		assertEquals("France|Paris|", text());
		assertFalse(has("Show"));
		// Previous on the first item leaves the title at 1/6.
		press("Previous");
		assertEquals("1/6", current().getTitle());
		press("Next");
		assertEquals("2/6", current().getTitle());
		assertEquals("Germany|Berlin|", text());
		press("Previous");
		assertEquals("France|Paris|", text());
		// Six Nexts from the first item go past the sixth, which ends the session with the alert.
		for (int i = 0; i < 6; i++) press("Next");
		assertEquals("End of the theme.", alert());
		screen(MainMenu.class);

		// Setting 2 = 1 swaps the sides, so the label becomes the question.
		settings.setSetting2((byte) 1);
		choose("View");
		assertEquals("Paris|France|", text());
	}

	@Test
	public void examRanksAnswersRepeatsMissedOnesAndSavesRanks() {
		choose("Exam");
		assertEquals("France||", text());
		assertFalse(has("Known"));
		press("Show");
		assertEquals("France|Paris|", text());
		// A Not known answer queues France again, so the play list grows from 6 to 7.
		press("Not known");
		assertEquals("2/7", current().getTitle());
		int asked = 1;
		while (current() instanceof ThemeChooser) {
			press("Show");
			press("Known");
			asked++;
		}
		// The loop ends when the end alert replaces the form; ten questions were asked in all.
		assertEquals(10, asked);
		assertEquals("End of the theme.", alert());
		screen(MainMenu.class);

		restart();
		// A different Exam order is set before Reset scores, which saves at once, so the restart
		// shows every score at 0.
		SettingsList.getInstance().setSetting3((byte) 2);
		choose("Exam");
		assertEquals("France||", text());
		press("Reset scores");
		press("Back");
		restart();
		assertTrue(ThemeStore.getInstance().activeTheme.toString().endsWith("Spain:Madrid:0\nAustria:Vienna:0\n"));
		assertFalse(ThemeStore.getInstance().activeTheme.toString().contains(":125\n"));
	}

	@Test
	public void editShowsAndSavesTheNewText() {
		choose("View");
		press("Edit");
		// The question stays and the answer changes; saving it uses a free save.
		type("France", "Paris, Ile-de-France");
		press("Save");
		assertEquals("Saved. 9 free saves left.", alert());
		screen(ThemeChooser.class);
		assertEquals("France|Paris, Ile-de-France|", text());
		press("Back");
		restart();
		assertTrue(ThemeStore.getInstance().activeTheme.toString().contains("France:Paris, Ile-de-France:0\n"));
	}

	@Test
	public void deleteRemovesTheCurrentItemAndSaves() {
		choose("View");
		press("Delete");
		// After Delete the next item moves to position 1 of 5.
		assertEquals("1/5", current().getTitle());
		assertEquals("Germany|Berlin|", text());
		press("Back");
		screen(MainMenu.class);
		restart();
		choose("Choose theme");
		assertEquals("Capitals (5)", entries()[0]);
	}
}
