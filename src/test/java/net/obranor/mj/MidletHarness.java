package net.obranor.mj;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mahjong.MahjongHand;
import net.obranor.mj.game.GameCanvas;
import net.obranor.mj.game.MahjongCanvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MJmidlet headless in MicroEmulator, presses keys as a player does
 * and waits for the state the game reaches on its own timers.
 * Each test class runs in a JVM of its own, since the game keeps static state.
 */
public abstract class MidletHarness {
    /**
     * Key codes sent to the display. Directions, fire and the two soft keys are negative, as MIDP
     * devices report them.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static final long LIMIT = 60000;

    protected static MJmidlet startMidlet() throws Exception {
        // Static game state lives for the whole JVM, so one MIDlet is started and then reused.
        if (MJmidlet.instance != null) {
            return MJmidlet.instance;
        }
        Headless.main(new String[] {"--usesystemclassloader", "net.obranor.mj.MJmidlet"});
        waitCurrent(net.obranor.mj.game.MenuCanvas.class);
        return MJmidlet.instance;
    }

    /** Starts a new tournament from the main menu and waits on its first story page. */
    protected static MahjongCanvas startTable() throws Exception {
        startMidlet();
        // FIRE on the first main menu entry starts the game. FIRE on the first mode entry starts a
        // tournament.
        press(FIRE);
        waitCurrent(GameCanvas.class);
        press(FIRE);
        waitCurrent(MahjongCanvas.class);
        MahjongCanvas table = (MahjongCanvas) current();
        // State 13 is a story page.
        waitState(table, 13);
        return table;
    }

    /** Turns the two opening story pages, so that the hand is dealt. */
    protected static void turnStory(MahjongCanvas table) throws Exception {
        press(FIRE);
        // The story index becomes 1 after the first page.
        waitField(GameCanvas.class, "index", new Integer(1));
        waitState(table, 13);
        press(FIRE);
    }

    /** Sets the four hands and the wall, in place of the shuffled deal. */
    protected static void rig(MahjongCanvas table, int[] player, int[] right, int[] top, int[] left, int[] wall)
            throws Exception {
        ((MahjongHand) get(table, "handStack")).setTiles(player);
        ((MahjongHand) get(table, "rightHand")).setTiles(right);
        ((MahjongHand) get(table, "topHand")).setTiles(top);
        ((MahjongHand) get(table, "leftHand")).setTiles(left);
        ((MahjongHand) get(table, "wallStack")).setTiles(wall);
        set(MahjongCanvas.class, "remainingTiles", new Integer(wall.length));
    }

    /** Starts a tournament whose first hand the player wins on the first draw, and waits for the win to be offered. */
    protected static MahjongCanvas dealSelfDrawnWin() throws Exception {
        MahjongCanvas table = startTable();
        // The wall's first tile, 29, completes the player's 13 tiles.
        rig(table, new int[] {11, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23, 29},
                new int[] {31, 32, 33, 34, 35, 36, 37, 38, 39, 1, 1, 2, 3},
                new int[] {31, 32, 33, 34, 35, 36, 37, 38, 39, 4, 4, 5, 6},
                new int[] {31, 32, 33, 34, 35, 36, 37, 38, 39, 7, 7, 5, 6},
                new int[] {29, 24, 25, 26, 27, 28});
        turnStory(table);
        // State 6 is the claim or win offer.
        waitState(table, 6);
        return table;
    }

    /** Takes the win offered on the player's draw and goes on to the results screen. */
    protected static void winToResults(MahjongCanvas table) throws Exception {
        // LEFT moves from pass to the win entry.
        press(LEFT);
        press(FIRE);
        toResults(table);
    }

    /** From the winner's badge through the score board to the results screen. */
    protected static void toResults(MahjongCanvas table) throws Exception {
        // 14 is the winner's badge, 120 the score board and 90 the results.
        waitState(table, 14);
        press(FIRE);
        waitState(table, 120);
        press(FIRE);
        waitState(table, 90);
    }

    /**
     * Deals hands without honours and a wall of honours only: each seat discards
     * the honour it draws and nobody can claim it.
     */
    protected static void rigQuiet(MahjongCanvas table, int wallLength) throws Exception {
        int[] wall = new int[wallLength];
        for (int i = 0; i < wallLength; i++) {
            // Wall tiles cycle through honour codes 1 to 7.
            wall[i] = i % 7 + 1;
        }
        rig(table, new int[] {11, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23, 24},
                new int[] {21, 22, 23, 24, 25, 26, 27, 28, 29, 31, 32, 33, 34},
                new int[] {31, 32, 33, 34, 35, 36, 37, 38, 39, 11, 12, 13, 14},
                new int[] {11, 12, 13, 14, 15, 16, 17, 18, 19, 25, 26, 27, 28}, wall);
    }

    /** Starts a tournament whose first hand runs out of wall, and waits for the drawn game. */
    protected static MahjongCanvas playToDrawnGame() throws Exception {
        MahjongCanvas table = startTable();
        rigQuiet(table, 5);
        turnStory(table);
        waitState(table, 4);
        press(FIRE);
        waitState(table, 11);
        return table;
    }

    /** Waits for the state, passing on every claim the player is offered meanwhile. */
    protected static void playUntil(MahjongCanvas table, int state) throws Exception {
        long end = System.currentTimeMillis() + LIMIT;
        int now;
        while ((now = ((Integer) get(table, "gameState")).intValue()) != state) {
            if (System.currentTimeMillis() > end) {
                fail("gameState stayed " + now + ", expected " + state);
            }
            // State 6 offers a claim. FIRE takes the default entry, which passes, and play goes
            // on.
            if (now == 6) {
                press(FIRE);
            }
            Thread.sleep(20);
        }
    }

    protected static MahjongHand hand(MahjongCanvas table, String name) throws Exception {
        return (MahjongHand) get(table, name);
    }

    protected static void waitState(MahjongCanvas table, int state) throws Exception {
        waitField(table, "gameState", new Integer(state));
    }

    protected static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    protected static void press(int key) throws InterruptedException {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        // Gives the event thread time to handle the key before the next press or check.
        Thread.sleep(150);
    }

    /** Paints the canvas on a Graphics that keeps the text and the images drawn. */
    protected static Painted painted(Canvas canvas) throws Throwable {
        Painted g = new Painted();
        try {
            canvas.getClass().getMethod("paint", new Class[] {Graphics.class}).invoke(canvas, new Object[] {g});
        } catch (InvocationTargetException e) {
            // Rethrow the canvas's own exception so a failure shows where painting broke.
            throw e.getCause();
        }
        return g;
    }

    /**
     * Keeps only strings and images. Every other drawing call is a no-op.
     */
    protected static class Painted extends Graphics {
        public final StringBuffer text = new StringBuffer();
        public final Vector images = new Vector();

        public void drawString(String str, int x, int y, int anchor) {
            // One line per drawString call, so tests can match painted text line by line.
            text.append(str).append('\n');
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            images.addElement(img);
        }

        public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        }

        public void drawRect(int x, int y, int w, int h) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void setClip(int x, int y, int w, int h) {
        }

        public void setColor(int rgb) {
        }

        public void setColor(int red, int green, int blue) {
        }

        public void setFont(Font font) {
        }

        public void translate(int x, int y) {
        }
    }

    protected static void press(int key, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    protected static void waitCurrent(Class type) throws InterruptedException {
        long end = System.currentTimeMillis() + LIMIT;
        while (!type.isInstance(current())) {
            if (System.currentTimeMillis() > end) {
                fail("expected " + type.getName() + " but " + current() + " is shown");
            }
            Thread.sleep(50);
        }
        // Lets the new screen finish its first paint before keys are sent to it.
        Thread.sleep(200);
    }

    protected static void waitField(Object target, String name, Object value) throws Exception {
        long end = System.currentTimeMillis() + LIMIT;
        // Compared with equals, so the expected value must be the same boxed type as the field,
        // e.g. Integer.
        while (!value.equals(get(target, name))) {
            if (System.currentTimeMillis() > end) {
                fail(name + " stayed " + get(target, name) + ", expected " + value);
            }
            Thread.sleep(20);
        }
    }

    private static Field field(Object target, String name) throws Exception {
        // A Class target means a static field.
        Class type = target instanceof Class ? (Class) target : target.getClass();
        // Only fields declared by that exact class are found, not inherited ones.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    protected static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target instanceof Class ? null : target);
    }

    protected static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }
}
