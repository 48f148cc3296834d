/*
 * A form with two text fields for adding an item to the active theme (mode 0) or editing its
 * current item (any other mode). The constructor registers the instance that getInstance returns,
 * and buildForm has to run before show, which reads and fills the fields. On OK, unless
 * Prefs.unlimited is set, an edit counter kept in setting7 is decreased and reported. The change
 * is applied and the theme saved only while that counter was positive or when there is no limit.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ThemePicker extends Form implements CommandListener {
    /**
     * Set by the constructor, so the most recently built form is the one getInstance returns; null
     * before any is built.
     */
    private static ThemePicker instance = null;
    private TextField titleField = null;
    private TextField textField = null;
    private Displayable previous = null;
    public Prefs theme = null;
    private static final Command okCommand = new Command(AppController.strings[21], Command.OK, 0);
    private static final Command backCommand = new Command(AppController.strings[22], Command.EXIT, 1);
    public int mode = 0;

    public ThemePicker() {
        super(AppController.strings[62]);
        instance = this;
        this.setCommandListener(this);
    }

    public final void buildForm() {
        this.titleField = new TextField(AppController.strings[23], "", 30, TextField.ANY);
        this.append(this.titleField);
        // Each field is created with room for 30 characters and then raised to 200; the device may
        // grant less, which show handles by reading getMaxSize.
        this.titleField.setMaxSize(200);
        this.textField = new TextField(AppController.strings[24], "", 30, TextField.ANY);
        this.append(this.textField);
        this.textField.setMaxSize(200);
        this.addCommand(okCommand);
        this.addCommand(backCommand);
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == okCommand || command == backCommand) {
            if (command == okCommand) {
                // Stays 0 when unlimited, which is why the check below also tests unlimited.
                byte b = 0;
                if (!Prefs.unlimited) {
                    // Example: a counter of 3 becomes 2 and the message shows 2; at 0 nothing is
                    // changed and string 27 is shown.
                    if ((b = SettingsList.getInstance().getSetting7()) > 0) {
                        SettingsList.getInstance().setSetting7((byte)(b - 1));
                        AppController.getInstance().showInfo(AppController.strings[25] + (b - 1) + AppController.strings[26], this.previous);
                    }
                    else {
                        AppController.getInstance().showInfo(AppController.strings[27], this.previous);
                    }
                }
                if (b > 0 || Prefs.unlimited) {
                    if (this.mode == 0) {
                        // Prefs.addItem ignores the call while the theme's items aren't loaded.
                        this.theme.addItem(this.titleField.getString(), this.textField.getString());
                        MainMenu.getInstance().updateTitle();
                    }
                    else {
                        this.theme.updateCurrent(this.titleField.getString(), this.textField.getString());
                        AppController.getInstance().themeChooser.showItem();
                    }
                    // Writes the whole theme to RMS; the first save gives it a record id.
                    this.theme.save();
                }
                // Only the unlimited path switches screens here; the limited path has already
                // passed previous to showInfo.
                if (this.previous != null && Prefs.unlimited) {
                    AppController.getInstance().display.setCurrent(this.previous);
                }
            }
            // Back leaves the theme unchanged.
            if (command == backCommand && this.previous != null) {
                AppController.getInstance().display.setCurrent(this.previous);
            }
        }
    }

    public static ThemePicker getInstance() {
        return instance;
    }

    public final void show(final Displayable previous, final int mode, String question, String answer) {
        this.mode = mode;
        // The theme is fetched again on each call, so edits go to whichever theme is active at
        // that moment.
        this.theme = ThemeStore.getInstance().activeTheme;
        if (this.mode == 0) {
            if (question == null) {
                question = "";
            }
            if (answer == null) {
                answer = "";
            }
            // Text is cut to one below the field's maximum, e.g. 199 characters when the maximum
            // is 200.
            int n = this.titleField.getMaxSize() - 1;
            if (question.length() > n) {
                question = question.substring(0, n);
            }
            this.titleField.setString(question);
            n = this.textField.getMaxSize() - 1;
            if (answer.length() > n) {
                answer = answer.substring(0, n);
            }
            this.textField.setString(answer);
        }
        else {
            // Edit mode expects the theme to have a current item; getCurrentItem returns null
            // outside the play list.
            this.titleField.setString(this.theme.getCurrentItem().name);
            this.textField.setString(this.theme.getCurrentItem().label);
        }
        this.previous = previous;
        AppController.getInstance().display.setCurrent(this);
    }
}
