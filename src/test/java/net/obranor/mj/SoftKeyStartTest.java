/*
 * Checks that the left soft key on the GameCanvas's first entry opens the MahjongCanvas and that
 * play reaches state 4 after the story.
 */
package net.obranor.mj;

import net.obranor.mj.game.GameCanvas;
import net.obranor.mj.game.MahjongCanvas;

import org.junit.Test;

public class SoftKeyStartTest extends MidletHarness {

    @Test
    public void leftSoftKeyOnEntryZeroStartsTheFirstHand() throws Exception {
        startMidlet();
        press(FIRE);
        waitCurrent(GameCanvas.class);
        press(SOFT_LEFT);
        waitCurrent(MahjongCanvas.class);
        MahjongCanvas table = (MahjongCanvas) current();
        waitState(table, 13);
        turnStory(table);
        playUntil(table, 4);
    }
}
