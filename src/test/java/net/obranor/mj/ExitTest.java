/*
 * From the main menu, LEFT then FIRE ends the MIDlet, so the emulator no longer reports it as
 * current.
 */
package net.obranor.mj;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends MidletHarness {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        MJmidlet midlet = startMidlet();
        press(LEFT);
        press(FIRE);
        Thread.sleep(500);
        assertFalse(MIDletBridge.getCurrentMIDlet() == midlet);
    }
}
