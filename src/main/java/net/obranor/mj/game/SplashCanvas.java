/*
 * Shows a splash screen that first draws two images, then a logo with three centred text lines,
 * and then switches the display to a given screen. startAnimation drives a Timer that raises
 * progress by 10 and advances stage every 200 ms, and paint picks what to draw from stage. After
 * ten ticks, finish cancels the timer, drops the images and shows the return screen. hideNotify
 * does the same teardown if the canvas is hidden first.
 */
package net.obranor.mj.game;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.obranor.mj.MJmidlet;

/**
 *
 * Displays and animates the splash screen.
 *
 */
public class SplashCanvas extends FullCanvas {

    /**
     * The main MIDlet.
     */
    private final MJmidlet midlet;
    /**
     * The screen to display after splash screen.
     */
    
    private final Displayable returnScreen;
    /**
     * The logo image.
     */
    private Image loadingImage;
    private Image monster1Image;
    private Image monster2Image;
    /**
     * The animation timer instance.
     */
    Timer timer = new Timer();
    private static boolean initialized = true;
    /**
     * Current animation frame.
     */
     static int stage;
     /**
      * Goes from 0 to 100 in steps of 10, so the animation ends on the eleventh tick, about two
      * seconds after start.
      */
     int progress = 0;
    /**
     * Canvas width.
     */
     public int width;
    /**
     * Canvas height.
     */
     public int height;
     
     String loadingText = "应用装载中，请稍候...";
     
     int textX = 0;
     int textY = 0;

    /**
     * Constructs a new SplashCanvas instance.
     */
    public SplashCanvas(final MJmidlet mjavaMidlet, final Displayable displayable) {
        midlet = mjavaMidlet;
        returnScreen = displayable;
        width = getWidth();
        height = getHeight();
        // Subtraction binds tighter than the shift, so this is (width - textWidth) / 2; for
        // example, width 176 and text width 100 give 38.
        textX = (width - Font.getDefaultFont().stringWidth(loadingText) >> 1);
        textY = (height - Font.getDefaultFont().getHeight() >> 1);
        // If any load fails, that image and any later ones stay null.
        try {
            loadingImage = Image.createImage("/loading.png");
            monster1Image = Image.createImage("/mon1.png");
            monster2Image = Image.createImage("/mon2.png");
        } catch (IOException exception) {
            System.out.println("create image wrong");
        }
    }

    /**
     * Cancelling first ensures only one timer drives progress and stage at a time.
     */
    public void startAnimation() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // Each tick repaints before incrementing stage, so paint may run with either the
                // old or the new stage.
                if(progress<100) {
                    progress += 10;
                    repaint();
                    stage++;
                } else {
                    if(timer!=null) {
                        finish();
                    }
                }
            }
        };
        // No start delay, so the first tick runs at once, then every 200 ms.
        timer.schedule(task, 0, 200);
    }

    /**
     * Tidies up and sets the display to the return screen.
     */
    final synchronized void finish() {
        timer.cancel();
        //delete images
        loadingImage = null;
        monster1Image = null;
        monster2Image = null;
        midlet.display.setCurrent(returnScreen);
    }

    /**
     * Paints the splash screen animation frame.
     */
    public void paint(Graphics g) {
        // Only stages 0 and 6 draw anything; other stages leave the canvas unpainted.
        if (stage == 0) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, width, height);
            g.drawImage(monster1Image, width>>1, height>>1,   Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(monster2Image, width/2+8, height/2+40,   Graphics.HCENTER | Graphics.VCENTER);
        }
        if (stage == 6) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, width, height);
            int y = 60;
            // Content is centred on x = 88 rather than on the canvas width; each text line sits 20
            // pixels below the one before.
            g.drawImage(loadingImage, 88 - loadingImage.getWidth()/2, y,  Graphics.TOP | Graphics.LEFT);
            g.setColor(0x000000);
            g.drawString("星河游戏工作室", 88 - Font.getDefaultFont().substringWidth("星河游戏工作室", 0, "星河游戏工作室".length())/2, y + loadingImage.getHeight() + 3, Graphics.TOP | Graphics.LEFT);
            g.drawString("版权所有", 88 - Font.getDefaultFont().substringWidth("版权所有", 0, "版权所有".length())/2, y + loadingImage.getHeight() + 3 + 20, Graphics.TOP | Graphics.LEFT);
            g.drawString("www.starriver.example", 88 - Font.getDefaultFont().substringWidth("www.starriver.example", 0, "www.starriver.example".length())/2, y + loadingImage.getHeight() + 3 + 20 + 20, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Keys are ignored, so the splash ends only through the timer or by being hidden.
     */
    public void keyPressed(int keyCode) {

    }

    /**
     * Called when the canvas instance is hidden.
     */
    public void hideNotify() {
        timer.cancel();
        loadingImage = null;
        monster1Image = null;
        monster2Image = null;
        midlet.display.setCurrent(returnScreen);
    }
}
