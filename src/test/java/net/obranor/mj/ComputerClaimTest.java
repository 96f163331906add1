/*
 * Checks that computer seats claim: the top seat pungs the 1 the player throws, the left seat wins
 * on the 2 that top then discards, and only the discarder pays.
 */
package net.obranor.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.obranor.mj.game.GameCanvas;
import net.obranor.mj.game.MahjongCanvas;

import org.junit.Test;

public class ComputerClaimTest extends MidletHarness {

    @Test
    public void topPungsThePlayersDiscardAndLeftWinsOnTopsDiscard() throws Exception {
        MahjongCanvas table = startTable();
        rig(table, new int[] {11, 12, 13, 14, 15, 16, 17, 18, 19, 35, 36, 37, 38},
                new int[] {21, 22, 23, 24, 25, 26, 27, 28, 29, 31, 32, 33, 35},
                new int[] {1, 1, 2, 31, 32, 33, 34, 35, 36, 37, 38, 39, 11},
                new int[] {21, 22, 23, 24, 25, 26, 27, 28, 29, 15, 16, 17, 2},
                new int[] {1, 3, 3, 3});
        turnStory(table);
        waitState(table, 4);
        press(FIRE);
        waitState(table, 14);
        // topHand records the 1 pung, and top's pile holds the 2 it discarded after claiming.
        assertEquals(1, hand(table, "topHand").getPongs().get(0));
        assertEquals(2, hand(table, "topPile").getTile(0));
        // pendingTurn 3 is the left seat, whose hand waits on 2.
        assertEquals(new Integer(3), get(MahjongCanvas.class, "pendingTurn"));
        toResults(table);
        // Whatever seat 2 paid, seat 3 gains exactly that, while seats 0 and 1 stay at 10000.
        int paid = 10000 - GameCanvas.scores[2];
        assertTrue(paid > 0);
        assertEquals(10000 + paid, GameCanvas.scores[3]);
        assertEquals(10000, GameCanvas.scores[0]);
        assertEquals(10000, GameCanvas.scores[1]);
    }
}
