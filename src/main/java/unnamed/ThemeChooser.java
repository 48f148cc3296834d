/*
 * A Form that steps through the active theme's play list one item at a time, in View (mode 1) or
 * Exam (mode 2). setMode reads the direction and order for the mode from SettingsList, arranges
 * and rewinds the active Prefs, and swaps in that mode's commands. showItem then fills the
 * question and answer items from the current RankedEntry. commandAction moves the theme's
 * position, passes Exam marks to answerCurrent and, through step, ends the session once
 * getCurrentItem returns null. setMode must run before showItem or any command, since theme stays
 * null until then.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Learning screen for the active theme: View (mode 1) shows question and answer, Exam (mode 2)
 * shows the question until Show, then ranks the answer.
 */
public final class ThemeChooser extends Form implements CommandListener {
	/**
	 * These static commands read AppController.strings when the class loads, so the string table
	 * must already be loaded, as AppController.start does through SettingsList before it creates
	 * this screen.
	 */
	private static final Command nextCommand = new Command(AppController.strings[39], Command.SCREEN, 1);
	private static final Command previousCommand = new Command(AppController.strings[40], Command.SCREEN, 2);
	private static final Command showCommand = new Command(AppController.strings[41], Command.SCREEN, 1);
	private static final Command knownCommand = new Command(AppController.strings[42], Command.SCREEN, 1);
	private static final Command unsureCommand = new Command(AppController.strings[43], Command.SCREEN, 2);
	private static final Command unknownCommand = new Command(AppController.strings[44], Command.SCREEN, 3);
	private static final Command editCommand = new Command(AppController.strings[47], Command.SCREEN, 4);
	private static final Command deleteCommand = new Command(AppController.strings[48], Command.SCREEN, 5);
	private static final Command resetCommand = new Command(AppController.strings[51], Command.SCREEN, 6);
	private static final Command backCommand = new Command(AppController.strings[11], Command.BACK, 7);

	/**
	 * 0 until setMode is called; setMode treats every value other than 1 as Exam.
	 */
	public int mode = 0;
	private Prefs theme = null;
	// 0 asks the item's name, 1 its label
	private byte direction = 0;
	private StringItem questionItem;
	private StringItem answerItem;

	public ThemeChooser() {
		super("");
		questionItem = new StringItem(AppController.strings[23], "");
		answerItem = new StringItem(AppController.strings[24], "");
		this.append(questionItem);
		this.append(answerItem);
		this.addCommand(editCommand);
		this.addCommand(deleteCommand);
		this.addCommand(backCommand);
		this.setCommandListener(this);
	}

	public final void setMode(int mode) {
		this.mode = mode;
		SettingsList settings = SettingsList.getInstance();
		theme = ThemeStore.getInstance().activeTheme;
		// View takes direction from setting 2 and order from setting 1, Exam from settings 4 and
		// 3; for example mode 2 with setting 4 = 1 asks each label and answers with the name.
		direction = (mode == 1) ? settings.getSetting2() : settings.getSetting4();
		theme.arrange((mode == 1) ? settings.getSetting1() : settings.getSetting3());
		// The rewind follows the arrange, so each session starts at the first item of the new
		// order.
		theme.rewind();
		// Every mode-dependent command is removed first, so commands left from an earlier session
		// in the other mode do not stay on the form.
		this.removeCommand(nextCommand);
		this.removeCommand(previousCommand);
		this.removeCommand(resetCommand);
		this.removeCommand(showCommand);
		if (mode == 1) {
			this.addCommand(nextCommand);
			this.addCommand(previousCommand);
		} else {
			this.addCommand(resetCommand);
		}
		showItem();
	}

	// Shows the current item, its answer only in View
	public final void showItem() {
		RankedEntry item = theme.getCurrentItem();
		// The title is the 1-based position over the play list size, for example position 0 of 6
		// gives "1/6"; the size can grow when a missed item is queued again.
		this.setTitle(Integer.toString(theme.position + 1) + "/" + Integer.toString(theme.getPlayListSize()));
		questionItem.setText((direction == 0) ? item.name : item.label);
		// In Exam the answer stays blank until Show is pressed.
		answerItem.setText((mode == 1) ? answer() : "");
		// The ranking commands are taken off for each new item, so in Exam they appear only after
		// Show, which is added back here.
		this.removeCommand(knownCommand);
		this.removeCommand(unsureCommand);
		this.removeCommand(unknownCommand);
		if (mode == 2) this.addCommand(showCommand);
	}

	/**
	 * The checks are separate ifs, not else-ifs; each command is a distinct object, so only one
	 * branch runs.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == nextCommand) {
			theme.next();
			// Going through step means a Next past the last item ends the session instead of
			// showing a null item.
			step();
		}
		// Previous is ignored on the first item, so the position never goes below 0.
		if (c == previousCommand && theme.position > 0) {
			theme.previous();
			showItem();
		}
		if (c == showCommand) {
			answerItem.setText(answer());
			this.removeCommand(showCommand);
			this.addCommand(knownCommand);
			this.addCommand(unsureCommand);
			this.addCommand(unknownCommand);
		}
		// The marks 100, 200 and 300 go to answerCurrent; with 200 or 300 the item is queued again
		// later in the play list.
		if (c == knownCommand) mark(100);
		if (c == unsureCommand) mark(200);
		if (c == unknownCommand) mark(300);
		if (c == editCommand) {
			// Edit opens ThemePicker in mode 1 with this form as the screen it goes back to.
			ThemePicker.getInstance().show(this, 1, null, null);
		}
		if (c == deleteCommand) {
			// The removal is saved at once; step then shows the item that has moved into the
			// current position, or ends the session if there is none.
			theme.removeItem(theme.getCurrentItem());
			theme.save();
			step();
		}
		if (c == resetCommand) {
			// The scores are reset and saved without moving, so the current question stays on
			// screen.
			theme.resetScores();
			theme.save();
		}
		if (c == backCommand) {
			// The play list is reset on Back as well as when step ends a session, so both ways out
			// leave the theme in the same state.
			theme.resetPlayList();
			AppController.getInstance().display.setCurrent(MainMenu.getInstance());
		}
	}

	// The side of the current item that the question does not show
	private String answer() {
		// Direction 0 asks the name and answers with the label; any other value does the reverse.
		RankedEntry item = theme.getCurrentItem();
		return (direction == 0) ? item.label : item.name;
	}

	/**
	 * The mark goes to the current item before it advances, so the answer is recorded for the
	 * question that was shown.
	 */
	private void mark(int answer) {
		theme.answerCurrent(answer);
		theme.next();
		step();
	}

	// Shows the current item, or past the last one ends the session
	private void step() {
		if (theme.getCurrentItem() != null) {
			showItem();
		} else {
			theme.resetPlayList();
			// The end message appears with MainMenu as the next screen, so the menu follows once
			// the alert is dismissed.
			AppController.getInstance().showInfo(AppController.strings[52], MainMenu.getInstance());
		}
	}
}
