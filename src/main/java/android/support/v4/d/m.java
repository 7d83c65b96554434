package android.support.v4.d;

/**
 * Sparse map from int keys to values. Keys are kept in ascending order in c_3, with each value in
 * the matching slot of d. e counts the used slots, and b stays set while removed markers remain.
 */
public class m<E> implements Cloneable {
    // Marks a removed slot until d() compacts the arrays
    private static final Object a = new Object();
    private int[] c_3;
    private boolean b = false;
    private int e;
    private Object[] d;

    public m() {
        this(10);
    }

    public m(int initialCapacity) {
        if (initialCapacity == 0) {
            this.c_3 = c.a;
            this.d = c.c;
        } else {
            initialCapacity = c.a(initialCapacity);
            this.c_3 = new int[initialCapacity];
            this.d = new Object[initialCapacity];
        }
        this.e = 0;
    }

    // Drops removed slots and shifts the remaining entries to the front
    private void d() {
        int n = this.e;
        int o = 0;
        int[] keys = this.c_3;
        Object[] values = this.d;
        int i = 0;
        while (i < n) {
            Object val = values[i];
            if (val != a) {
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
        this.b = false;
        this.e = o;
    }

    public m<E> a() {
        try {
            // The arrays are copied so the two maps never share slots; the values themselves are
            // shared.
            m<E> copy = (m<E>) super.clone();
            copy.c_3 = (int[]) this.c_3.clone();
            copy.d = (Object[]) this.d.clone();
            return copy;
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }

    public Object clone() {
        return a();
    }

    public E a(int key) {
        return a(key, null);
    }

    public E a(int key, E valueIfKeyNotFound) {
        int i = c.a(this.c_3, this.e, key);
        // A slot holding the removed marker counts as missing.
        if (i < 0 || this.d[i] == a) {
            return valueIfKeyNotFound;
        }
        return (E) this.d[i];
    }

    public void c(int key) {
        b(key);
    }

    public void b(int key) {
        int i = c.a(this.c_3, this.e, key);
        // Removal only marks the slot. Compaction waits until an index read, a size query or
        // growth needs it.
        if (i >= 0 && this.d[i] != a) {
            this.d[i] = a;
            this.b = true;
        }
    }

    public int d(int index) {
        // Compacting first makes index count live entries only; it must be below b().
        if (this.b) {
            d();
        }
        return this.c_3[index];
    }

    public E e(int index) {
        if (this.b) {
            d();
        }
        return (E) this.d[index];
    }

    public void b(int key, E value) {
        int i = c.a(this.c_3, this.e, key);
        // An existing key, even one marked removed, is overwritten in place.
        if (i >= 0) {
            this.d[i] = value;
            return;
        }
        // The complement of a negative result is the slot where the key belongs, e.g. -3 gives 2.
        i ^= -1;
        // A removed marker already at that slot is reused without shifting.
        if (i >= this.e || this.d[i] != a) {
            // Compaction is tried only when the arrays are full. It moves entries, so the slot is
            // looked up again.
            if (this.b && this.e >= this.c_3.length) {
                d();
                i = c.a(this.c_3, this.e, key) ^ -1;
            }
            if (this.e >= this.c_3.length) {
                int n = c.a(this.e + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];
                System.arraycopy(this.c_3, 0, nkeys, 0, this.c_3.length);
                System.arraycopy(this.d, 0, nvalues, 0, this.d.length);
                this.c_3 = nkeys;
                this.d = nvalues;
            }
            // Entries from i onward shift up one place to keep keys ordered.
            if (this.e - i != 0) {
                System.arraycopy(this.c_3, i, this.c_3, i + 1, this.e - i);
                System.arraycopy(this.d, i, this.d, i + 1, this.e - i);
            }
            this.c_3[i] = key;
            this.d[i] = value;
            this.e++;
            return;
        }
        this.c_3[i] = key;
        this.d[i] = value;
    }

    public int b() {
        if (this.b) {
            d();
        }
        return this.e;
    }

    public void c() {
        // Values are nulled so they can be collected; keys and capacity are kept.
        int n = this.e;
        Object[] values = this.d;
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        this.e = 0;
        this.b = false;
    }

    public void c(int key, E value) {
        // A key not above the last one needs the ordered insert; a larger key is appended without
        // a search.
        if (this.e != 0 && key <= this.c_3[this.e - 1]) {
            b(key, value);
        } else {
            if (this.b && this.e >= this.c_3.length) {
                d();
            }
            int pos = this.e;
            if (pos >= this.c_3.length) {
                int n = c.a(pos + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];
                System.arraycopy(this.c_3, 0, nkeys, 0, this.c_3.length);
                System.arraycopy(this.d, 0, nvalues, 0, this.d.length);
                this.c_3 = nkeys;
                this.d = nvalues;
            }
            this.c_3[pos] = key;
            this.d[pos] = value;
            this.e = pos + 1;
        }
    }

    public String toString() {
        // b() compacts first, so e and the loop see live entries only.
        if (b() <= 0) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(this.e * 28);
        buffer.append('{');
        for (int i = 0; i < this.e; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(d(i));
            buffer.append('=');
            Object value = e(i);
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
