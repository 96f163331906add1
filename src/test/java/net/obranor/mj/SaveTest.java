/*
 * Covers persistence: saveString keeps one record per number and overwrites on reuse, and a
 * tournament left through the pause menu comes back with the same scores, round, turn and index
 * when continued from the menu.
 */
package net.obranor.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import net.obranor.mj.game.GameCanvas;
import net.obranor.mj.game.MahjongCanvas;
import net.obranor.mj.game.MenuCanvas;
import net.obranor.mj.game.RecordStoreHelper;

import org.junit.Test;

public class SaveTest extends MidletHarness {

    @Test
    public void saveWritesEachRecordAtItsNumber() throws Exception {
        startMidlet();
        RecordStore store = RecordStore.openRecordStore("numbers", true);
        RecordStoreHelper.saveString(store, "a", 1);
        RecordStoreHelper.saveString(store, "b", 2);
        // Saving "c" at number 1 replaces "a" instead of adding a third record, so the count stays
        // at 2.
        RecordStoreHelper.saveString(store, "c", 1);
        assertEquals(2, store.getNumRecords());
        assertEquals("c", RecordStoreHelper.readString(store, 1));
        assertEquals("b", RecordStoreHelper.readString(store, 2));
        store.closeRecordStore();
        assertTrue(RecordStoreHelper.recordStoreExists(null, "numbers"));
        RecordStore.deleteRecordStore("numbers");
        assertFalse(RecordStoreHelper.recordStoreExists(null, "numbers"));
    }

    @Test
    public void continueBringsBackMoneyRoundAndStage() throws Exception {
        MahjongCanvas table = dealSelfDrawnWin();
        winToResults(table);
        // Scores are copied before the next hand so that later play cannot change the expected
        // values.
        int[] money = (int[]) GameCanvas.scores.clone();
        press(FIRE);
        playUntil(table, 4);
        press(SOFT_LEFT);
        press(DOWN);
        press(FIRE);
        waitCurrent(MenuCanvas.class);

        // Fire on the menu opens the GameCanvas, then down and fire pick its second entry, which
        // the test expects to reload the saved game.
        press(FIRE);
        waitCurrent(GameCanvas.class);
        press(DOWN);
        press(FIRE);
        waitCurrent(MahjongCanvas.class);
        for (int i = 0; i < 4; i++) {
            assertEquals(money[i], GameCanvas.scores[i]);
        }
        assertEquals(1, GameCanvas.round);
        assertEquals(0, GameCanvas.turn);
        assertEquals(2, GameCanvas.index);
    }
}
