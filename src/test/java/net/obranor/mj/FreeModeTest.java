package net.obranor.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.obranor.mj.game.GameCanvas;
import net.obranor.mj.game.MahjongCanvas;

import org.junit.Test;

public class FreeModeTest extends MidletHarness {

    @Test
    public void entryTwoPlaysHandsWithoutStory() throws Exception {
        startMidlet();
        press(FIRE);
        waitCurrent(GameCanvas.class);
        press(DOWN, 2);
        press(FIRE);
        waitCurrent(MahjongCanvas.class);
        MahjongCanvas table = (MahjongCanvas) current();
        playUntil(table, 4);
        assertTrue(GameCanvas.freePlay);
        assertEquals(0, GameCanvas.index);

        ((mahjong.MahjongHand) get(table, "wallStack")).setTiles(new int[] {1, 2, 3});
        set(MahjongCanvas.class, "remainingTiles", new Integer(3));
        press(FIRE);
        playUntil(table, 11);
        press(FIRE);
        waitState(table, 90);
        press(FIRE);
        playUntil(table, 4);
        assertEquals(new Integer(1), get(MahjongCanvas.class, "seat"));
        assertEquals(0, GameCanvas.index);
    }
}
