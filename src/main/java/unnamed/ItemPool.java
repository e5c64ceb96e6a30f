package unnamed;

/**
 * Best level scores by level record key (the level definition's offset), at most capacity of
 * them; submit() keeps the score of a level finished with a new record.
 */
public class ItemPool {
    private GameScreen owner;
    private int capacity;
    private int[] keys;
    private int[] scores;
    private int size;
    // Entry written during the current level, -1 before a new record.
    private int last;

    public ItemPool(GameScreen owner, int capacity) {
        this.owner = owner;
        this.capacity = capacity;
    }

    public void init() {
        keys = new int[capacity];
        scores = new int[capacity];
        size = 0;
        last = -1;
    }

    /** Level start: nothing written for this level yet. */
    public void reset() {
        last = -1;
    }

    /** Keeps the level score under key, replacing its older entry; a full table drops its lowest score. */
    public void submit(int key) {
        int i = 0;
        while (i < size && keys[i] != key) {
            i++;
        }
        if (i == size) {
            if (size < capacity) {
                size++;
            } else {
                i = 0;
                for (int j = 1; j < size; j++) {
                    if (scores[j] < scores[i]) {
                        i = j;
                    }
                }
            }
        }
        keys[i] = key;
        scores[i] = owner.getCounter(false);
        last = i;
    }
}
