package net.obranor.mj;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MJmidlet headless in MicroEmulator, presses keys as a player does
 * and waits for the state the game reaches on its own timers.
 * Each test class runs in a JVM of its own, since the game keeps static state.
 */
public abstract class MidletHarness {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static final long LIMIT = 60000;

    protected static MJmidlet startMidlet() throws Exception {
        if (MJmidlet.instance != null) {
            return MJmidlet.instance;
        }
        Headless.main(new String[] {"--usesystemclassloader", "net.obranor.mj.MJmidlet"});
        waitCurrent(net.obranor.mj.game.MenuCanvas.class);
        return MJmidlet.instance;
    }

    protected static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    protected static void press(int key) throws InterruptedException {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        Thread.sleep(150);
    }

    /** Paints the canvas off screen, so that a fault in its paint fails the test. */
    protected static Image paint(Canvas canvas) throws Throwable {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        try {
            canvas.getClass().getMethod("paint", new Class[] {Graphics.class}).invoke(canvas, new Object[] {image.getGraphics()});
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        return image;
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
        Thread.sleep(200);
    }

    protected static void waitField(Object target, String name, Object value) throws Exception {
        long end = System.currentTimeMillis() + LIMIT;
        while (!value.equals(get(target, name))) {
            if (System.currentTimeMillis() > end) {
                fail(name + " stayed " + get(target, name) + ", expected " + value);
            }
            Thread.sleep(20);
        }
    }

    private static Field field(Object target, String name) throws Exception {
        Class type = target instanceof Class ? (Class) target : target.getClass();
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
