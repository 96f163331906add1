/*
 * Checks HandAnalyzer and FanCalculator on hands built from tile codes, where 11–19, 21–29 and
 * 31–39 are suited and 1–7 act as honours (sorted last, never chowed). Each test builds a
 * MahjongHand through hand(), sometimes melds tiles with MahjongHand's pong, chow or kong, and
 * then asks HandAnalyzer to score a win, offer claims, pick a discard or regroup the hand. Scores
 * are compared as the text fans() builds, so a changed fan, value or order shows up in the
 * assertion message.
 */
package mahjong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HandAnalyzerTest {

    /**
     * Builds a hand with room for 14 tiles; most tests pass 13 and give the winning tile
     * separately, so setTiles stays under that capacity.
     */
    static MahjongHand hand(int[] tiles) {
        MahjongHand hand = new MahjongHand(14);
        hand.setTiles(tiles);
        return hand;
    }

    /** The fans of a win, as "name=value " each, then the total. */
    private static String fans(MahjongHand hand, int lastTile) {
        // analyzeWin returns a stack of fan codes, and an incomplete hand gives an empty one.
        IntStack fans = HandAnalyzer.analyzeWin(hand, lastTile, false, false, false, 1, 1);
        // tileValues gives one value per fan code, in the same order, and the total in one extra
        // last slot, so an empty stack gives a one-element array holding 0.
        int[] values = FanCalculator.tileValues(fans);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < fans.size(); i++) {
            text.append(FanCalculator.fanName(fans.get(i))).append('=').append(values[i]).append(' ');
        }
        return text.append(values[values.length - 1]).toString();
    }

    @Test
    public void completeHandsGiveTheirFansAndIncompleteOnesNone() {
        // Pairs only, waiting on the lone 7, so the list holds just 七对; the 5 pair keeps 无字 away.
        assertEquals("七对=24 24", fans(hand(new int[] {11, 11, 13, 13, 15, 15, 22, 22, 34, 34, 5, 5, 7}), 7));
        assertEquals("十三幺=88 88", fans(hand(new int[] {11, 19, 21, 29, 31, 39, 1, 2, 3, 4, 5, 6, 7}), 11));
        assertEquals("连七对=88 88", fans(hand(new int[] {31, 31, 32, 32, 33, 33, 34, 34, 35, 35, 36, 36, 37}), 37));
        // 16 + 2 + 2 + 1 + 1 + 1 = 23; the 29 waits alone, hence 单钓将.
        assertEquals("清龙=16 门前清=2 平胡=2 喜相逢=1 缺一门=1 单钓将=1 23",
                fans(hand(new int[] {11, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23, 29}), 29));
        // The lone 5 is not matched by 6, so no fan is found and only the total 0 is printed.
        assertEquals("0", fans(hand(new int[] {11, 12, 13, 24, 25, 26, 33, 34, 35, 17, 17, 17, 5}), 6));
    }

    @Test
    public void patternFansCheckEveryGroupTheyNeed() {
        // pong(19) takes the two 19s out and removeAt drops the lone honour, which leaves ten
        // tiles and a melded pung; with 15 that makes fourteen.
        MahjongHand nineGates = hand(new int[] {11, 11, 11, 12, 13, 14, 15, 16, 17, 18, 19, 19, 1});
        nineGates.pong(19);
        nineGates.removeAt(nineGates.indexOf(1));
        // 27 = 24 + 1 + 1 + 1; the two 幺九刻 are the concealed 11 pung and the melded 19 pung.
        assertEquals("清一色=24 幺九刻=1 幺九刻=1 单钓将=1 27", fans(nineGates, 15));
        // 71 = 64 + 2 + 1 + 1 + 1 + 1 + 1, with a 幺九刻 for each of the 19, 21 and 29 pungs.
        assertEquals("四暗刻=64 双同刻=2 幺九刻=1 幺九刻=1 幺九刻=1 无字=1 单钓将=1 71",
                fans(hand(new int[] {12, 12, 12, 19, 19, 19, 21, 21, 21, 29, 29, 29, 31}), 31));
        assertEquals("四暗刻=64 断幺=2 单钓将=1 67",
                fans(hand(new int[] {13, 13, 13, 22, 22, 22, 24, 24, 24, 36, 36, 36, 28}), 28));
        assertEquals("门前清=2 平胡=2 连六=1 缺一门=1 单钓将=1 7",
                fans(hand(new int[] {11, 12, 13, 12, 13, 14, 14, 15, 16, 15, 16, 17, 29}), 29));
        // With both trailing arguments 1, the concealed pung of 1 earns both 圈风刻 and 门风刻.
        assertEquals("圈风刻=2 门风刻=2 门前清=2 单钓将=1 7",
                fans(hand(new int[] {15, 16, 17, 21, 22, 23, 33, 34, 35, 1, 1, 1, 29}), 29));
        assertEquals("双箭刻=6 门前清=2 双暗刻=2 缺一门=1 单钓将=1 12",
                fans(hand(new int[] {11, 12, 13, 24, 25, 26, 5, 5, 5, 6, 6, 6, 29}), 29));
        // No honour pair here, so unlike the first seven-pairs hand 无字 adds 1.
        assertEquals("七对=24 无字=1 25", fans(hand(new int[] {11, 11, 13, 13, 15, 15, 22, 22, 34, 34, 36, 36, 27}), 27));
    }

    @Test
    public void meldedPungsKongsAndChowsCount() {
        // pong(7) melds the two 7s and removeAt drops the 1, so the win on 5 makes a pair; with a
        // melded pung, 门前清 is absent.
        MahjongHand pung = hand(new int[] {11, 12, 13, 24, 25, 26, 33, 34, 35, 5, 1, 7, 7});
        pung.pong(7);
        pung.removeAt(pung.indexOf(1));
        assertEquals("箭刻=2 单钓将=1 3", fans(pung, 5));
        // With the fourth argument of analyzeWin true, the result stack includes fan code 79.
        assertTrue(HandAnalyzer.analyzeWin(pung, 5, false, true, false, 1, 1).indexOf(79) >= 0);

        MahjongHand kong = hand(new int[] {11, 12, 13, 24, 25, 26, 33, 34, 35, 5, 7, 7, 7});
        // With false, exposedKong takes the hand's three 7s; the kong adds 明杠 on top of 箭刻.
        kong.exposedKong(7, false);
        assertEquals("箭刻=2 明杠=1 单钓将=1 4", fans(kong, 5));

        MahjongHand chow = hand(new int[] {12, 13, 14, 15, 16, 17, 18, 19, 24, 25, 26, 5, 1});
        // The 11 is added first because chow needs all three tiles in the hand; the melded run
        // still counts toward 清龙.
        chow.addTile(11);
        chow.chow(11, 12, 13);
        chow.removeAt(chow.indexOf(1));
        assertEquals("清龙=16 喜相逢=1 缺一门=1 单钓将=1 19", fans(chow, 5));

        // Nine knitted tiles across the three suits, a 5 pung and a pair of 2 give 12 + 6 + 2 + 1
        // = 21.
        MahjongHand knitted = hand(new int[] {11, 14, 17, 22, 25, 28, 33, 36, 39, 5, 5, 2, 2});
        knitted.pong(5);
        knitted.removeAt(knitted.indexOf(2));
        assertEquals("组合龙=12 五门齐=6 箭刻=2 单钓将=1 21", fans(knitted, 2));
    }

    @Test
    public void pungAndKongNeedTheirTilesAndNoTileCountsPastFour() {
        MahjongHand hand = hand(new int[] {11, 12, 13, 24, 25, 26, 33, 34, 35, 7, 7, 7, 5});
        // canPeng needs two copies in hand: three 7s pass, a single 5 fails.
        assertTrue(HandAnalyzer.canPeng(hand, 7));
        assertFalse(HandAnalyzer.canPeng(hand, 5));
        // With false, canGang counts copies in hand; with true it needs a melded pung of the tile,
        // which this hand lacks.
        assertTrue(HandAnalyzer.canGang(hand, 7, false));
        assertFalse(HandAnalyzer.canGang(hand, 5, false));
        assertFalse(HandAnalyzer.canGang(hand, 7, true));

        MahjongHand pung = hand(new int[] {11, 12, 13, 24, 25, 26, 33, 34, 35, 5, 1, 7, 7});
        pung.pong(7);
        assertTrue(HandAnalyzer.canGang(pung, 7, true));
        assertFalse(HandAnalyzer.canGang(pung, 5, true));

        MahjongHand four = hand(new int[] {11, 12, 13, 24, 25, 26, 33, 34, 35, 7, 7, 7, 7});
        // findKongTiles fills up to three slots with tiles held four times and zero-fills the
        // rest; three 7s are not enough.
        assertArrayEquals(new int[] {7, 0, 0}, HandAnalyzer.findKongTiles(four));
        assertArrayEquals(new int[] {0, 0, 0}, HandAnalyzer.findKongTiles(hand));
        // A fifth 7 cannot exist, so a pung or kong of 7 on a hand holding four throws.
        try {
            HandAnalyzer.canPeng(four, 7);
            assertTrue("a fifth 7", false);
        } catch (RuntimeException expected) {
        }
        try {
            HandAnalyzer.canGang(four, 7, false);
            assertTrue("a fifth 7", false);
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void chowCandidatesTakeTheTileAtEitherEndOrInTheMiddleAndNoHonours() {
        MahjongHand hand = hand(new int[] {13, 14, 16, 17, 1, 1, 1, 2, 2, 2, 3, 3, 3});
        // For 15 the three triples come in this order: tile at the low end, in the middle, then at
        // the high end.
        assertArrayEquals(new int[] {15, 16, 17, 14, 15, 16, 13, 14, 15}, HandAnalyzer.findChowCandidates(hand, 15));
        // When only one arrangement exists, only the first triple is filled and the unused slots
        // stay 0; 21 fills none.
        assertArrayEquals(new int[] {12, 13, 14, 0, 0, 0, 0, 0, 0}, HandAnalyzer.findChowCandidates(hand, 12));
        assertArrayEquals(new int[] {16, 17, 18, 0, 0, 0, 0, 0, 0}, HandAnalyzer.findChowCandidates(hand, 18));
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0}, HandAnalyzer.findChowCandidates(hand, 21));
        // An honour tile gives null rather than nine zeros.
        assertNull(HandAnalyzer.findChowCandidates(hand(new int[] {1, 2, 3, 11}), 2));
    }

    @Test
    public void computerDiscardsLoneHonoursFirstThenLoneTiles() {
        MahjongHand honours = hand(new int[] {11, 12, 13, 24, 25, 33, 34, 35, 17, 17, 17, 5, 29, 2});
        // chooseDiscard returns an index, read back with getTile; the expected discard is 2, even
        // though 5 and 29 also stand alone.
        assertEquals(2, honours.getTile(HandAnalyzer.chooseDiscard(honours)));
        MahjongHand suits = hand(new int[] {11, 12, 13, 24, 25, 33, 34, 35, 17, 17, 17, 5, 5, 29});
        // With 5 now paired, the lone suited 29 is the tile thrown.
        assertEquals(29, suits.getTile(HandAnalyzer.chooseDiscard(suits)));
    }

    /**
     * The time limit fails the test rather than letting resolveHand run on.
     */
    @Test(timeout = 10000)
    public void resolveHandRegroupsTheHandAndScoresIt() {
        MahjongHand all = hand(new int[] {11, 12, 13, 24, 25, 26, 33, 34, 35, 17, 17, 17, 5});
        // resolveHand takes the 13 tiles and a one-tile hand holding the last tile, rewrites the
        // first hand in place and returns the fans.
        IntStack fans = HandAnalyzer.resolveHand(all, hand(new int[] {5}), 1, 1);
        // The regrouped hand starts with the pair of 5, followed by the groups.
        assertArrayEquals(new int[] {5, 5, 11, 12, 13, 17, 17, 17, 24, 25, 26, 33, 34}, all.toArray());
        assertTrue(fans.size() > 0);
        MahjongHand runs = hand(new int[] {11, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23, 29});
        // The 清龙 hand from above resolves to seven fan entries.
        assertEquals(7, HandAnalyzer.resolveHand(runs, hand(new int[] {29}), 1, 1).size());
        MahjongHand scattered = hand(new int[] {11, 13, 15, 17, 19, 21, 23, 25, 27, 29, 31, 33, 35});
        assertEquals(0, HandAnalyzer.resolveHand(scattered, hand(new int[] {1}), 1, 1).size());
        MahjongHand full = hand(new int[] {1, 1, 1, 2, 2, 2, 3, 3, 3, 13, 13, 5, 5});
        // Three honour pungs and two pairs do not complete with 7, so there are no fans.
        assertEquals(0, HandAnalyzer.resolveHand(full, hand(new int[] {7}), 1, 1).size());
        try {
            // A two-tile hand throws instead of returning an empty result.
            HandAnalyzer.resolveHand(hand(new int[] {11, 12}), hand(new int[] {5}), 1, 1);
            assertTrue("two tiles", false);
        } catch (RuntimeException expected) {
        }
    }
}
