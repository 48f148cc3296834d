/*
 * Runs HTTP POST requests one at a time on a background thread and passes each result to a
 * ResponseHandler while a WaitCanvas is shown. A caller creates the thread, calls initWaitCanvas,
 * starts it and then calls submit. submit stores the request and wakes run, which calls
 * performRequest, which calls sendRequest and gives the text or the exception to the callback. The
 * busy, cancelled and running flags are shared between the calling thread and the worker, and
 * cancel closes the live connection from outside.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class HttpRequestThread extends Thread
{
  /**
   * Set by the most recent constructor call and returned by getInstance; clearInstance drops it.
   */
  private static HttpRequestThread instance = null;


  /**
   * True from an accepted submit until performRequest finishes; while it is set, further submits
   * are refused.
   */
  private boolean busy = false;
  private boolean running;
  private boolean cancelled;
  public WaitCanvas waitCanvas;
  private String url;
  private String body;
  public HttpConnection connection = null;
  public ResponseHandler callback = null;
  
  public HttpRequestThread()
  {
    instance = this;
    this.running = true;
    this.cancelled = false;
  }
  
  public final void initWaitCanvas(Display disp)
    throws Exception
  {
    this.waitCanvas = new WaitCanvas(this, disp);
    if (this.waitCanvas == null) {
      throw new Exception("Cannot create WaitCanvas");
    }
  }
  
  private String sendRequest()
    throws IOException
  {
    InputStream ins = null;
    OutputStream os = null;
    StringBuffer response = new StringBuffer();
    try
    {
      // Kept in a field so cancel can close it from another thread.
      this.connection = (HttpConnection)Connector.open(this.url);
      
      this.connection.setRequestMethod("POST");
      this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; UTF-8");
      
      os = this.connection.openOutputStream();
      os.write(this.body.getBytes("UTF-8"));
      os.close();
      // If cancel ran while the body was being sent, the response is not read and an empty string
      // is returned.
      if (!this.cancelled)
      {
        ins = this.connection.openInputStream();
        
        InputStreamReader isr = new InputStreamReader(ins, "UTF-8");
        int ch;
        // Decodes one character at a time until the end of the stream.
        while ((ch = isr.read()) != -1) {
          response.append((char)ch);
        }
      }
      return response.toString();
    }
    finally
    {
      if (ins != null) {
        ins.close();
      }
      if (os != null) {
        os.close();
      }
      if (this.connection != null)
      {
        this.connection.close();
      }
    }
  }
  
  /**
   * Returns false and changes nothing while a request is pending. initWaitCanvas must have run
   * first, because this shows the wait screen.
   */
  public final synchronized boolean submit(String url, String body, ResponseHandler callback, Displayable returnScreen)
  {
    if (this.busy) {
      return false;
    }
    this.callback = callback;
    this.busy = true;
    this.url = url;
    this.body = body;
    this.waitCanvas.show(returnScreen);
    notify();
    return true;
  }
  
  /**
   * The monitor is held except inside wait, so a submit from another thread blocks until the
   * current request has finished.
   */
  public final synchronized void run()
  {
    while (this.running)
    {
      if (!this.busy) {
        try
        {
          wait();
        }
        catch (InterruptedException e) {}
      }
      if ((this.running) && (this.busy))
      {
        performRequest();
        // Reset here so that a cancel affects only the request it interrupted.
        this.cancelled = false;
      }
    }
  }
  
  /**
   * Not synchronized, so it can run while the worker holds the monitor during a request.
   */
  public final void cancel()
  {
    try
    {
      this.cancelled = true;
      if (this.connection != null) {
        this.connection.close();
      }
    }
    catch (IOException e) {}
  }
  
  public final synchronized void terminate()
  {
    if (this.running)
    {
      this.running = false;
      notify();
    }
  }
  
  public static void clearInstance()
  {
    instance = null;
  }
  
  private void performRequest()
  {
    String response = null;
    try
    {
      try
      {
        response = sendRequest();
      }
      finally
      {
        // This finally block runs before the catch clauses below, so the wait screen is hidden
        // before handleError is called.
        this.busy = false;
        if ((!this.cancelled) && 
          (response != null)) {
          this.callback.handleResponse(response);
        }
        this.waitCanvas.hide();
      }
    }
    catch (IOException e)
    {
      this.callback.handleError(e);
    }
    catch (SecurityException e)
    {
      this.callback.handleError(e);
    }
  }
  
  public static HttpRequestThread getInstance()
  {
    return instance;
  }
  
  /**
   * Splits on every occurrence of delim and keeps empty pieces. For "a,,b" with "," it returns
   * "a", "", "b", and an empty str gives one empty element.
   */
  public static String[] splitString(String str, String delim)
  {
    int count = 0;
    int pos = -1;
    do
    {
      pos = str.indexOf(delim, pos + 1);
      count++;
    } while (pos != -1);
    String[] p = new String[count];
    pos = -1;
    for (int i = 0; i < count; i++)
    {
      int cur = pos;
      if ((pos = str.indexOf(delim, pos + 1)) == -1) {
        pos = str.length();
      }
      p[i] = str.substring(cur + 1, pos);
    }
    return p;
  }
  
  /**
   * Tries several vendor-specific system properties in a fixed order and returns the first one
   * present, or an empty string if none is set.
   */
  public static String getImei()
  {
    String meid = null;
    
    meid = System.getProperty("com.siemens.IMEI");
    if (meid != null) {
      return meid;
    }
    meid = System.getProperty("com.sonyericsson.imei");
    if (meid != null) {
      return meid;
    }
    meid = System.getProperty("phone.imei");
    if (meid != null) {
      return meid;
    }
    meid = System.getProperty("com.nokia.IMEI");
    if (meid != null) {
      return meid;
    }
    meid = System.getProperty("com.nokia.mid.imei");
    if (meid != null) {
      return meid;
    }
    meid = System.getProperty("IMEI");
    if (meid != null) {
      return meid;
    }
    return "";
  }
  
  public static String escapeParams(String in)
  {
    // For example, "a=b&c" becomes "a-b-c", so a value cannot add fields to the form-encoded body.
    return in.replace('&', '-').replace('=', '-');
  }
  
  public final void setReturnScreen(Displayable d)
  {
    // Replaces the screen the wait canvas returns to, which submit otherwise sets.
    this.waitCanvas.returnScreen = d;
  }
}
