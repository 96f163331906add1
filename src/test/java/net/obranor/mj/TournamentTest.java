/*
 * Follows the fourth hand of a stage: a win wraps the round and moves turn and index on to the
 * next stage, a loss leads to a closing text and back to the menu, and a win at turn 4 shows the
 * champion text and resets turn.
 */
package net.obranor.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.obranor.mj.game.GameCanvas;
import net.obranor.mj.game.MahjongCanvas;
import net.obranor.mj.game.MenuCanvas;

import org.junit.Test;

public class TournamentTest extends MidletHarness {

    @Test
    public void winningTheFourthHandPromotesToTheNextStage() throws Throwable {
        MahjongCanvas table = dealSelfDrawnWin();
        // Round 3 makes this the fourth hand, so winToResults is expected to wrap the round to 0
        // and raise turn to 1.
        GameCanvas.round = 3;
        winToResults(table);
        assertEquals(0, GameCanvas.round);
        assertEquals(1, GameCanvas.turn);
        press(FIRE);
        waitState(table, 13);
        assertEquals(2, GameCanvas.index);
        press(FIRE);
        waitState(table, 18);
        Painted promotion = painted(table);
        assertTrue(promotion.images.contains(MenuCanvas.promotedImage));
        press(FIRE);
        waitState(table, 13);
        assertEquals(3, GameCanvas.index);
        // Down moves storyLine to 1 before fire; index then reaching 4 shows the next hand began
        // with every score back at 10000.
        press(DOWN);
        assertEquals(new Integer(1), get(table, "storyLine"));
        press(FIRE);
        playUntil(table, 4);
        assertEquals(4, GameCanvas.index);
        for (int i = 0; i < 4; i++) {
            assertEquals(10000, GameCanvas.scores[i]);
        }
        press(SOFT_LEFT);
        press(DOWN);
        press(FIRE);
        waitCurrent(MenuCanvas.class);
    }

    @Test
    public void losingTheFourthHandEndsTheRun() throws Throwable {
        MahjongCanvas table = startTable();
        // Five rigged tile arrays set up a hand the player loses once fire is pressed at state 4
        // with round 3, leaving index 11 at the results.
        rig(table, new int[] {11, 12, 13, 14, 15, 16, 17, 18, 19, 35, 36, 37, 38},
                new int[] {21, 22, 23, 24, 25, 26, 27, 28, 29, 15, 16, 17, 2},
                new int[] {31, 32, 33, 34, 35, 36, 37, 38, 39, 4, 4, 5, 6},
                new int[] {31, 32, 33, 34, 35, 36, 37, 38, 39, 7, 7, 5, 6},
                new int[] {2, 3, 3, 3});
        turnStory(table);
        waitState(table, 4);
        GameCanvas.round = 3;
        press(FIRE);
        toResults(table);
        assertEquals(11, GameCanvas.index);
        press(FIRE);
        waitState(table, 13);
        assertTrue(painted(table).text.toString().indexOf("\u724c\u54c1\u5982\u4eba\u54c1") >= 0);
        press(FIRE);
        waitCurrent(MenuCanvas.class);
        assertEquals(0, GameCanvas.index);
        assertEquals(0, GameCanvas.round);
    }

    @Test
    public void winningTheLastStageCrownsTheChampion() throws Throwable {
        MahjongCanvas table = dealSelfDrawnWin();
        // Turn 4 with round 3 and index 10 puts the win on the final hand; turn going to 5 and
        // then back to 0 on the menu marks the end of the run.
        GameCanvas.turn = 4;
        GameCanvas.round = 3;
        GameCanvas.index = 10;
        winToResults(table);
        assertEquals(5, GameCanvas.turn);
        press(FIRE);
        waitState(table, 13);
        press(FIRE);
        waitState(table, 18);
        assertTrue(painted(table).text.toString().indexOf("麻将大赛第一名") >= 0);
        press(FIRE);
        waitCurrent(MenuCanvas.class);
        assertEquals(0, GameCanvas.turn);
    }
}
