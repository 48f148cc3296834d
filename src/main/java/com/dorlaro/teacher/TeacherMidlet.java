/*
 * MIDlet lifecycle hooks: the first start shows a splash canvas and starts the AppController in
 * standalone mode, and every start resumes it; destroy shuts it down.
 */
package com.dorlaro.teacher;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppController;
import unnamed.SplashCanvas;

/**
 * MIDlet entry point
 */
public class TeacherMidlet extends MIDlet {
	private AppController engine = null;

	public void startApp() {
		if (engine == null) {
			Display aDisplay = Display.getDisplay(this);
			Canvas aCanvas = new SplashCanvas();
			aDisplay.setCurrent(aCanvas);

			engine = new AppController();
			engine.start(aDisplay, this, null, "standalone");
		}
		engine.resume();
	}

	public void pauseApp() {
		// Nothing here
	}

	public void destroyApp(boolean unconditional) {
		if (engine != null) engine.shutdown();
	}
}
