/*
 * Checks the third mode-menu entry. It plays hands with freePlay set and the story index left at
 * 0. After a hand runs out of wall, the next hand moves the player's seat to 1.
 */
package net.obranor.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.obranor.mj.game.GameCanvas;
import net.obranor.mj.game.MahjongCanvas;

import org.junit.Test;

public class FreeModeTest extends MidletHarness {

    @Test
    public void entryTwoPlaysHandsWithoutStory() throws Exception {
        startMidlet();
        press(FIRE);
        waitCurrent(GameCanvas.class);
        press(DOWN, 2);
        press(FIRE);
        waitCurrent(MahjongCanvas.class);
        MahjongCanvas table = (MahjongCanvas) current();
        playUntil(table, 4);
        assertTrue(GameCanvas.freePlay);
        assertEquals(0, GameCanvas.index);

        // Fourteen tiles make it the player's turn to discard, and the three-tile wall runs out
        // within the round.
        rig(table, new int[] {11, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23, 24, 1},
                new int[] {21, 22, 23, 24, 25, 26, 27, 28, 29, 31, 32, 33, 34},
                new int[] {31, 32, 33, 34, 35, 36, 37, 38, 39, 11, 12, 13, 14},
                new int[] {11, 12, 13, 14, 15, 16, 17, 18, 19, 25, 26, 27, 28}, new int[] {2, 3, 4});
        press(FIRE);
        // State 11 is the drawn game and state 90 the results.
        playUntil(table, 11);
        press(FIRE);
        waitState(table, 90);
        press(FIRE);
        playUntil(table, 4);
        // The second hand seats the player at 1, while the story index stays 0.
        assertEquals(new Integer(1), get(MahjongCanvas.class, "seat"));
        assertEquals(0, GameCanvas.index);
    }
}
