/*
 * Draws a looping red progress animation labelled Internet while an HttpRequestThread works, and
 * lets the user cancel. The constructor starts a timer that ticks every 100 ms from then on. Ticks
 * advance and repaint only while running is true, which show sets and hide clears. show puts the
 * canvas on screen and remembers the screen to return to. hide and Cancel go back to that screen,
 * and Cancel also calls owner.cancel().
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class WaitCanvas extends Canvas implements CommandListener {
    public HttpRequestThread owner;
    public Display display;
    public Displayable returnScreen;
    /**
     * Screen and bar geometry are computed once in the constructor from the canvas size at that
     * time.
     */
    private int width;
    private int height;
    private int barX;
    private int barY;
    private int barWidth;
    private int barHeight;
    private int position; // Animation progress
    private int periodMs; // Animation period in ms
    public boolean running = false;
    private Command cancelCommand;
    public TimerTask animTask = null;
    public Timer timer = null;
    public int backgroundColor = 0xd6e7ff;


    public WaitCanvas(HttpRequestThread owner, Display display) {
        this.owner = owner;
        this.display = display;
        this.cancelCommand = new Command("Cancel", Command.CANCEL, 0);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);

        this.periodMs = 100; // ms/step
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.barX = width / 4;
        this.barWidth = width / 2;
        this.barY = height / 2 - 5;
        this.barHeight = 10;
        this.position = 15;

        this.animTask = new TimerTask() {
            public final void run() {
                if (running) {
                    // position loops from 0 to 3*barWidth/2 - 1. With a 240-pixel-wide canvas
                    // barWidth is 120, so one sweep takes 180 ticks, about 18 seconds.
                    position = (position + 1) % (3 * barWidth / 2);
                    repaint();
                }
            }
        };
        this.timer = new Timer();
        timer.schedule(animTask, 0, periodMs);
    }

    public final void show(Displayable returnScreen) {
        startAnimation();
        display.setCurrent(this);
        this.returnScreen = returnScreen;
    }

    public final void hide() {
        if (returnScreen != null) display.setCurrent(returnScreen);
        stopAnimation();
    }


    ////// ANIMATION


    private void startAnimation() {
        position = 0;
        running = true;
    }

    private void stopAnimation() {
        running = false;
    }



    ////// DRAWING



    public final void paint(Graphics g) {
        // Fill whole screen with background color
        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, height);

        // Draw the border and fill it with white progress bar background
        g.setColor(0, 0, 0);
        g.drawRect(barX - 1, barY - 1, barWidth + 1, barHeight + 1);
        g.setColor(255, 255, 255);
        g.fillRect(barX, barY, barWidth, barHeight);

        // Draw the progress. Since position runs past the bar width, two cases
        g.setColor(200, 0, 0);
        // Progress at beginning, before showing the whole bar
        if (position < barWidth / 2) {
            // During the first half-bar of steps, the filled part grows from the left edge and is
            // position pixels wide.
            g.fillRect(barX, barY, position, barHeight);
        }
        // Progress at the end, where bar is being hidden
        else {
            int progressWidth = barWidth / 2;
            int progressX = barX + (position - barWidth / 2);
            // Past that point, a half-bar-wide block slides right and is clipped at the bar's end.
            // With barWidth 120 and position 150, progressX is barX + 90 and the width is cut from
            // 60 to 30.
            if (progressX + progressWidth > barX + barWidth) {
                progressWidth = barX + barWidth - progressX;
            }
            g.fillRect(progressX, barY, progressWidth, barHeight);
        }

        // Write 'Internet'
        g.setColor(0, 0, 0);
        g.drawString("Internet", width / 2, barY - 3, Graphics.BOTTOM | Graphics.HCENTER);
    }




    public final void commandAction(Command c, Displayable d) {
        if (c == cancelCommand) {
            if (returnScreen != null) display.setCurrent(returnScreen);
            owner.cancel();
        }
    }
}
