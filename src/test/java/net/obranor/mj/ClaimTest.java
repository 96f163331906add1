/*
 * Plays a rigged first round in which the player is offered a claim on a discard, then walks the
 * claim menu and takes one of several chows.
 */
package net.obranor.mj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import net.obranor.mj.game.MahjongCanvas;

import org.junit.Test;

public class ClaimTest extends MidletHarness {

    /**
     * Presses the key and checks the static menuIndex it leaves.
     */
    private void assertMenu(MahjongCanvas table, int key, int index) throws Exception {
        press(key);
        assertEquals(new Integer(index), get(MahjongCanvas.class, "menuIndex"));
    }

    @Test
    public void claimMenuOffersChowAndPungAndTakesTheChosenChow() throws Exception {
        MahjongCanvas table = startTable();
        rig(table, new int[] {12, 13, 14, 14, 15, 16, 18, 18, 18, 6, 6, 7, 1},
                new int[] {21, 22, 23, 24, 25, 26, 27, 28, 29, 31, 32, 33, 3},
                new int[] {21, 22, 23, 24, 25, 26, 27, 28, 29, 34, 35, 36, 4},
                new int[] {21, 22, 23, 24, 25, 26, 27, 28, 29, 34, 35, 36, 37},
                new int[] {2, 39, 38, 14, 2, 2});
        turnStory(table);
        waitState(table, 4);
        press(FIRE);
        waitState(table, 6);
        // Entries 0, 1 and 4 are on offer.
        assertArrayEquals(new byte[] {1, 1, 0, 0, 1}, (byte[]) get(MahjongCanvas.class, "claimFlags"));
        // LEFT steps 1, then 0, then wraps to 4, skipping the unset entries 2 and 3; RIGHT from 4
        // wraps back to 0.
        assertMenu(table, LEFT, 1);
        assertMenu(table, LEFT, 0);
        assertMenu(table, LEFT, 4);
        assertMenu(table, RIGHT, 0);
        press(FIRE);
        // Entry 0 opens the chow choice in state 9.
        waitState(table, 9);
        // Down twice and up once settles on the second chow, the one recorded from 13.
        press(DOWN, 2);
        press(UP);
        press(FIRE);
        waitState(table, 7);
        assertEquals(13, hand(table, "handStack").getChows().get(0));
        assertEquals(11, hand(table, "handStack").size());
        // The chow takes two tiles from the hand, leaving 11, and adds three entries to
        // playerMelds.
        assertEquals(3, ((mahjong.IntStack) get(table, "playerMelds")).size());
        press(FIRE);
        // After the claim the player discards: the pile grows to two and the hand drops to 10.
        waitField(hand(table, "playerPile"), "tileCount", new Integer(2));
        assertEquals(10, hand(table, "handStack").size());
    }
}
