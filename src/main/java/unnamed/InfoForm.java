package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

public final class InfoForm extends Form implements CommandListener {
    public StringItem freeSpaceItem;
    public StringItem usedSpaceItem;
    public StringItem aboutItem;
    public StringItem copyrightItem;

    /**
     * The label is read from AppController.strings when the class is first initialized, so the
     * strings must be loaded before then.
     */
    private static final Command backCommand = new Command(AppController.strings[11], Command.BACK, 3);


    public InfoForm() {
        super("Info");
        this.freeSpaceItem = new StringItem(AppController.strings[28], "");
        this.usedSpaceItem = new StringItem(AppController.strings[29], "");
        this.aboutItem = new StringItem(AppController.strings[30], AppController.strings[31]);
        this.copyrightItem = new StringItem("Copyright: ", "2007 \n" + AppController.strings[32] + ", www.vendor.example");
    }


    public final void populate() {
        this.append(this.freeSpaceItem);
        this.append(this.usedSpaceItem);
        this.append(this.aboutItem);
        this.append(this.copyrightItem);
        this.refresh();
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }



    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            AppController.getInstance().display.setCurrent(MainMenu.getInstance());
        }
    }


    public final void refresh() {
        this.updateStorageInfo();
        // When Prefs.unlimited is set, the about text is replaced by the first six characters of
        // the stored password in upper case.
        if (Prefs.unlimited) {
            this.aboutItem.setText(SettingsList.getInstance().password.substring(0, 6).toUpperCase());
        }
    }


    private void updateStorageInfo() {
        int size = 0;
        int freeSize = 0;

        try {
            // The store is opened with create set to true, so a missing store is created empty. If
            // opening or reading fails, both sizes stay 0 and the labels show 0.
            RecordStore rs = RecordStore.openRecordStore("teacherthemes", true);
            size = rs.getSize();
            freeSize = rs.getSizeAvailable();
            rs.closeRecordStore();
        } catch (Exception e) {

        }

        this.freeSpaceItem.setText(Integer.toString(freeSize) + AppController.strings[33]);
        this.usedSpaceItem.setText(Integer.toString(size) + AppController.strings[33]);
    }

}
