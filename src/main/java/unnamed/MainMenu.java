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
  private static final Command selectCommand = new Command(AppRoot.strings[9], Command.OK,
							   1);
  private static final Command backCommand = new Command(AppRoot.strings[8], Command.EXIT, 3);
  private static final Command newCommand = new Command(AppRoot.strings[7], Command.OK,
							1);
  private static final Command submitCommand = new Command(AppRoot.strings[10], Command.OK,
							   1);
  private static final Command cancelCommand = new Command(AppRoot.strings[11], Command.EXIT,
							   1);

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

    
    
    append(AppRoot.strings[0], mi_choose_theme);
    this.chooseThemeIndex = (nextIndex++);

    append(AppRoot.strings[1], mi_view);
    this.viewIndex = (nextIndex++);
    
    append(AppRoot.strings[2], mi_exam);
    this.examIndex = (nextIndex++);
    
    append(AppRoot.strings[3], mi_newq);
    this.newIndex = (nextIndex++);
    
    append(AppRoot.strings[4], mi_theme_mgr);
    this.themeManagerIndex = (nextIndex++);
    
    append(AppRoot.strings[5], mi_settings);
    this.settingsIndex = (nextIndex++);
    
    append(AppRoot.strings[6], mi_info);
    this.infoIndex = (nextIndex++);
    
    if (!Profile.registered)
    {
      append(AppRoot.strings[7], mi_cart);
      this.cartIndex = (nextIndex++);
    }

    append(AppRoot.strings[8], mi_close);
    this.closeIndex = (nextIndex++);
    
    setCommandListener(this);
    updateTitle();
    addCommand(selectCommand);
    addCommand(backCommand);
  }
  
  public final void commandAction(Command c, Displayable d)
  {
    if ((c == List.SELECT_COMMAND) || (c == selectCommand))
    {
      int index = getSelectedIndex();
      
      if ((index == this.chooseThemeIndex) && (Account.getInstance().getProfileCount() == 0))
      {
        AppRoot.getInstance().showAlert(AppRoot.strings[12]);
        return;
      }
      if (((index == this.newIndex) || (index == this.viewIndex) || 
        (index == this.examIndex)) && (Account.getInstance().currentProfile == null))
      {
        AppRoot.getInstance().showAlert(AppRoot.strings[105]);
        return;
      }
      
      if (index == this.chooseThemeIndex)
      {
        AppRoot.getInstance().themeList.show(this, 0, null, null);
      }
      
      if (index == this.newIndex)
      {
        ExerciseList.getInstance().show(this, 0, null, null);
      }
      
      if ((index == this.viewIndex) || (index == this.examIndex))
      {
        if (Account.getInstance().currentProfile.getItemCount() == 0)
        {
          AppRoot.getInstance().showAlert(AppRoot.strings[13]);
          return;
        }
        
        if (Account.getInstance().currentProfile != null)
        {
          ThemeChooser tc = AppRoot.getInstance().themeChooser;
          if (index == this.viewIndex)
          {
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
          AppRoot.getInstance().showError("No theme selected");
        }
      }
      if (index == this.themeManagerIndex)
      {
        this.display.setCurrent(ThemeManager.getInstance());
      }
      if (index == this.infoIndex)
      {
        AppRoot.getInstance().infoScreen.refresh();
        this.display.setCurrent(AppRoot.getInstance().infoScreen);
      }
      if (index == this.settingsIndex)
      {
        this.display.setCurrent(SettingsScreen.getInstance());
      }
      
      if (index == this.cartIndex)
      {
        Form f = new Form(AppRoot.strings[14]);
        f.append(new StringItem(null, AppRoot.strings[15]));
        f.addCommand(newCommand);
        f.addCommand(cancelCommand);
        f.setCommandListener(this);
        AppRoot.getInstance().display.setCurrent(f);
      }
      
      if (index == this.closeIndex)
      {
        AppRoot.getInstance().exit();
      }
    }
    if (c == backCommand)
    {
      AppRoot.getInstance().exit();
    }
    if (c == cancelCommand)
    {
      AppRoot.getInstance().display.setCurrent(this);
    }
    if (c == newCommand)
    {
      TextBox tb = new TextBox(AppRoot.strings[16], new String(), 16, 
        javax.microedition.lcdui.TextField.ANY);
      
      tb.addCommand(submitCommand);
      
      tb.setCommandListener(this);
      
      AppRoot.getInstance().display.setCurrent(tb);
    }
    if (c == submitCommand)
    {
      String message;
      TextBox tb = (TextBox)AppRoot.getInstance().display.getCurrent();
      if (ThemeChooser.checkCode(tb.getString().trim()))
      {
        Profile.registered = true;
        SettingsScreen.getInstance().registrationCode = tb.getString().trim();
        SettingsScreen.getInstance().save();
        message = AppRoot.strings[17];
      }
      else
      {
        message = AppRoot.strings[18];
      }
      AppRoot.getInstance().showAlert(message, this);
    }
  }
  
  public final void updateTitle()
  {
    Account a = Account.getInstance();
    if (a == null)
    {
      return;
    }
    Profile p = a.currentProfile;
    if (p != null)
    {
      setTitle(AppRoot.strings[19] + p.getName());
    }
    else
    {
      setTitle(AppRoot.strings[19] + AppRoot.strings[20]);
    }
  }
  
  public final void selectFirst()
  {
    setSelectedIndex(0, true);
  }
}
