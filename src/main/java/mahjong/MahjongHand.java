/*
 * Holds one player's tiles: concealed tiles in an array with a count, plus declared pongs, kongs
 * and chows, each kept as one tile value in a four-slot stack, with a chow stored by its lowest
 * tile. Valid values are 1..7 for honors and 11..19, 21..29, 31..39 for suits; values ending in 0
 * are rejected, so they act as gaps between suits. pong and the kong methods check with
 * HandAnalyzer, while chow checks itself, and each then removes tiles from the array and records
 * the meld. Analysis reads the hand through toCountArray, which is indexed by tile value.
 */
package mahjong;

import java.util.Random;

public class MahjongHand
{

    private int[] tiles; //手牌

    private IntStack pongs;
    private IntStack kongs;//明杠和暗杠
    private IntStack chows;//吃牌（顺子首张）

    /**
     * The limit for concealed tiles, which copyFrom also checks with each meld counted as three.
     */
    private int maxTiles; //最大张数
    private int tileCount = 0; //当前张数
    /**
     * Counts only exposed kongs; concealedKong does not raise it.
     */
    private int kongCount = 0; //明杠次数

    //手牌最多张数
    public MahjongHand(int maxCapacity)
    {
        // The allowed range runs from one full hand up to the 136-tile set that shuffle requires.
        if (maxCapacity < 14 || maxCapacity > 136)
            throw new RuntimeException("maxNum must between 14..136！");
        this.maxTiles = maxCapacity;
        tiles = new int[maxCapacity];

        // Four melds at most, and a fifth push throws.
        this.pongs = new IntStack(4);
        this.kongs = new IntStack(4);
        this.chows = new IntStack(4);
    }

    public void setMaxTiles(int capacity)
    {
        // Growing reallocates the array and keeps the current tiles; a smaller value keeps the
        // array and only lowers the limit that addTile and setTiles check.
        this.maxTiles = capacity;
        if (tiles == null)
        {
            System.out.println("cards == null &&&&&&&&&&&&&&&&&&&&&&&&&&&&*******************************");
            tiles = new int[capacity];
        }
        else if (tiles.length < capacity)
        {
            int[] grown = new int[capacity];
            System.arraycopy(tiles, 0, grown, 0, tileCount);
            tiles = grown;
        }
    }

    /**
     * 预先设置初始手牌-一般是13张，
     * 暗杠的4+明杠的4+碰的4+自己手中的牌
     * Resize the MahJongCards to t size,then copy
     * @param ts the numValue sequence array
     */
    public void setTiles(int[] ts)
    {
        if(ts == null || ts.length == 0)//源数组为空
            throw new RuntimeException("src array is empty !!!");

        if( maxTiles < ts.length)//元素超过最大范围，卡槽放不下
            throw new RuntimeException("maxNum exceeded！"); //"源数组元素不能超过最大范围"

        for(int i= 0; i < ts.length; i++)
        {
            // Every value is checked before reset, so a rejected array leaves the hand as it was;
            // 20, for example, fails both ranges and throws.
            int e = ts[i];
            if ((e < 11 || e > 39 || e % 10 == 0)
                    && (e < 1 || e > 7))
                throw new RuntimeException(
                        "mjCode error ! must be 1..7 or 11..19 or 21..29 or 31..39 "); // "非法的麻将牌值！"
        }

        //清空手牌
        reset();

        // reset also clears the declared melds, so after setTiles the hand holds only these
        // concealed tiles.
        this.tileCount = ts.length;
        System.arraycopy(ts, 0, this.tiles, 0, tileCount);
    }

    /**
     * 预先设置初始手牌-一般是13张，
     * src数组的元素不能超过maxNum
     * 暗杠的4+明杠的4+碰的4+自己手中的牌
     */
    public void copyFrom(MahjongHand src)
    {
        if (src == null || src.size() < 1)
            throw new RuntimeException("src cards is empty !!!");

        if (src.size() > this.maxTiles)//元素超过最大范围，卡槽放不下
            throw new RuntimeException("maxNum exceeded！"); //"源数组元素不能超过最大范围"

        //清空手牌
        reset();
        // setTiles resets again and copies the source tiles. The meld getters return fresh stacks,
        // so this hand's melds do not share storage with src.
        this.setTiles(src.toArray());

        this.chows = src.getChows();
        this.pongs = src.getPongs();
        this.kongs = src.getKongs();

        this.kongCount = src.getKongCount();

        // This check runs after the copy, so when it throws the hand already holds the source
        // state.
        if(chows.size()*3 + pongs.size()*3 + kongs.size()*3 + tileCount > this.maxTiles)
            throw new RuntimeException("maxNum exceeded！"); //"源数组元素不能超过最大范围"
    }
    //======================拓展接口===========================================
    /**
     * 加手牌，如果是吃和牌，作为hand cards的最后一张
     * @param tile 牌id
     */
    public void addTile(int tile)
    {
        if ((tile < 11 || tile > 39 || tile % 10 == 0)
                && (tile < 1 || tile > 7))
            throw new RuntimeException(
                    "mjCode error ! must be 1..7 or 11..19 or 21..29 or 31..39 "); // "非法的麻将牌值！"

        // The tile is appended at the end without sorting.
        if(tileCount < maxTiles)
            this.tiles[tileCount++] = tile;
        else
            throw new RuntimeException("maxNum exceeded！");
    }

    /**
     * 碰牌：从手牌中移除2张，记入碰牌
     */
    public void pong(int tile)
    {
        if(!HandAnalyzer.canPeng(this, tile))
            throw new RuntimeException("cant't Peng !!!");
        int count = 0;
        // Scanning from the end keeps the indexes of unvisited tiles valid while removeAt shifts
        // later tiles left; canPeng has already guaranteed at least two copies.
        for(int i = this.tileCount-1; i >= 0; --i)
        {
            if(this.tiles[i] == tile)
            {
                this.removeAt(i);
                if(++count == 2)//删掉手牌中2张
                    break;
            }
        }
        pongs.push(tile);
    }

    /**
     * 明杠（直杠）
     */
    public void exposedKong(int tile, boolean isSupplyGang)
    {
        if(!HandAnalyzer.canGang(this, tile, isSupplyGang))
            throw new RuntimeException("cant't MinGang !!!");
        //如果是加杠从碰牌中移除
        int idx = pongs.indexOf(tile);
        if(idx >= 0)
            pongs.removeAt(idx);
        else //根据情况，移除手牌
        {
            int count = 0;
            for(int i = this.tileCount-1; i >= 0 && count != 3; --i)
            {
                if(this.tiles[i] == tile)
                {
                    this.removeAt(i);
                    count++;
                }
            }
            if(count != 3)
                throw new RuntimeException("MinGang error!!!");
        }
        kongs.push(tile);
        // Only this method raises kongCount.
        kongCount += 1;
    }

    /**
     * 暗杠-自己摸牌-检查自己手里是否有4张相同的牌
     */
    public void concealedKong(int tile)
    {
        //是否有4张牌
        int[] concealedKongs = HandAnalyzer.findKongTiles(this);
        // findKongTiles returns up to three tile values held four times each, with 0 in the unused
        // slots.
        if(concealedKongs[0] != tile && concealedKongs[1] != tile && concealedKongs[2] != tile)
            throw new RuntimeException("cant't AnGang !!!");
        int count = 0;

        for(int i = this.tileCount-1; i >= 0 && count != 4; --i)
        {
            if(this.tiles[i] == tile)
            {
                this.removeAt(i);
                count++;
            }
        }
        if(count != 4)
            throw new RuntimeException("AnGang error!!!");
        kongs.push(tile);
    }

    //吃
    public void chow(int first, int second, int third)
    {
        // Three consecutive suited values are required. 18, 19, 20 passes this test but fails the
        // next one, since 20 is never held.
        if(first + 1 != second || first + 2 != third || first <= 10)
            throw new RuntimeException("cant't eat !!!");
        if(countOf(first) == 0 || countOf(second) == 0 || countOf(third) == 0)
            throw new RuntimeException("cant't eat !!!");
        boolean firstRemoved = false, secondRemoved = false, thirdRemoved = false;
        // Each of the three values is removed once, and the flags keep any duplicate copies in the
        // hand.
        for(int idx = this.tileCount-1; idx >= 0; --idx)
        {//删掉手牌中
            if(!firstRemoved && this.tiles[idx] == first)
            {
                firstRemoved = true;
                this.removeAt(idx);
            }
            if(!secondRemoved && this.tiles[idx] == second)
            {
                secondRemoved = true;
                this.removeAt(idx);
            }
            if(!thirdRemoved && this.tiles[idx] == third)
            {
                thirdRemoved = true;
                this.removeAt(idx);
            }
        }
        chows.push(first);
    }


    public IntStack getPongs()
    {
        // Returns a copy, so callers cannot alter the recorded pongs; getKongs and getChows work
        // the same way.
        IntStack cardPongs = new IntStack(4);
        for (int i = 0; i < pongs.size(); ++i)
            cardPongs.push(pongs.get(i));
        return cardPongs;
    }

    public IntStack getKongs()
    {
        IntStack cardKongs= new IntStack(4);
        for (int i = 0; i < kongs.size(); ++i)
            cardKongs.push(kongs.get(i));
        return cardKongs;
    }

    public IntStack getChows()
    {
        IntStack cardChows= new IntStack(4);
        for (int i = 0; i < chows.size(); ++i)
            cardChows.push(chows.get(i));
        return cardChows;
    }

    /**移除某个位置*/
    public int removeAt(int idx)
    {
        if(tileCount < 1)
            throw new RuntimeException("MahJongCards is empty !");
        if(idx >= tileCount || idx < 0)
            throw new RuntimeException("The specified pos exceeds MahJongCards's num or less than 0!");
        // Later tiles shift left, so, unlike IntStack.removeAt, the order of the remaining tiles
        // is kept.
        int first = tiles[idx];
        int numCount = tileCount - idx - 1;
        if (numCount > 0) // 如果idx是最后一个，就不再执行移动
            System.arraycopy(tiles, idx + 1, tiles, idx, numCount);

        --tileCount;
        return first;
    }

    /**通过idx找某个元素的值*/
    public int getTile(int idx)
    {
        if(tileCount < 1)
            throw new RuntimeException("MahJongCards is empty !");
        if(idx >= tileCount || idx < 0)
            throw new RuntimeException("The specified pos exceeds MahJongCards's num or less than 0!");
        return tiles[idx];
    }

    /**
     * 牌型排序：<pre>
     * 11-19、21-29、31-39:	序数牌
     * 1-7:	风/字牌
     * </pre>
     */
    public void sort()
    {
        //风/字牌先加100，排到序数牌后面
        for(int i = 0; i < tileCount; i++)
            if(tiles[i] < 10)
                tiles[i] += 100;

        // Honors were lifted above 100 so they sort after every suited tile, and they are restored
        // afterwards; [5,12,3], for example, becomes [12,3,5].
        if(tileCount > 1)
            insertionSort(tiles, 0, tileCount-1);

        //排完序，再恢复风字牌
        for(int i= 0; i < tileCount; i++)
            if(tiles[i] > 100)
                tiles[i] -= 100;
    }

    /**
     * 清空手牌，保持空集合（tileCount为0）状态
     */
    public void reset()
    {
        this.pongs.clear();
        this.kongs.clear();
        this.chows.clear();
        // Zeroes the whole array, not only the used part.
        for(int i = 0; i<tiles.length; i++)
            tiles[i] = 0;

        this.kongCount = 0;
        this.tileCount = 0;
    }

    public void shuffle()
    {
        // Does nothing unless the hand holds at least 136 tiles; otherwise each position is
        // swapped with a random one.
        if(tileCount < 136)
            return;
        Random random = new Random();
        for(int i = 0; i < tileCount; i++)
        {
            int to = Math.abs(random.nextInt())%tileCount;
            //Swap
            int temp = tiles[i];
            tiles[i]=tiles[to];
            tiles[to]=temp;
        }
    }

    public int[] toArray()
    {
        // Returns null rather than an empty array when there are no tiles.
        if(tileCount < 1)
            return null;
        int[] c = new int[tileCount];
        System.arraycopy(this.tiles, 0, c, 0, tileCount);
        return c;
    }

    public int indexOf(int value)
    {
        for(int i = 0; i < tileCount; i++)
            if(tiles[i] == value)
                return i;
        return -1;
    }

    public int size()
    {
        return tileCount;
    }

    public int getMaxTiles()
    {
        return this.maxTiles;
    }
    public int getKongCount()
    {
        return kongCount;
    }
    /**
     * 找出每张牌的数量
     * @return 下标[11-39]序数牌、[1-7]风/字，值为该牌的张数
     */
    public byte[] toCountArray()
    {
        if(tileCount < 1)
            throw new RuntimeException("MahJongCards is empty !");
        byte[] count = new byte[40]; //下标为牌值（1~7, 11~39），值为张数
        int[] seq = new int[tileCount];
        System.arraycopy(this.tiles, 0, seq, 0, tileCount);
        // Counting runs on a sorted copy, which leaves the hand's order untouched. Equal values
        // then sit together and i jumps by the run length n: [12,11,11] sorts to [11,11,12],
        // giving count[11] = 2 and count[12] = 1.
        insertionSort(seq, 0, seq.length-1);

        int n = 0;
        for(int i = 0; i < seq.length; i+=(n > 0 ? n : 1))
        {
            n = 0; //同值的张数n
            for(int j = i; j < seq.length; j++)
            {
                if(!(seq[i] >= seq[j]))
                    break;
                if(seq[i] == seq[j])
                    n++;
            }
            count[seq[i]] = (byte)n;
        }
        seq = null;
        return count;
    }

    //某张牌在手牌中的张数
    public byte countOf(int mjCode)
    {
        if(tileCount < 1)
            throw new RuntimeException("MahJongCards is empty !");

        // This local shadows the field, and this.tileCount is the hand size.
        byte tileCount = 0;
        for(int i = 0; i < this.tileCount; i++)
        {
            if(this.tiles[i] == mjCode)
                tileCount++;
        }
        return tileCount;
    }

    // 插入排序,适合数据量比较小，0~20
    public static void insertionSort(int[] list, int first, int last)
    {
        int temp1 = 0;//哨兵，记录参考比较元素
        int temp2 = 0;//比较标号i
        // Sorts list[first..last] inclusive in ascending order. Elements equal to the key are
        // shifted too, and the key is written back only when something moved.
        for (int i = first + 1; i <= last; i++)
        {
            temp1= list[i];
            temp2 = i-1;
            //比temp1大或相等的元素全部后移一位
            while (temp2 >= 0 && list[temp2] >= temp1)
            {
                list[temp2 + 1] = list[temp2];
                temp2--;
            }

            //有移动时才写回
            if(temp2 != i -1)
                list[temp2+1] = temp1;
        }
    }
}
