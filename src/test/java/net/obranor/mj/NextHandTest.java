/*
 * Drives a drawn hand through its results screens and checks what the next deal leaves behind: the
 * saved "gameinfo" records, the new seat, a fresh 13-tile hand with 84 tiles left in the wall, and
 * the discard order once play resumes.
 */
package net.obranor.mj;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import net.obranor.mj.game.GameCanvas;
import net.obranor.mj.game.MahjongCanvas;
import net.obranor.mj.game.RecordStoreHelper;

import org.junit.Test;

public class NextHandTest extends MidletHarness {

    @Test
    public void selectOnResultsSavesAndDealsWithTheNextDealer() throws Exception {
        MahjongCanvas table = playToDrawnGame();
        press(FIRE);
        waitState(table, 90);
        press(FIRE);
        waitState(table, 13);
        // Opened with create set to false, so the test throws if the results step wrote no store.
        RecordStore store = RecordStore.openRecordStore("gameinfo", false);
        assertEquals("10000", RecordStoreHelper.readString(store, 2));
        assertEquals("西家&10000", RecordStoreHelper.readString(store, 5));
        assertEquals("1", RecordStoreHelper.readString(store, 8));
        store.closeRecordStore();
        assertEquals(new Integer(1), get(MahjongCanvas.class, "seat"));
        assertEquals(13, hand(table, "handStack").size());
        assertEquals(84, hand(table, "wallStack").size());
        rigQuiet(table, 20);
        press(FIRE);
        // The expected piles show play starting from the new seat: the player's pile stays empty
        // while tile 1 lands on the right pile and one tile on the left.
        playUntil(table, 4);
        assertEquals(2, GameCanvas.index);
        assertEquals(0, hand(table, "playerPile").size());
        assertEquals(1, hand(table, "rightPile").getTile(0));
        assertEquals(1, hand(table, "leftPile").size());
    }
}
