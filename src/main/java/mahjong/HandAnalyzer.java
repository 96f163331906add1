/*
 * Decides claims and wins for a mahjong hand held in MahjongHand: whether a discard can be ponged,
 * konged or chowed, which tiles can be konged from the hand, which tile to discard, and whether a
 * hand is complete. analyzeWin copies the hand into a static scratch hand and adds the winning
 * tile. It seeds static pung and chow stacks with the declared melds, then runs the recursive
 * isCompleteHand, which pushes each group it finds onto those same stacks and sets pairTile. The
 * filled stacks go to FanCalculator. The scratch hand, stacks and pairTile are static and shared,
 * so one analysis must finish before another starts; resolveHand regroups a hand and then calls
 * analyzeWin.
 */
package mahjong;

/**
 *  和牌分析器，  1、负责分析手牌、判断是否和牌，可否碰牌、可否吃牌、可否杠牌。
 *               2、分析手牌，选择一张最好的牌打出去。
 *               3、聚合手牌成一句话
*/
public final class HandAnalyzer
{
    //待判断的和牌手牌
    static private MahjongHand handCards = new MahjongHand(14);
    /**
     * Scratch stack for chooseDiscard that records tiles it has grouped, so the last one pushed
     * can be discarded when no loose tile remains; it is cleared at the start of each call.
     */
    static private IntStack usedTiles = new IntStack(14);

    /**
     * Filled by analyzeWin with declared pongs and kongs, then by isCompleteHand with concealed
     * pungs; four slots cover the most groups a 14-tile hand holds beside its pair, and a fifth
     * push throws.
     */
    static private IntStack pungTiles = new IntStack(4);//刻子：碰牌、明杠牌及手中的刻子

    /**
     * Filled the same way as pungTiles, holding only the lowest tile of each chow.
     */
    static private IntStack chowTiles = new IntStack(4);//顺子的首张：吃牌及手中的顺子

    /**
     *  判断可否碰牌
     * @param hand 判断对象
     * @param tile 判断牌值
     * @return 是否可碰牌
     */
    //===============about peng, gang, chi=======================
    static public boolean canPeng(MahjongHand hand, int tile)
    {
        if(hand == null || hand.size() <= 0)
            throw new RuntimeException("hand cards is empty!");
        // The incoming tile is counted together with the hand's copies, and more than four of one
        // tile throws. Ponging needs two in hand: countOf 2 gives sum 3 and returns true, while
        // countOf 1 gives false.
        int sum = hand.countOf(tile) + 1;
        if(sum > 4)
            throw new RuntimeException("sum of "+ tile +" exceeds 4 !!");
        return sum >= 3;
    }
    /**
     * 判断可否杠牌
     */
    static public boolean canGang(MahjongHand hand, int tile, boolean isSupplyGang)
    {
        if(hand == null || hand.size() <= 0)
            throw new RuntimeException("hand cards is empty!");
        // A supply kong only needs the tile among the declared pongs; concealed tiles are not
        // checked.
        if(isSupplyGang) //加杠
            return hand.getPongs().indexOf(tile) >= 0;
        //判断明杠、暗杠
        int sum = hand.countOf(tile) + 1; //杠牌
        if(sum > 4)
            throw new RuntimeException("sum of "+tile+" exceeds 4 !!");
        // A kong from a discard needs exactly three concealed copies, making sum 4.
        return sum == 4;
    }

    /**
     * 找出可暗杠
     */
    static public int[] findKongTiles(MahjongHand hand)
    {
        if(hand == null || hand.size() <= 0)
            throw new RuntimeException("hand cards is empty!");
        // Holds at most three kong tiles. Unused slots stay 0, which addTile and setTiles never
        // accept as a tile, so callers can test all three slots.
        int[] tiles = {0,0,0};
        int idx = 0;
        byte[] counts = hand.toCountArray();
        // Values are scanned in ascending order and the scan stops after three finds, so a fourth
        // four-of-a-kind is not reported.
        for(int i = 1; i < 40 && idx < 3; ++i)
        {
            if(counts[i] == 4)
                tiles[idx++] = i;
        }
        return tiles;
    }

    /**
     * Lists the concealed tiles that would form a chow with the given discard as consecutive
     * triples in a 9-slot array, with the discard as lowest, middle, then highest; unused slots
     * stay 0. Values below 10 are honors, which cannot be chowed, and yield null.
     */
    static public int[] findChowCandidates(MahjongHand hand, int tile)
    {
        if(hand == null || hand.size() <= 0)
            throw new RuntimeException("hand cards is empty!");
        if(tile < 10)
            return null;
        int idx = 0;
        int[] candidates = new int[9];
        byte[] counts = hand.toCountArray();
        // The bounds keep indexes inside the 40-slot count array. No units-digit test is needed
        // because values ending in 0 are never stored: for tile 19 this test reads counts[20],
        // which is 0, so the run stays inside its suit; for tile 21 the next two tests fail on
        // counts[20] the same way.
        if((tile + 2) <= 39 &&
                (counts[tile + 1] > 0 && counts[tile + 2] > 0))
        {
            candidates[idx++] = tile;
            candidates[idx++] = tile + 1;
            candidates[idx++] = tile + 2;
        }
        if((tile - 1) >= 1 && (tile + 1) <= 39 &&
                (counts[tile - 1] > 0 && counts[tile + 1] > 0))
        {
            candidates[idx++] = tile-1;
            candidates[idx++] = tile;
            candidates[idx++] = tile+1;
        }
        if((tile - 2) >= 1 &&
                (counts[tile - 2] > 0 && counts[tile - 1] > 0))
        {
            candidates[idx++] = tile-2;
            candidates[idx++] = tile-1;
            candidates[idx++] = tile;
        }
        counts = null;
        return candidates;
    }

    /**
     * 分析和牌手牌
     * @param hand 手牌
     * @param lastTile 最后一张牌
     * @param lastOfWall 海底
     * @param selfDrawn 自摸
     * @param kongDraw 槓上开花
     * @param seatWind 自己的风
     * @param roundWind 场风
     */
    static public IntStack analyzeWin(MahjongHand hand, int lastTile, boolean lastOfWall,
                                   boolean selfDrawn, boolean kongDraw, int seatWind, int roundWind)
    {
        //备份手牌
        handCards.copyFrom(hand);
        // The scratch hand holds 14 tiles, and copyFrom rejects a source whose concealed tiles
        // plus three per meld exceed that; the winning tile is appended after the copy.
        handCards.addTile(lastTile);
        //初始化着色之前的数据
        pairTile = 0;
        // The stacks and pairTile must start empty, because isCompleteHand only pushes and pops
        // around its own choices.
        pungTiles.clear();
        chowTiles.clear();

        //取出碰牌、明杠牌和吃牌
        IntStack pongs = handCards.getPongs();
        IntStack kongs = handCards.getKongs();
        IntStack chows = handCards.getChows();
        // Every meld counts as three tiles, a kong included. With one pong and one kong, for
        // example, 8 concealed tiles give 8 + 3 + 3 = 14.
        int sum = handCards.size()+(pongs.size()*3)+(kongs.size()*3)+(chows.size()*3);
        if(sum != 14)
            throw new RuntimeException("the sequence want hu must have 14 cards.");
        byte[] counts = handCards.toCountArray();//数组下标是牌值，下表对应的值是这张牌的个数
        //将碰牌、明杠牌加入刻子组，吃牌加入顺子组
        for(int i = 0; i < pongs.size(); ++i)
            pungTiles.push(pongs.get(i));

        for(int i = 0; i < kongs.size(); ++i)
            pungTiles.push(kongs.get(i));
        for(int i = 0; i < chows.size(); ++i)
            chowTiles.push(chows.get(i));

        // isCompleteHand consumes the counts and, on success, leaves its pungs, chows and pair in
        // the static fields; the hand counts as complete only if a pair was chosen as well.
        boolean complete = isCompleteHand(counts) ? pairTile != 0 : false;

        // FanCalculator receives the stacks and pair even when complete is false.
        return FanCalculator.calculate(handCards, pungTiles, chowTiles, pairTile,
                lastTile, complete, lastOfWall, selfDrawn, kongDraw, seatWind, roundWind);
    }

    /**
     * 搜索手牌中某一张打出去
     */
    static public int chooseDiscard(MahjongHand handCards)
    {
        if(handCards == null || handCards.size() <= 0)
            throw new RuntimeException("hand cards is empty!");
        // Returns the position of the chosen tile in handCards, not its value. Tiles are struck
        // from a local count array in priority order (sequences, pungs, pairs, then partial
        // sequences), and the first tile left over is discarded.
        usedTiles.clear();
        byte[] counts = handCards.toCountArray();
        int tile, i;

        //先打孤张的风/字牌
        for(tile = 1; tile <= 7; ++tile)
        {
            // A single honor can never join a sequence, so it goes first; a hand holding one tile
            // 3 returns the index of 3.
            if(counts[tile] == 1)
                return handCards.indexOf(tile);
        }

        //然后顺子
        for(tile = 11; tile < 38; tile++)
        {
            // Each start value is tried once, so two identical sequences from the same start are
            // not both removed. Starts ending in 8 or 9 are skipped, since the run would leave the
            // suit.
            if(counts[tile] != 0  && tile % 10 != 8 && tile % 10 != 9)
            {
                if(counts[tile + 1] != 0 && counts[tile + 2] != 0)
                {
                    counts[tile]--;
                    counts[tile + 1]--;
                    counts[tile + 2]--;
                    for(i = tile; i < tile+3; ++i)
                    {
                        usedTiles.push(i);
                    }
                }
            }
        }
        //再去掉刻子
        for(tile = 1; tile < 40; ++tile)
        {
            if(counts[tile] >= 3)
            {
                // Zeroing drops a fourth copy together with the pung.
                counts[tile] = 0;
                usedTiles.push(tile);
            }
        }
        //然后对子
        for(tile = 1; tile < 40; ++tile)
        {
            if(counts[tile] == 2)
            {
                counts[tile] = 0;
                usedTiles.push(tile);
            }
        }
        //再搜索坎/嵌
        for(tile = 11; tile < 38; tile++)
        {
            // After an adjacent pair tile, tile+1 the index jumps so the next value checked is
            // tile+3. After a gapped pair tile, tile+2 it jumps to tile+4, with the loop increment
            // adding one.
            if(counts[tile] != 0  && counts[tile + 1] != 0)
            {
                counts[tile+1] = 0;
                counts[tile] = 0;
                usedTiles.push(tile);
                usedTiles.push(tile+1);
                tile += 2;
            }
            else if(counts[tile] != 0 && counts[tile + 2] != 0)
            {
                counts[tile + 2] = 0;
                counts[tile] = 0;
                usedTiles.push(tile);
                usedTiles.push(tile + 2);
                tile += 3;
            }
        }
        //打出剩下的第一张孤张
        for(tile = 1; tile < 40; ++tile)
        {
            // Values are scanned low to high, so leftover honors come before suited tiles.
            if(counts[tile] != 0)
            {
                return handCards.indexOf(tile);
            }
        }
        // When every tile was grouped, the most recently pushed grouped tile is discarded.
        return handCards.indexOf(usedTiles.pop());
    }

    /**
     * 整理手牌成13张或14张，组成1句话
     */
    static public IntStack resolveHand(MahjongHand allCards, MahjongHand gangCards, int seatWind, int roundWind)
    {
        // The concealed count must be one more than a multiple of three, such as 13, 10 or 7.
        int sum = allCards.size(); //总手牌数
        if(sum %3 != 1)
            throw new RuntimeException("handCard error !!!");

        int[] remain = allCards.toArray();  //所有的手牌
        MahjongHand result = new MahjongHand(136);
        // Merges gangCards and allCards into one hand with 136 slots. copyFrom throws on an empty
        // source, so gangCards must hold at least one tile.
        result.copyFrom(gangCards);
        for(int i = 0; i < sum; i++)
            result.addTile(remain[i]);

        byte[] counts = result.toCountArray();
        //从风/字牌看起、到序数牌，最后是将
        //剩余手牌分组
        int pairtile = 0; //重组手牌的写入位置，写满后记录多出的那张牌
        // before keeps sum from the previous pass, so the loop stops once a pass places no tile or
        // all sum slots are filled.
        int before = 0;
        while(sum > 0 && sum != before)
        {
            before = sum;
            for(int i = 1; i < counts.length && sum != 0; i++)
            {
                // For each value a pung is tried first, then a suited chow starting at i, then a
                // pair. counts also includes the gangCards tiles, so sum only tracks placements
                // into remain, and the guard stops writing once remain is full.
                if(counts[i] >= 3 && sum >= 2)//刻子（3）、杠牌（4）
                {
                    for(int k = 0; k < 3; k++)
                    {
                        if(pairtile < remain.length)
                        {
                            sum--;
                            counts[i]--;
                            remain[pairtile++] = i;
                        }
                    }

                }
                else if(i + 2 < counts.length
                        && counts[i] > 0 && counts[i+1] > 0 && counts[i+2] > 0//顺子
                        && i >= 11 && sum >=2)
                {
                    for(int k = i; k < i+3; k++)
                        if(pairtile < remain.length)
                        {
                            sum--;
                            counts[k]--;
                            remain[pairtile++] = k;
                        }
                }
                else if((counts[i] >= 2 && sum >= 1))//对子
                {
                    for(int k = 0; k < 2; k++)
                    {
                        if(pairtile < remain.length)
                        {
                            sum--;
                            counts[i]--;
                            remain[pairtile++] = i;
                        }
                    }
                }
            }
        }
        pairtile = 0;
        // The search runs only when every slot of remain was filled; the highest value still
        // counted becomes the last tile passed to analyzeWin.
        for(int i = 1; i < counts.length && sum == 0; i++)
            if(counts[i] > 0)
                pairtile = i;

        //重新整理手牌
        IntStack fans = new IntStack(20);
        if(pairtile != 0)
        {
            // Only the concealed tiles are removed, and declared melds stay; they are then
            // refilled in the regrouped order from remain.
            while(allCards.size() > 0)
                allCards.removeAt(0);
            for(int i = 0; i < remain.length; ++i)
                allCards.addTile(remain[i]);
            // The hand is analyzed as a self-drawn win, with lastOfWall true exactly when
            // gangCards holds one tile. Without a leftover tile the empty 20-slot stack is
            // returned.
            fans = analyzeWin(allCards, pairtile, gangCards.size() == 1, true,false, seatWind, roundWind);
        }
        return fans;
    }

    /**
     * The pair chosen by isCompleteHand, where 0 means none has been chosen yet, since 0 is never
     * a tile value.
     */
    static int pairTile = 0; //雀头id
    //-----internal--------------
    //内部：分析和牌
    static private byte countTiles(byte[] counts)
    {
        // A byte is enough because the analyzed hand holds at most 14 tiles.
        byte allcount = 0;
        for (int i = 1; i < 40; i++)
            allcount += counts[i];
        return allcount;
    }
    /**数组下标[11-39]序数牌、[1-7]风/字，值为该牌的张数
     * 递归分析是否牌型成功：1个对子（雀头），其余为刻子或顺子，每拆出一组就从数组中减去
     * @param counts 每张牌的张数
     **/
    static private boolean isCompleteHand(byte[] counts)
    {
        if(countTiles(counts) == 0)
            return true;

        //找出有值的最小牌
        int i = 1;
        // The smallest remaining tile must belong to some group, and any chow containing it must
        // start with it, so only groups anchored at i are tried; the zero check above guarantees a
        // nonzero slot exists.
        for(; i < 40 && counts[i] < 1; i++);

        // Only an exact count of 3 is tried as a pung here.
        if(counts[i] == 3)//先找刻子，移到pungTiles
        {
            counts[i] -= 3;
            pungTiles.push(i);
            // Each branch that fails restores counts and pops what it pushed, so callers see their
            // state unchanged when false is returned.
            if(isCompleteHand(counts))
                return true;
            pungTiles.pop();
            counts[i] += 3;
        }

        // Example: with counts 11×2, 12, 13 and 14, tile 11 is not a pung and becomes the pair.
        // Then 12 starts the chow 12-13-14, the counts reach zero, and true returns with pairTile
        // 11 and chowTiles holding 12.
        if(pairTile == 0 && counts[i] >= 2)//匹配雀头，取出2张
        {
            pairTile = i;//更新雀头牌值
            counts[i] -= 2;
            if(isCompleteHand(counts))
                return true;
            counts[i] += 2;
            pairTile = 0;
        }

        // Units digits 8 and 9 cannot start a chow, which also keeps i+2 inside the suit and the
        // array.
        if(i > 10 && i % 10 != 8 && i % 10 != 9)
        {
            if(counts[i+1] != 0 && counts[i+2] != 0)//顺子
            {
                counts[i]--;
                counts[i+1]--;
                counts[i+2]--;

                chowTiles.push(i);

                if(isCompleteHand(counts))
                    return true;

                chowTiles.pop();
                counts[i]++;
                counts[i+1]++;
                counts[i+2]++;
            }
        }
        return false;
    }
}
