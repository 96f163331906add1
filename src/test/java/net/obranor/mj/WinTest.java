/*
 * Plays a rigged self-drawn win and checks the claim flags, the win image, the fan board and the
 * payout.
 */
package net.obranor.mj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.obranor.mj.game.GameCanvas;
import net.obranor.mj.game.MahjongCanvas;
import net.obranor.mj.game.MenuCanvas;

import org.junit.Test;

public class WinTest extends MidletHarness {

    @Test
    public void selfDrawnWinShowsFansAndEveryonePays() throws Throwable {
        MahjongCanvas table = dealSelfDrawnWin();
        assertArrayEquals(new byte[] {0, 0, 0, 1, 1}, (byte[]) get(MahjongCanvas.class, "claimFlags"));
        press(LEFT);
        press(FIRE);
        // A fresh Painted then replaces backBuffer, so the image check sees only what is drawn
        // from state 14 on.
        waitState(table, 14);
        set(table, "backBuffer", new Painted());
        assertTrue(painted(table).images.contains(MenuCanvas.huImage));
        press(FIRE);
        waitState(table, 120);
        // The last entry of the canvas scores array is taken as the total fan count printed on the
        // board.
        int[] fans = (int[]) get(table, "scores");
        int total = fans[fans.length - 1];
        String board = painted(table).text.toString();
        assertTrue(board, board.indexOf("清龙:16\n") >= 0);
        assertTrue(board, board.indexOf("总番数:" + total + "\n") >= 0);
        press(FIRE);
        waitState(table, 90);
        // Each of the three others pays total times 100 and the winner gains three times that;
        // with a total of 20 the winner ends at 16000 and each other player at 8000.
        assertEquals(10000 + 3 * total * 100, GameCanvas.scores[0]);
        for (int i = 1; i < 4; i++) {
            assertEquals(10000 - total * 100, GameCanvas.scores[i]);
        }
        String results = painted(table).text.toString();
        assertTrue(results, results.startsWith("玩家: " + GameCanvas.scores[0] + " 分\n西家: " + GameCanvas.scores[1] + " 分\n"));
    }
}
