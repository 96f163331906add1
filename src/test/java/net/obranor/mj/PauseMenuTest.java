/*
 * Checks the pause menu opened by the left soft key: moving the choice with up and down, resuming
 * with the first entry, that no opponent discards while paused, and that the second entry returns
 * to the menu with the tournament reset to a first hand.
 */
package net.obranor.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.obranor.mj.game.GameCanvas;
import net.obranor.mj.game.MahjongCanvas;
import net.obranor.mj.game.MenuCanvas;

import org.junit.Test;

public class PauseMenuTest extends MidletHarness {

    @Test
    public void continueResumesAndQuitStartsANewTournament() throws Exception {
        MahjongCanvas table = startTable();
        rigQuiet(table, 40);
        turnStory(table);
        waitState(table, 4);
        press(SOFT_LEFT);
        assertEquals(new Integer(2), get(table, "gameState"));
        press(DOWN);
        assertEquals(new Integer(1), get(MahjongCanvas.class, "menuChoice"));
        // Three presses of up from choice 1 end at 0, so the choice stops at the top instead of
        // wrapping.
        press(UP, 3);
        assertEquals(new Integer(0), get(MahjongCanvas.class, "menuChoice"));
        press(FIRE);
        waitState(table, 4);

        press(FIRE);
        Thread.sleep(500);
        press(SOFT_LEFT);
        waitState(table, 2);
        assertTrue(table.hidden);
        // Discards are counted before and after a two-second wait; equal totals mean the opponents
        // did not play while the table was paused.
        int discards = hand(table, "rightPile").size() + hand(table, "topPile").size() + hand(table, "leftPile").size();
        Thread.sleep(2000);
        assertEquals(discards, hand(table, "rightPile").size() + hand(table, "topPile").size() + hand(table, "leftPile").size());
        press(FIRE);
        playUntil(table, 4);
        assertEquals(1, hand(table, "leftPile").size());

        GameCanvas.round = 2;
        press(SOFT_LEFT);
        press(DOWN);
        press(FIRE);
        waitCurrent(MenuCanvas.class);
        assertFalse(table == startTable());
        assertEquals(0, GameCanvas.round);
        assertEquals(0, GameCanvas.index);
        assertEquals(10000, GameCanvas.scores[0]);
    }
}
