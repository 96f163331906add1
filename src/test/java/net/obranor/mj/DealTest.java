/*
 * Checks the deal and one round of computer turns on a rigged quiet wall, reading the
 * remaining-tile counter the table draws into backBuffer.
 */
package net.obranor.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.obranor.mj.game.MahjongCanvas;

import org.junit.Test;

public class DealTest extends MidletHarness {

    @Test
    public void dealsThirteenEachAndComputersDrawAndDiscard() throws Exception {
        MahjongCanvas table = startTable();
        String[] seats = {"handStack", "rightHand", "topHand", "leftHand"};
        for (int i = 0; i < 4; i++) {
            assertEquals(13, hand(table, seats[i]).size());
        }
        // 84 tiles remain after 4 × 13 = 52 are dealt.
        assertEquals(84, hand(table, "wallStack").size());
        rigQuiet(table, 20);
        turnStory(table);
        waitState(table, 4);
        assertEquals(14, hand(table, "handStack").size());
        // A Painted graphics placed in backBuffer records each string the table draws there.
        Painted topBar = new Painted();
        set(table, "backBuffer", topBar);
        press(FIRE);
        playUntil(table, 4);
        String[] piles = {"rightPile", "topPile", "leftPile"};
        for (int i = 0; i < 3; i++) {
            assertEquals(13, hand(table, seats[i + 1]).size());
            // The quiet wall reads 1, 2, 3, 4, …, so right, top and left discard 2, 3 and 4 in
            // turn.
            assertEquals(i + 2, hand(table, piles[i]).getTile(0));
        }
        // Five draws (player, three computers, player again) leave 15 of 20.
        assertEquals(15, hand(table, "wallStack").size());
        // One counter line per draw, from 19 down to 15.
        assertTrue(topBar.text.toString(), topBar.text.toString().endsWith("剩余牌:\n19\n剩余牌:\n18\n剩余牌:\n17\n剩余牌:\n16\n剩余牌:\n15\n"));
    }
}
