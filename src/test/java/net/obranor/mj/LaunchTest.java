/*
 * Starts the MIDlet headless directly and checks that the splash canvas appears first and then
 * gives way to the main menu.
 */
package net.obranor.mj;

import net.obranor.mj.game.MenuCanvas;
import net.obranor.mj.game.SplashCanvas;

import org.junit.Test;
import org.microemu.app.Headless;

public class LaunchTest extends MidletHarness {

    @Test
    public void splashGivesWayToMainMenu() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "net.obranor.mj.MJmidlet"});
        waitCurrent(SplashCanvas.class);
        waitCurrent(MenuCanvas.class);
    }
}
