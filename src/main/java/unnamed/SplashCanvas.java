/*
 * Full-screen waiting canvas that paints a highlighted "LIVE" badge and the title centred on a
 * light background, with a small "Please wait..." line below; it registers itself as its own
 * command listener and ignores all commands.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Splash screen shown while the application starts
 *
 */

public final class SplashCanvas extends Canvas implements CommandListener {
	// UI colors
	public int backgroundColor;
	public int accentColor;

	public SplashCanvas() {
		super();
		backgroundColor = 0xD6E7FF;
		accentColor = 0xF90B1C;

		try {
			this.setCommandListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void paint(Graphics g) {
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		g.setFont(f);

		// Draw background
		g.setColor(backgroundColor);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		// Draw header items
		final String hdr = "LIVE";
		final String title = "Teacher";
		final String message = "Please wait...";
		int xWidth = f.stringWidth(hdr) + 6;
		// The badge is one font line plus 2 pixels tall, so drawing text at y + 1 leaves a 1-pixel
		// margin above and below.
		int xHeight = f.getHeight() + 2;
		int tWidth = f.stringWidth(title) + 3;
		// Centres badge and title as one block; on a 240-pixel screen with xWidth 40 and tWidth
		// 60, x = (240 - 40 - 60) / 2 = 70.
		int x = (getWidth() - xWidth - tWidth) / 2;
		int y = (getHeight() - f.getHeight()) / 2 - 1;

		// Highlighted "LIVE"
		g.setColor(accentColor);
		g.fillRect(x, y, xWidth, xHeight);
		g.setColor(0xFFFFFF);
		g.drawString(hdr, x + 3, y + 1, Graphics.LEFT | Graphics.TOP);
		// Black "Teacher"
		g.setColor(0x000000);
		g.drawString(title, x + xWidth + 3, y + 1, Graphics.LEFT | Graphics.TOP);

		// Paint "Please wait..." below
		Font lf = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(lf);
		// The message is centred on its own width and starts 7 pixels below the badge.
		g.drawString(message, (getWidth() - lf.stringWidth(message)) / 2, y + xHeight + 7, Graphics.LEFT | Graphics.TOP);
	}

	public final void commandAction(Command c, Displayable s) {
		// Nothing here
	}
}
