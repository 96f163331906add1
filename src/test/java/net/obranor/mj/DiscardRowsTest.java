/*
 * Checks that the four discard rows page together. After seven discards each, every row shows page
 * 1. UP goes to page 0 and stops there, and DOWN returns to page 1.
 */
package net.obranor.mj;

import static org.junit.Assert.assertEquals;

import net.obranor.mj.game.MahjongCanvas;

import org.junit.Test;

public class DiscardRowsTest extends MidletHarness {

    /**
     * All four static page fields must hold the same page.
     */
    private void assertPages(int page) throws Exception {
        String[] pages = {"playerPage", "rightPage", "topPage", "leftPage"};
        for (int i = 0; i < 4; i++) {
            assertEquals(pages[i], new Integer(page), get(MahjongCanvas.class, pages[i]));
        }
    }

    @Test
    public void upAndDownPageThroughTheRowsOfDiscards() throws Exception {
        MahjongCanvas table = startTable();
        rigQuiet(table, 60);
        turnStory(table);
        for (int i = 0; i < 7; i++) {
            waitState(table, 4);
            press(FIRE);
        }
        // Seven tiles in the left pile mean the seventh round has finished.
        waitField(hand(table, "leftPile"), "tileCount", new Integer(7));
        waitState(table, 4);
        assertPages(1);
        press(UP);
        waitState(table, 4);
        assertPages(0);
        // A second UP stays at page 0.
        press(UP);
        waitState(table, 4);
        assertPages(0);
        press(DOWN);
        waitState(table, 4);
        assertPages(1);
    }
}
