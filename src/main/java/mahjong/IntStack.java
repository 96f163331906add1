/*
 * A fixed-capacity stack of ints that MahjongHand and HandAnalyzer also use as a small list
 * through get, indexOf, countOf and removeAt. A push past capacity throws instead of growing; only
 * setCapacity enlarges the backing array.
 */
package mahjong;

public class IntStack
{
    private int capacity;
    private int[] items;
    private int size = 0;

    public IntStack(int capacity)
    {
        if (capacity <= 0)
            throw new RuntimeException("Capacity must > 0");
        this.capacity = capacity;
        items = new int[capacity];

    }
    public void setCapacity(int capacity)
    {
        // Raising the capacity reallocates the array and copies the live items; lowering it keeps
        // the array and only lowers the limit that push checks.
        this.capacity = capacity;
        if (items == null)
            items = new int[capacity];
        else if (items.length < capacity)
        {
            int[] grown = new int[capacity];
            System.arraycopy(items, 0, grown, 0, size);
            items = grown;
        }
    }

    public void push(int item)
    {
        if (size >= capacity)
            throw new RuntimeException("Stack overflow !");

        items[size++] = item;
    }

    public int pop()
    {
        if (size == 0)
            throw new RuntimeException("Stack empty !");
        return items[--size];
    }

    public int size()
    {
        return size;
    }

    public int get(int index)
    {
        if (index >= size || index < 0)
            throw new RuntimeException("Stack exceed!");
        return items[index];
    }

    public int indexOf(int item)
    {
        for (int i = 0; i < size; ++i)
            if (items[i] == item)
                return i;
        return -1;
    }

    public void removeAt(int index)
    {
        if (index >= size || index < 0)
            throw new RuntimeException("Stack exceed!");

        // The top element fills the hole, so order is not kept: [3,5,7] with removeAt(0) becomes
        // [7,5].
        items[index] = pop();
    }

    /**
     * 计算数量
     * @param item 某张牌
     * @return 手牌中这张牌的数量
     */
    public int countOf(int item)
    {
        int count = 0;
        for (int i = 0; i < size; ++i)
            if (item == items[i])
                ++count;
        return count;
    }

    public void clear()
    {
        // Only the size resets; old values stay in the array but can no longer be read through
        // get.
        this.size=0;
    }
}
