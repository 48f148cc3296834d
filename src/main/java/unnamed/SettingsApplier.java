/*
 * One form class serves two settings screens, chosen by the mode passed to show. Mode 1 shows
 * three exclusive choice groups bound to settings 3, 4 and 5; any other mode shows two groups
 * bound to settings 1 and 2. show captures the current screen, builds the form from the stored
 * values and displays it. OK writes the selected indices back, saves the settings, reloads the
 * theme store and returns; Back returns without writing.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class SettingsApplier extends Form implements CommandListener {
    public static SettingsApplier instance = null;
    public Displayable previous = null;
    /**
     * 1 selects the three-group layout; every other value selects the two-group one.
     */
    private int mode = 0;
    private ChoiceGroup firstChoice;
    private ChoiceGroup secondChoice;
    private ChoiceGroup thirdChoice;
    private String[] firstOptions;
    private String[] secondOptions;
    private String[] thirdOptions;
    private static final Command okCommand = new Command("OK", Command.OK, 1);
    private static final Command backCommand = new Command(AppController.strings[22], Command.EXIT, 2);

    private SettingsApplier(final String s, final Displayable previous) {
        super(s);
        this.previous = previous;
    }

    private void buildForm(final int mode) {
        this.mode = mode;
        this.addCommand(SettingsApplier.okCommand);
        this.addCommand(SettingsApplier.backCommand);
        this.setCommandListener(this);
        this.firstOptions = new String[]{AppController.strings[65], AppController.strings[66], AppController.strings[67]};
        this.secondOptions = new String[]{AppController.strings[69], AppController.strings[70]};
        this.thirdOptions = new String[]{AppController.strings[72], AppController.strings[73], AppController.strings[74], AppController.strings[75], AppController.strings[76]};
        this.firstChoice = new ChoiceGroup(AppController.strings[64], ChoiceGroup.EXCLUSIVE, this.firstOptions, null);
        // Gives each group a selection before the stored values replace it; stored values must fit
        // the option counts, 0 to 2, 0 to 1 and 0 to 4, or ChoiceGroup rejects the index.
        this.firstChoice.setSelectedIndex(0, true);
        this.secondChoice = new ChoiceGroup(AppController.strings[68], ChoiceGroup.EXCLUSIVE, this.secondOptions, null);
        this.secondChoice.setSelectedIndex(0, true);
        this.thirdChoice = new ChoiceGroup(AppController.strings[71], ChoiceGroup.EXCLUSIVE, this.thirdOptions, null);
        this.thirdChoice.setSelectedIndex(0, true);
        this.append(this.firstChoice);
        this.append(this.secondChoice);
        // The third group is built in every mode but only shown and read in mode 1.
        if (this.mode == 1) {
            this.append(this.thirdChoice);
        }
        final SettingsList settings = AppController.getInstance().settings;
        if (this.mode == 1) {
            this.firstChoice.setSelectedIndex(settings.getSetting3(), true);
            this.secondChoice.setSelectedIndex(settings.getSetting4(), true);
            // Index 4, the last option, is the value for which Prefs.answerCurrent queues no
            // repeats.
            this.thirdChoice.setSelectedIndex(settings.getSetting5(), true);
        }
        else {
            this.firstChoice.setSelectedIndex(settings.getSetting1(), true);
            this.secondChoice.setSelectedIndex(settings.getSetting2(), true);
        }
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == SettingsApplier.okCommand) {
            // The settings are written before the screen switches back.
            this.saveSettings();
            AppController.getInstance().display.setCurrent(this.previous);
        }
        if (command == SettingsApplier.backCommand) {
            AppController.getInstance().display.setCurrent(this.previous);
        }
    }

    public static void show(final int n) {
        String s;
        // Mode 1 takes title string 45, every other mode string 46.
        if (n == 1) {
            s = AppController.strings[45];
        }
        else {
            s = AppController.strings[46];
        }
        // The screen current before this form is kept so both commands can return to it.
        SettingsApplier.instance = new SettingsApplier(s, AppController.getInstance().display.getCurrent());
        SettingsApplier.instance.buildForm(n);
        AppController.getInstance().display.setCurrent(SettingsApplier.instance);
    }

    private void saveSettings() {
        final SettingsList settings = AppController.getInstance().settings;
        if (this.mode == 1) {
            // Indices of these groups are at most 4, so the byte casts keep the value.
            settings.setSetting3((byte)this.firstChoice.getSelectedIndex());
            settings.setSetting5((byte)this.thirdChoice.getSelectedIndex());
            settings.setSetting4((byte)this.secondChoice.getSelectedIndex());
        }
        else {
            settings.setSetting1((byte)this.firstChoice.getSelectedIndex());
            settings.setSetting2((byte)this.secondChoice.getSelectedIndex());
        }
        settings.saveSettings();
        try {
            // A failed reload is reported, but the settings are already saved and the form still
            // returns.
            AppController.getInstance().themeStore.load();
        } catch (ThemeException e) {
            AppController.getInstance().showError("Can't reload available themes");
        }
    }
}
