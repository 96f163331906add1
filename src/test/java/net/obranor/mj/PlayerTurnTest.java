/*
 * Checks cursor movement over the thirteen hand tiles plus the drawn tile at index 13, and that
 * selecting a tile discards it.
 */
package net.obranor.mj;

import static org.junit.Assert.assertEquals;

import net.obranor.mj.game.MahjongCanvas;

import org.junit.Test;

public class PlayerTurnTest extends MidletHarness {

    @Test
    public void cursorMovesOverHandAndDrawnTileAndSelectDiscards() throws Exception {
        MahjongCanvas table = startTable();
        rigQuiet(table, 20);
        turnStory(table);
        waitState(table, 4);
        assertEquals(new Integer(13), get(table, "selectedIndex"));
        press(LEFT, 2);
        assertEquals(new Integer(11), get(table, "selectedIndex"));
        // From 11, three presses of right go to 12, then 13, then wrap to 0; the next left wraps
        // from 0 back to 13.
        press(RIGHT, 3);
        assertEquals(new Integer(0), get(table, "selectedIndex"));
        press(LEFT);
        assertEquals(new Integer(13), get(table, "selectedIndex"));
        press(LEFT, 2);
        press(FIRE);
        playUntil(table, 4);
        assertEquals(23, hand(table, "playerPile").getTile(0));
        assertEquals(0, hand(table, "handStack").countOf(23));
        assertEquals(1, hand(table, "handStack").countOf(1));
    }
}
