/*
 * Checks MahjongHand's tile bookkeeping. Melds move tiles out of the hand into the pong, kong and
 * chow lists, and refused moves throw and leave the hand as it was. Codes outside the accepted
 * ranges and tiles past the capacity are refused, and sorting and counting follow tile codes with
 * honours last. Also checks that IntStack keeps its contents when its capacity grows.
 */
package mahjong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MahjongHandTest {

    /**
     * Any RuntimeException counts as a refusal; a move name other than the three listed falls
     * through to addTile.
     */
    private static void refused(MahjongHand hand, String move, int tile) {
        try {
            if (move.equals("pong")) {
                hand.pong(tile);
            } else if (move.equals("exposedKong")) {
                hand.exposedKong(tile, false);
            } else if (move.equals("concealedKong")) {
                hand.concealedKong(tile);
            } else {
                hand.addTile(tile);
            }
            fail(move + " " + tile + " was taken");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void meldsMoveTheirTilesOutOfTheHand() {
        MahjongHand hand = HandAnalyzerTest.hand(new int[] {11, 12, 13, 15, 7, 7, 7, 7, 5, 5, 21, 22, 29});
        // pong removes the two 5s in hand and records 5 as the pung's tile.
        hand.pong(5);
        assertArrayEquals(new int[] {11, 12, 13, 15, 7, 7, 7, 7, 21, 22, 29}, hand.toArray());
        assertEquals(5, hand.getPongs().get(0));
        // concealedKong needs all four 7s and removes them.
        hand.concealedKong(7);
        assertArrayEquals(new int[] {11, 12, 13, 15, 21, 22, 29}, hand.toArray());
        assertEquals(7, hand.getKongs().get(0));
        hand.addTile(23);
        // A chow is recorded by its lowest tile, 21.
        hand.chow(21, 22, 23);
        assertArrayEquals(new int[] {11, 12, 13, 15, 29}, hand.toArray());
        assertEquals(21, hand.getChows().get(0));
        // With true, exposedKong turns the existing 5 pung into a kong: the pung list empties and
        // 5 joins the kongs after 7.
        hand.exposedKong(5, true);
        assertEquals(0, hand.getPongs().size());
        assertEquals(5, hand.getKongs().get(1));
        assertEquals(1, hand.getKongCount());
    }

    @Test
    public void meldsAreRefusedWithoutTheirTiles() {
        MahjongHand hand = HandAnalyzerTest.hand(new int[] {11, 12, 14, 15, 7, 7, 7, 5, 21, 22, 29, 31, 1});
        // One 5, three 7s and a missing 13 are each too few for the move asked.
        refused(hand, "pong", 5);
        refused(hand, "exposedKong", 5);
        refused(hand, "concealedKong", 7);
        try {
            hand.chow(12, 13, 14);
            fail("chow without 13");
        } catch (RuntimeException expected) {
        }
        try {
            hand.chow(5, 6, 7);
            fail("chow of honours");
        } catch (RuntimeException expected) {
        }
        // Refused moves leave all 13 tiles in place.
        assertEquals(13, hand.size());
    }

    @Test
    public void badTileCodesAndAFullHandAreRefused() {
        MahjongHand hand = new MahjongHand(14);
        // Each code falls outside 1–7, 11–19, 21–29 and 31–39.
        int[] bad = {0, 8, 10, 20, 40};
        for (int i = 0; i < bad.length; i++) {
            refused(hand, "addTile", bad[i]);
            try {
                hand.setTiles(new int[] {11, bad[i]});
                fail("setTiles took " + bad[i]);
            } catch (RuntimeException expected) {
            }
        }
        try {
            // Fifteen entries are one more than the 14 the hand was built for.
            hand.setTiles(new int[15]);
            fail("fifteen tiles");
        } catch (RuntimeException expected) {
        }
        hand.setTiles(new int[] {1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5});
        // A full hand of 14 refuses another tile until setMaxTiles raises the limit.
        refused(hand, "addTile", 6);
        hand.setMaxTiles(16);
        hand.addTile(6);
        hand.removeAt(hand.indexOf(6));
        assertEquals(-1, hand.indexOf(6));
        // indexOf gives -1 both for a tile not held and for code 0.
        assertEquals(-1, hand.indexOf(0));
        IntStack stack = new IntStack(1);
        stack.push(7);
        // Growing the capacity keeps the 7 already pushed.
        stack.setCapacity(2);
        stack.push(8);
        assertEquals(7, stack.get(0));
    }

    @Test
    public void sortPutsHonoursAfterSuitsAndCountsEachTile() {
        MahjongHand two = HandAnalyzerTest.hand(new int[] {5, 11});
        two.sort();
        // Honour 5 sorts after suited 11, even though its code is lower.
        assertArrayEquals(new int[] {11, 5}, two.toArray());
        MahjongHand hand = HandAnalyzerTest.hand(new int[] {5, 21, 1, 11, 5, 39});
        hand.sort();
        assertArrayEquals(new int[] {11, 21, 39, 1, 5, 5}, hand.toArray());
        // toCountArray is indexed by tile code, so it reaches at least index 39.
        byte[] counts = hand.toCountArray();
        assertEquals(2, counts[5]);
        assertEquals(1, counts[39]);
        assertEquals(0, counts[12]);
    }
}
