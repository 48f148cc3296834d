/*
 * Shows a form with three language choices, preselected from the stored setting. show records the
 * screen that was current, builds the form and displays it. OK returns to that screen, then stores
 * the chosen index, saves the settings, reloads the theme store and applies the settings. It shows
 * an info message when the resulting language differs from startLanguage. Back only returns.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Language picker; the chosen index is stored through setLanguage.
 */
public final class ActionRunner extends Form implements CommandListener {
    /**
     * Replaced by a new form on every call to show, so no state carries over between visits.
     */
    public static ActionRunner instance = null;
    public Displayable previous = null;
    private ChoiceGroup languageChoice;
    private String[] languages;
    private static final Command okCommand = new Command("OK", Command.OK, 1);
    private static final Command backCommand = new Command(AppController.strings[22], Command.EXIT, 2);

    private ActionRunner(final Displayable previous) {
        super(AppController.strings[61]);
        this.previous = previous;
    }

    private void buildForm() {
        this.addCommand(ActionRunner.okCommand);
        this.addCommand(ActionRunner.backCommand);
        this.setCommandListener(this);
        this.languages = new String[] { "English", "\u010cesky", "Deutsch" };
        this.languageChoice = new ChoiceGroup(AppController.strings[63], ChoiceGroup.EXCLUSIVE, this.languages, null);
        // Gives the group a selection before the saved value is applied; the saved index must be
        // 0, 1 or 2, since ChoiceGroup rejects an index outside its three entries.
        this.languageChoice.setSelectedIndex(0, true);
        this.append(this.languageChoice);
        final SettingsList settings = AppController.getInstance().settings;
        this.languageChoice.setSelectedIndex(settings.getLanguage(), true);
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == ActionRunner.okCommand) {
            // The screen switches first, so the info message shown by saveLanguage can still
            // appear on top and lead back to previous.
            AppController.getInstance().display.setCurrent(this.previous);
            this.saveLanguage();
        }
        if (command == ActionRunner.backCommand) {
            AppController.getInstance().display.setCurrent(this.previous);
        }
    }

    public static void show() {
        // The current screen is captured before this form replaces it, so both commands can return
        // there.
        ActionRunner.instance = new ActionRunner(AppController.getInstance().display.getCurrent());
        instance.buildForm();
        AppController.getInstance().display.setCurrent(ActionRunner.instance);
    }

    private void saveLanguage() {
        final SettingsList settings = AppController.getInstance().settings;
        // The index fits a byte because the group has only three entries.
        settings.setLanguage((byte)languageChoice.getSelectedIndex());
        settings.saveSettings();
        try {
            // A failed reload is reported, but applySettings below still runs.
            AppController.getInstance().themeStore.load();
        } catch (ThemeException e) {
            AppController.getInstance().showError("Can't reload available themes");
        }
        settings.applySettings();
        // Checked after applySettings, so it sees any change applySettings makes to the language.
        if (settings.getLanguage() != settings.startLanguage) {
            AppController.getInstance().showInfo(AppController.strings[92], this.previous);
        }
    }
}
