/*
 * Builds the application's main menu list and routes each selection to the matching screen or
 * action. populate appends the entries and records each one's list position in the index fields.
 * commandAction compares the selected position against those fields, so populate must run before
 * the menu is used. The cart entry is added only while Prefs.unlimited is false. Choosing it leads
 * through an info form and a text box whose commands all come back to commandAction, where an
 * entered code is checked and stored in the settings. updateTitle puts the active theme's name in
 * the title.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

public final class MainMenu extends List
implements CommandListener
{
  /**
   * Labels come from AppController.strings, so that array must be filled before this class is
   * first loaded.
   */
  private static final Command selectCommand = new Command(AppController.strings[9], Command.OK,
							   1);
  private static final Command exitCommand = new Command(AppController.strings[8], Command.EXIT, 3);
  private static final Command registerCommand = new Command(AppController.strings[7], Command.OK,
							1);
  private static final Command submitCommand = new Command(AppController.strings[10], Command.OK,
							   1);
  private static final Command cancelCommand = new Command(AppController.strings[11], Command.EXIT,
							   1);

  /**
   * Set by the constructor and returned by getInstance.
   */
  public static MainMenu instance = null;

  public Display display;

  // list positions of the menu entries, -1 while an entry is not shown
  public int chooseThemeIndex = -1;
  public int viewIndex = -1;
  public int examIndex = -1;
  public int newIndex = -1;
  public int themeManagerIndex = -1;
  public int settingsIndex = -1;
  public int infoIndex = -1;
  /**
   * Stays -1 when Prefs.unlimited is true at populate time, so no selection can match it.
   */
  public int cartIndex = -1;
  public int closeIndex = -1;
  
  public MainMenu(Display display)
  {
    super("", List.IMPLICIT);
    instance = this;
    this.display = display;
  }
  
  public static MainMenu getInstance()
  {
    return instance;
  }
  
  /**
   * With Prefs.unlimited false, the positions run from chooseThemeIndex 0 through cartIndex 7 to
   * closeIndex 8. With it true, the cart entry is skipped and closeIndex is 7.
   */
  public final void populate()
  {
    int nextIndex = 0;
    Image mi_newq = null;
    Image mi_theme_mgr = null;
    Image mi_choose_theme = null;
    Image mi_view = null;
    Image mi_exam = null;
    Image mi_settings = null;
    Image mi_info = null;
    Image mi_cart = null;
    Image mi_close = null;


    // All icons load in one try block, so if one fails, it and every later icon stay null and
    // those entries are appended without an image.
    try
    {
      mi_newq = Image.createImage("/mi-newq.png");
      mi_theme_mgr = Image.createImage("/mi-theme-mgr.png");
      mi_choose_theme = Image.createImage("/mi-choose-theme.png");
      mi_view = Image.createImage("/mi-view.png");
      mi_exam = Image.createImage("/mi-exam.png");
      mi_settings = Image.createImage("/mi-settings.png");
      mi_info = Image.createImage("/mi-info.png");
      mi_cart = Image.createImage("/mi-cart.png");
      mi_close = Image.createImage("/mi-close.png");
    }
    catch (IOException e)
    {
      System.out.println(e.toString());
      e.printStackTrace();
    }

    
    
    append(AppController.strings[0], mi_choose_theme);
    this.chooseThemeIndex = (nextIndex++);

    append(AppController.strings[1], mi_view);
    this.viewIndex = (nextIndex++);
    
    append(AppController.strings[2], mi_exam);
    this.examIndex = (nextIndex++);
    
    append(AppController.strings[3], mi_newq);
    this.newIndex = (nextIndex++);
    
    append(AppController.strings[4], mi_theme_mgr);
    this.themeManagerIndex = (nextIndex++);
    
    append(AppController.strings[5], mi_settings);
    this.settingsIndex = (nextIndex++);
    
    append(AppController.strings[6], mi_info);
    this.infoIndex = (nextIndex++);
    
    if (!Prefs.unlimited)
    {
      append(AppController.strings[7], mi_cart);
      this.cartIndex = (nextIndex++);
    }

    append(AppController.strings[8], mi_close);
    this.closeIndex = (nextIndex++);
    
    setCommandListener(this);
    updateTitle();
    addCommand(selectCommand);
    addCommand(exitCommand);
  }
  
  public final void commandAction(Command c, Displayable d)
  {
    // SELECT_COMMAND arrives when an item of this implicit list is activated; selectCommand is the
    // explicit soft key.
    if ((c == List.SELECT_COMMAND) || (c == selectCommand))
    {
      int index = getSelectedIndex();
      
      // These checks run before any navigation and return early with a message.
      if ((index == this.chooseThemeIndex) && (ThemeStore.getInstance().getCount() == 0))
      {
        AppController.getInstance().showInfo(AppController.strings[12]);
        return;
      }
      if (((index == this.newIndex) || (index == this.viewIndex) || 
        (index == this.examIndex)) && (ThemeStore.getInstance().activeTheme == null))
      {
        AppController.getInstance().showInfo(AppController.strings[105]);
        return;
      }
      
      // These are plain ifs rather than else-if; because the recorded positions are distinct, at
      // most one of these branches acts.
      if (index == this.chooseThemeIndex)
      {
        AppController.getInstance().themeList.open(this, 0, null, null);
      }
      
      if (index == this.newIndex)
      {
        ThemePicker.getInstance().show(this, 0, null, null);
      }
      
      if ((index == this.viewIndex) || (index == this.examIndex))
      {
        // View and exam need at least one entry in the active theme.
        if (ThemeStore.getInstance().activeTheme.getSize() == 0)
        {
          AppController.getInstance().showInfo(AppController.strings[13]);
          return;
        }
        
        if (ThemeStore.getInstance().activeTheme != null)
        {
          ThemeChooser tc = AppController.getInstance().themeChooser;
          if (index == this.viewIndex)
          {
            // Mode 1 is used for viewing and mode 2 for the exam.
            tc.setMode(1);
          }
          if (index == this.examIndex)
          {
            tc.setMode(2);
          }
          this.display.setCurrent(tc);
        }
        else
        {
          AppController.getInstance().showError("No theme selected");
        }
      }
      if (index == this.themeManagerIndex)
      {
        this.display.setCurrent(ThemeManager.getInstance());
      }
      if (index == this.infoIndex)
      {
        AppController.getInstance().infoScreen.refresh();
        this.display.setCurrent(AppController.getInstance().infoScreen);
      }
      if (index == this.settingsIndex)
      {
        this.display.setCurrent(SettingsList.getInstance());
      }
      
      if (index == this.cartIndex)
      {
        // The form and the text box below use this menu as their listener, so their register,
        // cancel and submit commands come back to this method.
        Form f = new Form(AppController.strings[14]);
        f.append(new StringItem(null, AppController.strings[15]));
        f.addCommand(registerCommand);
        f.addCommand(cancelCommand);
        f.setCommandListener(this);
        AppController.getInstance().display.setCurrent(f);
      }
      
      if (index == this.closeIndex)
      {
        AppController.getInstance().exit();
      }
    }
    if (c == exitCommand)
    {
      AppController.getInstance().exit();
    }
    if (c == cancelCommand)
    {
      AppController.getInstance().display.setCurrent(this);
    }
    if (c == registerCommand)
    {
      // Accepts up to 16 characters of any input.
      TextBox tb = new TextBox(AppController.strings[16], new String(), 16, 
        javax.microedition.lcdui.TextField.ANY);
      
      tb.addCommand(submitCommand);
      
      tb.setCommandListener(this);
      
      AppController.getInstance().display.setCurrent(tb);
    }
    if (c == submitCommand)
    {
      String message;
      // Assumes the text box opened by registerCommand is still the current screen.
      TextBox tb = (TextBox)AppController.getInstance().display.getCurrent();
      // If the trimmed text is accepted, it sets Prefs.unlimited and is saved as the settings
      // password; either way a message is shown and the menu is returned to.
      if (ThemeValidator.isValid(tb.getString().trim()))
      {
        Prefs.unlimited = true;
        SettingsList.getInstance().password = tb.getString().trim();
        SettingsList.getInstance().saveSettings();
        message = AppController.strings[17];
      }
      else
      {
        message = AppController.strings[18];
      }
      AppController.getInstance().showInfo(message, this);
    }
  }
  
  /**
   * Does nothing if there is no ThemeStore instance. Otherwise the title is strings[19] followed
   * by the active theme's name, or by strings[20] when no theme is active.
   */
  public final void updateTitle()
  {
    ThemeStore a = ThemeStore.getInstance();
    if (a == null)
    {
      return;
    }
    Prefs p = a.activeTheme;
    if (p != null)
    {
      setTitle(AppController.strings[19] + p.name);
    }
    else
    {
      setTitle(AppController.strings[19] + AppController.strings[20]);
    }
  }
  
  public final void selectFirst()
  {
    // Position 0 is the choose-theme entry, since populate appends it first.
    setSelectedIndex(0, true);
  }
}
