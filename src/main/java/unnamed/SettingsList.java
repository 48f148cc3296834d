/*
 * Holds eight setting bytes and a password, keeps them as two records in their own record store,
 * and shows a three-entry menu that opens the settings screens. initialize must run first: it
 * fills in defaults, loads or creates the stored records, applies the language and the unlimited
 * flag, then builds the commands and list items. The byte setters only change memory; saveSettings
 * writes both records back, and only setSetting7 calls it by itself. Other classes reach the
 * instance through getInstance.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsList extends List implements CommandListener {

    /**
     * Set by the constructor, so getInstance returns null until a SettingsList has been built, and
     * afterwards the most recently built one.
     */
    public static SettingsList instance = null;

    private static Command openCommand;
    private static Command backCommand;

    /**
     * Eight bytes. Index 6 is the language, used by getLanguage and setLanguage; the other indexes
     * have only numbered accessors.
     */
    private byte[] settingsData;
    /**
     * Held decoded and stays null until loadSettings runs; saveSettings needs it to be non-null.
     */
    public String password = null;

    public int viewSettingsIndex = -1;
    public int examSettingsIndex = -1;
    public int languageIndex = -1;

    public SettingsList() {
        super("", List.IMPLICIT);
        this.instance = this;
    }

    public final void initialize() throws ThemeException {
        // Fill initial values (first row found in record store)
        this.settingsData = new byte[8];
        this.settingsData[0] = 0x00;
        this.settingsData[1] = 0x02;
        this.settingsData[2] = 0x00;
        this.settingsData[3] = 0x02;
        this.settingsData[4] = 0x00;
        this.settingsData[5] = 0x01;
        // These defaults are stored when the store lacks its two records. They also stay in use if
        // the stored record 1 has a different length.
        this.settingsData[6] = detectLocaleLanguage(); // Language
        this.settingsData[7] = 0x0a;

        // Load settings from dedicated RecordStore (if any)
        loadSettings();
        // Apply the loaded settings
        this.applySettings();

        // Title
        this.setTitle(AppController.strings[5]);

        // Fill commands
        openCommand = new Command(AppController.strings[60], Command.SCREEN, 1);
        // Like the title, these labels are read only after applySettings, so they come from
        // AppController.strings once the stored language has been applied.
        backCommand = new Command(AppController.strings[11], Command.BACK, 3);
        this.addCommand(openCommand);
        this.addCommand(backCommand);
        this.setCommandListener(this);

        // Fill list
        Image icon = null;
        try {
            // If the icon cannot be loaded, the error is printed and the entries are appended with
            // a null image.
            icon = Image.createImage("/mi-settings.png");
        } catch(IOException ioe) {
            System.out.println(ioe.toString());
            ioe.printStackTrace();
        }
        this.append(AppController.strings[46], icon);
        // The index fields record where each entry landed, so commandAction can map the selection
        // back to a screen.
        viewSettingsIndex = 0;
        this.append(AppController.strings[45], icon);
        examSettingsIndex = 1;
        this.append(AppController.strings[61], icon);
        languageIndex = 2;
    }



    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            AppController.getInstance().display.setCurrent(MainMenu.getInstance());
        }

        // Back and select are tested separately. Selection calls SettingsApplier.show with 0 for
        // the first entry and 1 for the second, and ActionRunner.show for the language entry.
        if (c == List.SELECT_COMMAND || c == openCommand) {
            int index = this.getSelectedIndex();

            if (index == viewSettingsIndex) {
                SettingsApplier.show(0);
            }

            if (index == examSettingsIndex) {
                SettingsApplier.show(1);
            }

            if (index == languageIndex) {
                ActionRunner.show();
            }
        }

    }



    // Singleton
    public static SettingsList getInstance() {
        return instance;
    }


    // Loads settings and password from the dedicated recordstore, creating the default records when they are missing
    private void loadSettings() throws ThemeException {
        try {
            RecordStore rs = RecordStore.openRecordStore("teachersettings", true);
            if (rs == null) {
                throw new ThemeException("Cannot open recordstore");
            }

            // One record with some settings in first entry, second entry contains password
            if (rs.getNumRecords() != 2) {
                // Any record count other than two appends a fresh pair: the current defaults and a
                // one-byte placeholder for the password. The code then reads records by ids 1 and
                // 2.
                rs.addRecord(this.settingsData, 0, this.settingsData.length);
                rs.addRecord("x".getBytes(), 0, 1);
            }

            // Record 1 holds the settings
            byte[] passRawData;
            byte[] readData = rs.getRecord(1);
            if (readData != null) {
                // A stored settings record of another length is ignored and the defaults are kept.
                if (readData.length == this.settingsData.length) {
                    this.settingsData = readData;
                }
            }
            else {
                throw new ThemeException("Cannot read recordstore 1, record 1");
            }
            readData = rs.getRecord(2);
            if (readData != null && ((passRawData = readData) != null)) {
                // The placeholder 'x' decodes to 'k', which is shorter than eight characters, so
                // it loads back as an empty password.
                this.password = new String(passRawData);
                // Decode password with ROT-13 algorithm
                this.password = SettingsList.rot13(this.password);
                // A password shorter than 8 chars counts as no password
                if (this.password.length() < 8) {
                    this.password = "";
                }
            }
            else {
                throw new ThemeException("Cannot read recordstore 1, record 2");
            }

            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
            // Any record store failure comes out as a ThemeException, which initialize passes on
            // to its caller.
            throw new ThemeException("Cannot work with recordstore: " + rse.toString());
        }


        // Cache the language
        this.startLanguage = this.getLanguage();
    }



    // Apply all settings to their views (also needed at startup to set defaults to correct values)
    public final void applySettings() {
        // Language
        AppController.applyLanguage(this.getLanguage());
        // Enabled?
        Prefs.unlimited = ThemeValidator.isValid(this.password);
    }


    // Save settings to recordstore
    public final void saveSettings() {
        try {
            // setRecord on ids 1 and 2 needs both records to exist, which loadSettings ensures.
            RecordStore rs = RecordStore.openRecordStore("teachersettings", true);

            // First record holds settings
            rs.setRecord(1, this.settingsData, 0, this.settingsData.length);

            // Second record holds the password
            byte[] passwordRaw = SettingsList.rot13(this.password).getBytes();
            // If password is empty (no data), put something there (prevents dead record)
            if (this.password.length() == 0) {
                // An empty password would give a zero-length record, so one placeholder byte is
                // written instead; loading turns it back into an empty password.
                passwordRaw = "x".getBytes();
            }
            rs.setRecord(2, passwordRaw, 0, passwordRaw.length);
            rs.closeRecordStore();
        }
        catch(RecordStoreException rse) {
            rse.printStackTrace();
            // A failed save is reported through showError, and the in-memory settings keep their
            // new values.
            AppController.getInstance().showError("Settings can't be saved: " + rse.toString());
        }
    }


    // ROT-13 encode/decode; applying it twice gives back the original
    public static String rot13(String data) {
        StringBuffer out = new StringBuffer();
        for (int i=0; i < data.length(); i++) {
            char a = data.charAt(i);
            // Example: 'n' (0x6E) gives upper 32 and 'N'. (13 + 13) % 26 = 0 gives 'A', and OR
            // with 32 gives back 'a'.
            int upper = (a & 32); // Keep the case bit (0x20) so it can be restored afterwards
            a = (char) (a & (~32)); // Convert to uppercase

            if (a >= 'A' && a <= 'Z') {
                char encryptedChar =  (char) (65 + ( (a - 65) + 13) % 26 );
                out.append( (char) (encryptedChar | upper) );
            }
            else {
                // Clearing bit 0x20 and setting it again leaves a non-letter unchanged, so digits,
                // punctuation and non-ASCII characters pass through as they were.
                out.append( (char) (a | upper) );
            }
        }
        return out.toString();
    }

    // Language and locale lookup: 0 default, 1 Czech, 2 German
    private static byte detectLocaleLanguage() {
        String locale = System.getProperty("microedition.locale");
        if (locale != null) {
            locale = locale.toLowerCase(); // We want to ignore case
            // Codes are matched anywhere in the lowercased locale string, and the Czech test runs
            // first, so a locale containing both codes gives 1.
            if (locale.indexOf("cs") >= 0 || locale.indexOf("cz") >= 0) {
                return 1;
            }
            if (locale.indexOf("de") >= 0 || locale.indexOf("at") >= 0) {
                return 2;
            }
        }


        // A null property or a locale that matches neither test falls back to 0.
        return 0;
    }








    public final byte getSetting1() {
        return this.settingsData[1];
    }
    public final void setSetting1(byte setting1) {
        this.settingsData[1] = setting1;
    }

    public final byte getSetting2() {
        return this.settingsData[2];
    }
    public final void setSetting2(byte setting2) {
        this.settingsData[2] = setting2;
    }

    public final byte getSetting3() {
        return this.settingsData[3];
    }
    public final void setSetting3(byte setting3) {
        this.settingsData[3] = setting3;
    }

    public final byte getSetting4() {
        return this.settingsData[4];
    }
    public final void setSetting4(byte setting4) {
        this.settingsData[4] = setting4;
    }

    public final byte getSetting5() {
        return this.settingsData[5];
    }
    public final void setSetting5(byte setting5) {
        this.settingsData[5] = setting5;
    }

    public final byte getSetting0() {
        return this.settingsData[0];
    }
    public final void setSetting0(byte setting0) {
        this.settingsData[0] = setting0;
    }

    public final byte getLanguage() {
        return this.settingsData[6];
    }
    public final void setLanguage(byte language) {
        this.settingsData[6] = language;
    }

    public final byte getSetting7() {
        return this.settingsData[7];
    }
    public final void setSetting7(byte setting7) {
        this.settingsData[7] = setting7;
        // Unlike the other setters, this one writes both records to the store at once.
        this.saveSettings();
    }

    /**
     * The language value captured right after loading; later setLanguage calls do not change it.
     */
    public byte startLanguage;


}
