/*
 * Checks that drawing the fourth copy of a held tile offers a kong, and that taking it melds all
 * four and draws a replacement.
 */
package net.obranor.mj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import mahjong.IntStack;
import net.obranor.mj.game.MahjongCanvas;

import org.junit.Test;

public class KongClaimTest extends MidletHarness {

    @Test
    public void fourthTileDrawnOffersAKongThatDrawsAgain() throws Exception {
        MahjongCanvas table = startTable();
        rig(table, new int[] {11, 12, 13, 14, 15, 16, 17, 18, 19, 7, 7, 7, 1},
                new int[] {21, 22, 23, 24, 25, 26, 27, 28, 29, 31, 32, 33, 34},
                new int[] {31, 32, 33, 34, 35, 36, 37, 38, 39, 11, 12, 13, 14},
                new int[] {11, 12, 13, 14, 15, 16, 17, 18, 19, 25, 26, 27, 28},
                new int[] {7, 2, 3, 4, 5, 6});
        turnStory(table);
        waitState(table, 6);
        // Only entries 2 and 4 are offered.
        assertArrayEquals(new byte[] {0, 0, 1, 0, 1}, (byte[]) get(MahjongCanvas.class, "claimFlags"));
        // One LEFT lands on entry 2.
        press(LEFT);
        assertEquals(new Integer(2), get(MahjongCanvas.class, "menuIndex"));
        press(FIRE);
        waitState(table, 4);
        assertEquals(7, ((IntStack) get(table, "playerKongs")).get(0));
        // 13 + 1 drawn − 4 melded + 1 replacement = 11; the replacement is the 2 that followed the
        // 7 in the wall.
        assertEquals(11, hand(table, "handStack").size());
        assertEquals(0, hand(table, "handStack").countOf(7));
        assertEquals(1, hand(table, "handStack").countOf(2));
    }
}
