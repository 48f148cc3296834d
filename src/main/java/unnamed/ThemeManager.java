/*
 * Shows the theme management menu with five entries and routes each choice. The first asks for a
 * name in a TextBox and creates a theme from it. Three open the shared theme list in different
 * modes, and one asks ServerSync for the list of themes on the server. One listener serves both
 * this list and the TextBox and tells them apart by command. populate must be called once after
 * construction to add the entries and commands.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class ThemeManager extends List implements CommandListener {
    // Singleton
    public static ThemeManager instance = null;
    public static ThemeManager getInstance() {
        return instance;
    }
    /**
     * These static commands take their labels from AppController.strings when the class is first
     * initialized, so the strings must be loaded by then.
     */
    private static final Command openCommand = new Command(AppController.strings[60], Command.SCREEN, 1);
    private static final Command backCommand = new Command(AppController.strings[11], Command.BACK, 3);
    private static final Command saveCommand = new Command(AppController.strings[77], Command.SCREEN, 1);
    private static final Command cancelCommand = new Command(AppController.strings[22], Command.BACK, 2);

    /**
     * Set by populate to each entry's position, so commandAction can map the selected index back
     * to an action.
     */
    public int newThemeIndex = -1;
    public int renameIndex = -1;
    public int deleteIndex = -1;
    public int downloadIndex = -1;
    public int uploadIndex = -1;

    public ThemeManager() {
        super(AppController.strings[4], List.IMPLICIT);
        instance = this;
    }


    public final void populate() {
        Image icon = null;
        try {
            icon = Image.createImage("/mi-theme-mgr.png");
        } catch(IOException ioe) {
            System.out.println(ioe.toString());
            ioe.printStackTrace();
        }
        this.append(AppController.strings[78], icon);
        newThemeIndex = 0;
        this.append(AppController.strings[79], icon);
        renameIndex = 1;
        this.append(AppController.strings[80], icon);
        deleteIndex = 2;
        this.append(AppController.strings[81], icon);
        downloadIndex = 3;
        this.append(AppController.strings[82], icon);
        uploadIndex = 4;

        this.setCommandListener(this);
        this.addCommand(openCommand);
        this.addCommand(backCommand);
    }





    public final void commandAction(Command c, Displayable d) {

        if (c == backCommand) {
            AppController.getInstance().display.setCurrent(MainMenu.getInstance());
        }

        if (c == List.SELECT_COMMAND || c == openCommand) {
            int index = this.getSelectedIndex();

            if (index == newThemeIndex) {
                // Ask for the theme name
                TextBox textBox = new TextBox(AppController.strings[83], AppController.strings[78], 20, TextField.ANY);
                textBox.addCommand(saveCommand);
                textBox.addCommand(cancelCommand);
                textBox.setCommandListener(this);
                AppController.getInstance().display.setCurrent(textBox);
            }
            if (index == renameIndex) {
                AppController.getInstance().themeList.open(this, 3, null, null);
            }
            if (index == deleteIndex) {
                AppController.getInstance().themeList.open(this, 2, null, null);
            }
            if (index == downloadIndex) {
                ServerSync.getInstance().request(ServerSync.MODE_LIST_THEMES, null, null);
            }
            if (index == uploadIndex) {
                AppController.getInstance().themeList.open(this, 5, null, null);
            }
        }



        if (c == saveCommand) {
            // Save is attached only to the TextBox, so the current displayable is that box when
            // this runs. The name is taken from it before the info message and the theme creation.
            TextBox tb = (TextBox) AppController.getInstance().display.getCurrent();
            String keyName = tb.getString();
            AppController.getInstance().showInfo(AppController.strings[84] + keyName + AppController.strings[85], this);
            ThemeStore.getInstance().addNewTheme(keyName);
        }

        if (c == cancelCommand) {
            // Cancel drops the TextBox and shows this list again without creating anything.
            AppController.getInstance().display.setCurrent(this);
        }


    }




}
