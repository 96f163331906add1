/*
 * Drives the main menu's start, help and about entries. Checks the save that starting creates, how
 * help and about page, and which keys return to the menu. Each test begins on the main menu in
 * screenState 3. choose selects an entry by stepping RIGHT, and pagesTurned records the page shown
 * before and after each left soft key.
 */
package net.obranor.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import net.obranor.mj.game.GameCanvas;
import net.obranor.mj.game.MenuCanvas;
import net.obranor.mj.game.RecordStoreHelper;

import org.junit.Before;
import org.junit.Test;

public class MainMenuTest extends MidletHarness {
    private MenuCanvas menu;

    @Before
    public void toMainMenu() throws Throwable {
        startMidlet();
        menu = (MenuCanvas) current();
        assertEquals(new Integer(3), get(menu, "screenState"));
    }

    private void choose(int entry) throws Throwable {
        // RIGHT steps the selection until it reaches the entry.
        while (((Integer) get(menu, "menuSelection")).intValue() != entry) {
            press(RIGHT);
        }
        press(FIRE);
    }

    private int page() throws Throwable {
        painted(menu);
        // When firstPage is set it counts as page 1, whatever the page fields hold.
        if (((Boolean) get(menu, "firstPage")).booleanValue()) {
            return 1;
        }
        // Screen state 5 is help and reads helpPage; any other state reads aboutPage.
        return ((Integer) get(menu, ((Integer) get(menu, "screenState")).intValue() == 5 ? "helpPage" : "aboutPage")).intValue();
    }

    private String pagesTurned(int presses) throws Throwable {
        String pages = "" + page();
        for (int i = 0; i < presses; i++) {
            press(SOFT_LEFT);
            pages += page();
        }
        return pages;
    }

    @Test
    public void startCreatesSaveAndModeMenuReturns() throws Throwable {
        choose(0);
        waitCurrent(GameCanvas.class);
        // Starting writes a "gameinfo" store of seven records: record 1 holds the player's name,
        // record 4 joins a seat name and its score with '&', and record 7 holds "0".
        RecordStore store = RecordStore.openRecordStore("gameinfo", false);
        assertEquals(7, store.getNumRecords());
        assertEquals("玩家", RecordStoreHelper.readString(store, 1));
        assertEquals("北家&10000", RecordStoreHelper.readString(store, 4));
        assertEquals("0", RecordStoreHelper.readString(store, 7));
        store.closeRecordStore();
        for (int i = 0; i < 4; i++) {
            assertEquals(10000, MenuCanvas.scores[i]);
        }
        // Four DOWNs reach the fifth mode entry, which returns to the main menu.
        press(DOWN, 4);
        press(FIRE);
        waitCurrent(MenuCanvas.class);
    }

    @Test
    public void helpHasFourPagesAndRightSoftKeyReturns() throws Throwable {
        choose(1);
        assertEquals(new Integer(5), get(menu, "screenState"));
        // Help has four pages, and the fourth turn wraps from 4 back to 1.
        assertEquals("12341", pagesTurned(4));
        press(SOFT_RIGHT);
        assertEquals(new Integer(3), get(menu, "screenState"));
    }

    @Test
    public void aboutOpensAfterHelpPageTurnAndPlainKeyReturns() throws Throwable {
        choose(1);
        press(SOFT_LEFT);
        press(SOFT_RIGHT);
        choose(2);
        assertEquals(new Integer(4), get(menu, "screenState"));
        // About has two pages, so the turns alternate between 1 and 2.
        assertEquals("1212", pagesTurned(3));
        // '#' returns to the main menu on the same canvas.
        press('#');
        assertEquals(new Integer(3), get(menu, "screenState"));
        assertTrue(current() == menu);
    }
}
