/*
 * Checks that pauseApp marks the table hidden and stops the computer seats from discarding. Then
 * checks that startApp brings back the same table and finishes the round with no missing or extra
 * turns.
 */
package net.obranor.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import net.obranor.mj.game.MahjongCanvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HideShowTest extends MidletHarness {

    /**
     * Counts the discards of the three computer seats.
     */
    private int discards(MahjongCanvas table) throws Exception {
        return hand(table, "rightPile").size() + hand(table, "topPile").size() + hand(table, "leftPile").size();
    }

    @Test
    public void pauseAppStopsTheLoopAndStartAppResumesTheSameTable() throws Exception {
        MahjongCanvas table = startTable();
        rigQuiet(table, 40);
        turnStory(table);
        waitState(table, 4);
        press(FIRE);
        Thread.sleep(300);
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(table.hidden);
        Thread.sleep(1500);
        // Sampled after the pause settles; the count must not move over the next two seconds.
        int stopped = discards(table);
        Thread.sleep(2000);
        assertEquals(stopped, discards(table));
        // keep the event thread busy, so that the resume runs before the events it causes
        Display.getDisplay(MJmidlet.instance).callSerially(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
        });
        MIDletBridge.getMIDletAccess().startApp();
        Thread.sleep(1000);
        assertFalse(table.hidden);
        playUntil(table, 4);
        assertTrue(current() == table);
        // Exactly one round: each computer seat discarded once.
        assertEquals(3, discards(table));
        press(FIRE);
        Thread.sleep(300);
        playUntil(table, 4);
        // The next round adds another three.
        assertEquals(6, discards(table));
    }
}
