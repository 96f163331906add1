/*
 * Runs a hand out of wall, then checks the drawn-game screen and that every seat ends with 10000
 * on the results screen.
 */
package net.obranor.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.obranor.mj.game.MahjongCanvas;

import org.junit.Test;

public class DrawnGameTest extends MidletHarness {

    @Test
    public void emptyWallEndsTheHandDrawn() throws Throwable {
        MahjongCanvas table = playToDrawnGame();
        assertEquals(0, hand(table, "wallStack").size());
        assertTrue(painted(table).text.toString().startsWith("流局\n"));
        press(FIRE);
        // State 90 is the results screen, the same state toResults waits for.
        waitState(table, 90);
        String results = painted(table).text.toString();
        assertTrue(results, results.startsWith("玩家: 10000 分\n西家: 10000 分\n北家: 10000 分\n东家: 10000 分\n"));
    }
}
