/*
 * Walks the fan table opened by the fourth mode-menu entry. The table lists patterns with their
 * fan values, and FIRE opens a pattern page drawn with its 14 tiles. The '1' and '3' keys switch
 * among pages of the table, and a last '3' leaves an empty screen from which the main menu is
 * reached.
 */
package net.obranor.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.obranor.mj.game.GameCanvas;
import net.obranor.mj.game.MenuCanvas;

import org.junit.Test;

public class FanTableTest extends MidletHarness {

    @Test
    public void entryThreeShowsTheTableAndOpensAPattern() throws Throwable {
        startMidlet();
        press(FIRE);
        waitCurrent(GameCanvas.class);
        GameCanvas modes = (GameCanvas) current();
        // Three DOWNs select the fourth entry.
        press(DOWN, 3);
        press(FIRE);
        String table = painted(modes).text.toString();
        assertTrue(table, table.indexOf("十三幺 88番") >= 0);
        assertTrue(table, table.indexOf("小三元  64番") >= 0);

        press(DOWN, 2);
        press(LEFT);
        press(FIRE);
        Painted open = painted(modes);
        assertTrue(open.text.toString(), open.text.toString().startsWith("连七对\n88番"));
        // The pattern page draws one image per tile of 连七对, among them tileFrames[31].
        assertEquals(14, open.images.size());
        assertTrue(open.images.contains(MenuCanvas.tileFrames[31]));
        press('3');

        press('1');
        press(DOWN);
        press(RIGHT);
        press(FIRE);
        assertTrue(painted(modes).text.toString().startsWith("全大\n24番"));
        press('3');
        table = painted(modes).text.toString();
        // This page lists 大于五 but no longer 十三幺, so it is a different part of the table.
        assertTrue(table, table.indexOf("大于五  12番") >= 0);
        assertFalse(table, table.indexOf("十三幺") >= 0);

        press('3');
        // Another '3' leaves a screen with no text; DOWN and FIRE from there return to the main
        // menu.
        assertEquals("", painted(modes).text.toString());
        press(DOWN);
        press(FIRE);
        waitCurrent(MenuCanvas.class);
    }
}
