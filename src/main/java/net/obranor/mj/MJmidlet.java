/*
 * Entry point for the MIDlet lifecycle: it keeps a static reference to itself and chooses what to
 * show on each start. On the first start with an empty display, an animated splash is shown that
 * leads to the menu; later empty starts go straight to the menu. When resuming over the game
 * canvas, it clears the hidden flag that pauseApp sets.
 */
package net.obranor.mj;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import net.obranor.mj.game.MahjongCanvas;
import net.obranor.mj.game.MenuCanvas;
import net.obranor.mj.game.SplashCanvas;


public class MJmidlet extends MIDlet {
    public static MJmidlet instance;
    public MahjongCanvas gameCanvas;
    public Display display;
    private MenuCanvas menuCanvas = MenuCanvas.getInstance(this);
    /**
     * Static, so only the first startApp with an empty display gets the splash.
     */
    private static boolean firstStart = true;
    public MJmidlet() {
        instance = this;
    }

    protected void pauseApp() {
        if (gameCanvas != null)
            gameCanvas.hidden = true;
    }

    protected void startApp() {
        display = Display.getDisplay(this);
        Displayable displayable = display.getCurrent();
        if (displayable == null) {
            if (firstStart) {
                SplashCanvas splashCanvas = new SplashCanvas(this, menuCanvas);
                Display.getDisplay(this).setCurrent(splashCanvas);
                splashCanvas.startAnimation();
                firstStart = false;
            } else
                Display.getDisplay(this).setCurrent(menuCanvas);
        } else {
            // gameCanvas is never assigned in this class, so it may still be null here.
            if ((displayable instanceof MahjongCanvas) && (gameCanvas != null)) {
                Thread.yield();
                gameCanvas.hidden = false;
            }
        }
    }

    protected void destroyApp(boolean unconditional) {
        System.gc();
        Thread.yield();
    }

    public void exitGame() {
        System.gc();
        Thread.yield();
        destroyApp(true);
        // notifyDestroyed tells the platform the MIDlet is already destroyed, so destroyApp is not
        // called for it and must be run first.
        notifyDestroyed();
    }
}
