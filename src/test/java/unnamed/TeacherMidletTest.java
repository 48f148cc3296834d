/*
 * Drives each job of the main menu through the real screens as a user would, pressing commands and
 * choosing list entries through Host. Each test starts from empty record stores with the bundled
 * Capitals theme. Many tests restart on the same stores to check that themes, settings and items
 * are kept.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the main menu, started from the MIDlet as a user does.
 */
public class TeacherMidletTest {
	@Before
	public void setUp() throws Exception {
		fresh();
	}

	@Test
	public void startShowsTheMainMenuWithTheActiveTheme() {
		// After a fresh start the bundled theme is active and the menu has nine entries.
		assertEquals("Theme: Capitals", screen(MainMenu.class).getTitle());
		assertArrayEquals(new String[] { "Choose theme", "View", "Exam", "New question", "Theme manager", "Settings", "Info",
				"Register", "Exit" }, entries());
	}

	@Test
	public void newThemeIsCreatedListedAndActive() {
		choose("Theme manager");
		choose("New theme");
		type("Birds");
		press("Create");
		assertEquals("Theme Birds created.", alert());
		screen(ThemeManager.class);
		press("Back");
		// A created theme becomes the active one, and Back shows it in the menu title.
		assertEquals("Theme: Birds", screen(MainMenu.class).getTitle());
		choose("Choose theme");
		assertArrayEquals(new String[] { "Birds (0)", "Capitals (6)" }, entries());
		restart();
		assertEquals("Theme: Birds", screen(MainMenu.class).getTitle());
	}

	@Test
	public void renameThemeWithANameAndWithoutOne() {
		choose("Theme manager");
		choose("Rename theme");
		choose("Capitals");
		// A name of blank spaces changes nothing and brings no alert.
		type("  ");
		press("OK");
		assertEquals("Capitals (6)", entries()[0]);
		choose("Capitals");
		// The rename text box starts with the theme's current name.
		assertEquals("Capitals", screen(TextBox.class).getString());
		type("Cities");
		press("OK");
		assertEquals("Theme renamed.", alert());
		assertEquals("Cities (6)", entries()[0]);
		// Renaming the active theme also changes the main menu title.
		assertEquals("Theme: Cities", MainMenu.getInstance().getTitle());
		// the renamed active theme keeps its items: a question added now is saved with them
		press("Cancel");
		press("Back");
		choose("New question");
		type("Norway", "Oslo");
		press("Save");
		alert();
		restart();
		choose("Choose theme");
		// One theme with seven items after the restart shows the rename kept the six items and the
		// new one.
		assertArrayEquals(new String[] { "Cities (7)" }, entries());
	}

	@Test
	public void deleteUserThemeAndRestoreRenamedBundledTheme() {
		ThemeStore.getInstance().addNewTheme("Birds");
		choose("Theme manager");
		choose("Delete theme");
		choose("Birds");
		// Deleting a theme made by the user asks for confirmation first.
		assertEquals("Delete the theme Birds?|", text());
		press("Yes");
		assertEquals("Theme deleted.", alert());
		assertArrayEquals(new String[] { "Capitals (6)" }, entries());

		press("Cancel");
		choose("Rename theme");
		choose("Capitals");
		type("Cities");
		press("OK");
		alert();
		press("Cancel");
		choose("Delete theme");
		choose("Cities");
		// For a renamed bundled theme, delete asks to restore its content, and the list then shows
		// it under its first name again.
		assertEquals("The theme Cities gets back its original content. Continue?|", text());
		press("Yes");
		alert();
		assertArrayEquals(new String[] { "Capitals (6)" }, entries());
	}

	@Test
	public void chosenThemeIsActiveAfterANewStart() {
		ThemeStore.getInstance().addNewTheme("Birds");
		ThemeStore.getInstance().addNewTheme("animals");
		screen(MainMenu.class);
		choose("Choose theme");
		// Lower-case "animals" comes first, so the list is sorted without regard to case.
		assertArrayEquals(new String[] { "animals (0)", "Birds (0)", "Capitals (6)" }, entries());
		choose("Birds");
		assertEquals("Theme: Birds", screen(MainMenu.class).getTitle());
		restart();
		assertEquals("Theme: Birds", screen(MainMenu.class).getTitle());
	}

	@Test
	public void newQuestionIsSavedAndUsesAFreeSave() {
		choose("New question");
		type("Norway", "Oslo");
		press("Save");
		// Each saved question uses one of the free saves.
		assertEquals("Saved. 9 free saves left.", alert());
		screen(MainMenu.class);
		restart();
		choose("Choose theme");
		assertArrayEquals(new String[] { "Capitals (7)" }, entries());
	}

	@Test
	public void viewAndExamSettingsAreKept() {
		choose("Theme manager");
		choose("New theme");
		type("Volcanoes");
		press("Create");
		alert();
		press("Back");
		choose("Settings");
		choose("View settings");
		Form form = screen(Form.class);
		((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
		((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
		press("OK");
		choose("Exam settings");
		form = screen(Form.class);
		// The Exam settings form has three items, and the third is set to index 4.
		assertEquals(3, form.size());
		((ChoiceGroup) form.get(2)).setSelectedIndex(4, true);
		press("OK");
		screen(SettingsList.class);
		press("Back");
		assertEquals("Theme: Volcanoes", screen(MainMenu.class).getTitle());
		restart();
		choose("Settings");
		choose("View settings");
		form = screen(Form.class);
		// The order chosen in View settings is kept across the restart.
		assertEquals("Random", ((ChoiceGroup) form.get(0)).getString(((ChoiceGroup) form.get(0)).getSelectedIndex()));
		assertEquals(1, ((ChoiceGroup) form.get(1)).getSelectedIndex());
		press("Cancel");
		choose("Exam settings");
		assertEquals(4, ((ChoiceGroup) screen(Form.class).get(2)).getSelectedIndex());
	}

	@Test
	public void languageChangesAtTheNextStart() {
		choose("Settings");
		choose("Language");
		((ChoiceGroup) screen(Form.class).get(0)).setSelectedIndex(2, true);
		press("OK");
		// The confirmation is already in German, while the menus change only after the restart.
		assertEquals("Die Sprache ändert sich beim nächsten Start.", alert());
		restart();
		assertEquals("Thema: Capitals", screen(MainMenu.class).getTitle());
		assertEquals("Thema wählen", entries()[0]);
		choose("Info");
		// The Info screen's units are translated too.
		assertTrue(text().contains(" Bytes|"));
	}

	@Test
	public void infoShowsStorageAndAbout() throws Exception {
		choose("Info");
		String info = text();
		RecordStore rs = RecordStore.openRecordStore("teacherthemes", true);
		// The first line is a positive byte count, the second the size of the themes store, then
		// the about text.
		assertTrue(info, info.matches("(?s)[1-9][0-9]* bytes\\|" + rs.getSize() + " bytes\\|Teacher helps.*\\|2007 \nDorlaro, www.vendor.example\\|"));
		press("Back");
		screen(MainMenu.class);
	}

	@Test
	public void registrationCodeIsRefused() {
		choose("Register");
		assertTrue(text().contains("www.vendor.example"));
		press("Register");
		type("3B6A43F5");
		press("Submit");
		// ThemeValidator.isValid returns false for every code, so Prefs.unlimited stays false and
		// the menu keeps Register at index 7.
		assertEquals("Invalid code.", alert());
		assertFalse(Prefs.unlimited);
		assertEquals("Register", entries()[7]);
	}

	@Test
	public void itemHandedInGoesToThePickedTheme() {
		ThemeStore.getInstance().addNewTheme("Birds");
		// A start with a handed-in question and answer opens the theme list titled "Add to theme"
		// instead of the main menu.
		start(new String[] { "Robin", "Red breast" });
		assertEquals("Add to theme", screen(ThemeListScreen.class).getTitle());
		choose("Birds");
		type("Robin", "Redbreast");
		press("Save");
		assertEquals("Saved. 9 free saves left.", alert());
		restart();
		choose("Choose theme");
		assertEquals("Birds (1)", entries()[0]);
	}
}
