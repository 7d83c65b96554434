/*
 * Stores int-keyed values in two parallel arrays, searched by binary search over the first mSize
 * slots. remove only swaps a value for the DELETED marker and sets mGarbage. gc later squeezes the
 * markers out, and it runs first in every call that needs positions or the live count: keyAt,
 * valueAt, size, and put or append when the arrays are full. put keeps keys sorted by shifting
 * entries or by reusing a marked slot, and put and append both grow by copying into larger arrays.
 * clone copies both arrays so the two maps change independently.
 */
package android.support.v4.d;

/**
 * Sparse map from int keys to values. Keys are kept in ascending order in mKeys, with each value in
 * the matching slot of mValues. mSize counts the used slots, and mGarbage stays set while removed
 * markers remain.
 */
public class SparseArrayCompat<E> implements Cloneable {
    // Marks a removed slot until gc() compacts the arrays
    private static final Object DELETED = new Object();
    private int[] mKeys;
    private boolean mGarbage = false;
    /**
     * Slots holding DELETED stay counted here until gc runs, so mSize is the live count only while
     * mGarbage is false.
     */
    private int mSize;
    private Object[] mValues;

    public SparseArrayCompat() {
        this(10);
    }

    /**
     * A capacity of zero takes the shared empty arrays, so the first put or append must grow them
     * before writing.
     */
    public SparseArrayCompat(int initialCapacity) {
        if (initialCapacity == 0) {
            this.mKeys = ContainerHelpers.EMPTY_INTS;
            this.mValues = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = ContainerHelpers.idealIntArraySize(initialCapacity);
            this.mKeys = new int[initialCapacity];
            this.mValues = new Object[initialCapacity];
        }
        this.mSize = 0;
    }

    // Drops removed slots and shifts the remaining entries to the front
    private void gc() {
        // Example: keys [10, 20, 30] with values [a, DELETED, c] and mSize 3. Slot 0 stays, slot 1
        // is skipped, slot 2 moves to slot 1 and is nulled, and mSize becomes 2. Keys left beyond
        // the new mSize are not cleared, but no search reaches them.
        int n = this.mSize;
        int o = 0;
        int[] keys = this.mKeys;
        Object[] values = this.mValues;
        int i = 0;
        while (i < n) {
            Object val = values[i];
            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    // Clearing the vacated slot lets the moved value be collected; relative order
                    // is kept, so keys stay sorted.
                    values[i] = null;
                }
                o++;
            }
            i++;
        }
        this.mGarbage = false;
        this.mSize = o;
    }

    public SparseArrayCompat<E> clone() {
        try {
            // The arrays are copied so the two maps never share slots; the values themselves are
            // shared.
            SparseArrayCompat<E> copy = (SparseArrayCompat<E>) super.clone();
            copy.mKeys = this.mKeys.clone();
            copy.mValues = this.mValues.clone();
            return copy;
        } catch (CloneNotSupportedException cnse) {
            // The class implements Cloneable, so super.clone cannot throw here; the catch only
            // satisfies the checked exception.
            throw new AssertionError(cnse);
        }
    }

    public E get(int key) {
        return get(key, null);
    }

    public E get(int key, E valueIfKeyNotFound) {
        // Marked slots are searched too, since their keys stay in place until gc.
        int i = ContainerHelpers.binarySearch(this.mKeys, this.mSize, key);
        // A slot holding the removed marker counts as missing.
        if (i < 0 || this.mValues[i] == DELETED) {
            return valueIfKeyNotFound;
        }
        return (E) this.mValues[i];
    }

    public void delete(int key) {
        remove(key);
    }

    public void remove(int key) {
        int i = ContainerHelpers.binarySearch(this.mKeys, this.mSize, key);
        // Removal only marks the slot. Compaction waits until an index read, a size query or
        // growth needs it.
        if (i >= 0 && this.mValues[i] != DELETED) {
            this.mValues[i] = DELETED;
            this.mGarbage = true;
        }
    }

    public int keyAt(int index) {
        // Compacting first makes index count live entries only; it must be below size().
        if (this.mGarbage) {
            gc();
        }
        return this.mKeys[index];
    }

    public E valueAt(int index) {
        if (this.mGarbage) {
            gc();
        }
        return (E) this.mValues[index];
    }

    public void put(int key, E value) {
        // Example: keys [10, 30] with mSize 2. put(20) gets a negative result whose complement is
        // 1, and slot 1 holds 30 rather than a marker. So 30 shifts to slot 2 and 20 goes into
        // slot 1.
        int i = ContainerHelpers.binarySearch(this.mKeys, this.mSize, key);
        // An existing key, even one marked removed, is overwritten in place.
        if (i >= 0) {
            this.mValues[i] = value;
            return;
        }
        // The complement of a negative result is the slot where the key belongs, e.g. -3 gives 2.
        i ^= -1;
        // A removed marker already at that slot is reused without shifting.
        if (i >= this.mSize || this.mValues[i] != DELETED) {
            // Compaction is tried only when the arrays are full. It moves entries, so the slot is
            // looked up again.
            if (this.mGarbage && this.mSize >= this.mKeys.length) {
                gc();
                i = ContainerHelpers.binarySearch(this.mKeys, this.mSize, key) ^ -1;
            }
            if (this.mSize >= this.mKeys.length) {
                // Both whole old arrays are copied into the larger ones, so the slots beyond mSize
                // carry over unchanged.
                int n = ContainerHelpers.idealIntArraySize(this.mSize + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];
                System.arraycopy(this.mKeys, 0, nkeys, 0, this.mKeys.length);
                System.arraycopy(this.mValues, 0, nvalues, 0, this.mValues.length);
                this.mKeys = nkeys;
                this.mValues = nvalues;
            }
            // Entries from i onward shift up one place to keep keys ordered.
            if (this.mSize - i != 0) {
                System.arraycopy(this.mKeys, i, this.mKeys, i + 1, this.mSize - i);
                System.arraycopy(this.mValues, i, this.mValues, i + 1, this.mSize - i);
            }
            this.mKeys[i] = key;
            this.mValues[i] = value;
            this.mSize++;
            return;
        }
        // Order holds because slot i is the insertion point, so the key lies above keys[i - 1] and
        // below the removed key it replaces. mSize stays, since the slot was already counted. E.g.
        // keys 10, 20, 30, 40 with 20 and 30 removed: put(25) lands on slot 2 and replaces 30.
        this.mKeys[i] = key;
        this.mValues[i] = value;
    }

    public int size() {
        if (this.mGarbage) {
            gc();
        }
        return this.mSize;
    }

    public void clear() {
        // Values are nulled so they can be collected; keys and capacity are kept.
        int n = this.mSize;
        Object[] values = this.mValues;
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        // mKeys keeps its old keys, but with mSize 0 no search reaches them.
        this.mSize = 0;
        this.mGarbage = false;
    }

    public void append(int key, E value) {
        // A key not above the last one needs the ordered insert; a larger key is appended without
        // a search.
        if (this.mSize != 0 && key <= this.mKeys[this.mSize - 1]) {
            put(key, value);
        } else {
            // Compaction runs before pos is read because it can lower mSize and free the end slot.
            if (this.mGarbage && this.mSize >= this.mKeys.length) {
                gc();
            }
            // A marker in the last slot is not reused here: the new key goes after it, and gc
            // drops the marker later.
            int pos = this.mSize;
            if (pos >= this.mKeys.length) {
                int n = ContainerHelpers.idealIntArraySize(pos + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];
                System.arraycopy(this.mKeys, 0, nkeys, 0, this.mKeys.length);
                System.arraycopy(this.mValues, 0, nvalues, 0, this.mValues.length);
                this.mKeys = nkeys;
                this.mValues = nvalues;
            }
            this.mKeys[pos] = key;
            this.mValues[pos] = value;
            this.mSize = pos + 1;
        }
    }

    public String toString() {
        // size() compacts first, so mSize and the loop see live entries only.
        if (size() <= 0) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(this.mSize * 28);
        buffer.append('{');
        for (int i = 0; i < this.mSize; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            // size() has already cleared mGarbage, so keyAt and valueAt do not compact again
            // inside the loop.
            buffer.append(keyAt(i));
            buffer.append('=');
            Object value = valueAt(i);
            // A map holding itself prints a placeholder instead of recursing.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
