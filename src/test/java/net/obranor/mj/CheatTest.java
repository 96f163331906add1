/*
 * Drives the '7' key at the table. On the story page it does nothing. On the player's turn it
 * returns the chosen tile to the wall, and the next draw becomes the tile held in cheatTile.
 * drawRound counts down from 3, and at 0 the key is ignored.
 */
package net.obranor.mj;

import static org.junit.Assert.assertEquals;

import mahjong.MahjongHand;
import net.obranor.mj.game.MahjongCanvas;

import org.junit.Test;

public class CheatTest extends MidletHarness {
    /**
     * Key code of the character '7', passed to press like the negative game keys.
     */
    private static final int GAME_C = '7';

    @Test
    public void cheatKeyTradesTheChosenTileForTheOneShownUpToTheStageLimit() throws Exception {
        MahjongCanvas table = startTable();
        waitField(MahjongCanvas.class, "drawRound", new Integer(3));
        // Before the deal the key leaves gameState at 13.
        press(GAME_C);
        assertEquals(new Integer(13), get(table, "gameState"));
        rigQuiet(table, 40);
        turnStory(table);
        waitState(table, 4);
        assertEquals(3, MahjongCanvas.drawRound);
        MahjongHand hand = hand(table, "handStack");
        MahjongHand wall = hand(table, "wallStack");
        int wallSize = wall.size();
        // LEFT moves the selection onto the 24, which the trade then removes from the hand.
        press(LEFT);
        press(GAME_C);
        assertEquals(new Integer(12), get(table, "gameState"));
        assertEquals(13, hand.size());
        assertEquals(0, hand.countOf(24));
        assertEquals(wallSize + 1, wall.size());
        press(GAME_C);
        playUntil(table, 4);
        assertEquals(2, MahjongCanvas.drawRound);
        assertEquals(14, hand.size());
        // The drawn tile equals cheatTile, and the wall is back to its earlier size.
        assertEquals(get(table, "cheatTile"), get(MahjongCanvas.class, "drawnTile"));
        assertEquals(wallSize, wall.size());

        // Two more trades bring drawRound to 0; after that a press keeps state 4 and a hand of 14.
        press(GAME_C);
        press(GAME_C);
        playUntil(table, 4);
        press(GAME_C);
        press(GAME_C);
        playUntil(table, 4);
        assertEquals(0, MahjongCanvas.drawRound);
        press(GAME_C);
        assertEquals(new Integer(4), get(table, "gameState"));
        assertEquals(14, hand.size());
    }
}
