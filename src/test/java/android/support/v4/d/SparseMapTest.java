/*
 * Drives SparseArrayCompat through its public methods and checks key order, lookups after removal,
 * reuse of a removed slot, clone independence and growth.
 */
package android.support.v4.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SparseMapTest {

    private static String keys(SparseArrayCompat<String> map) {
        StringBuilder keys = new StringBuilder();
        // size() runs on every pass and compacts, so keyAt indexes live entries only.
        for (int i = 0; i < map.size(); i++) keys.append(map.keyAt(i)).append(' ');
        return keys.toString().trim();
    }

    @Test
    public void keysStayOrderedThroughPutsRemovesAndCompaction() {
        SparseArrayCompat<String> map = new SparseArrayCompat<>(2);
        map.put(30, "c");
        map.put(10, "a");
        map.append(40, "d");
        // 20 is below the last key 40, so append takes the put path.
        map.append(20, "b");
        map.put(10, "A");
        assertEquals("10 20 30 40", keys(map));
        assertEquals("A", map.get(10));

        map.remove(20);
        map.delete(30);
        assertNull(map.get(20));
        assertEquals("fallback", map.get(30, "fallback"));
        // A removed slot is taken again in place by a key that belongs there
        map.put(25, "x");
        assertEquals("{10=A, 25=x, 40=d}", map.toString());
        assertEquals("x", map.valueAt(1));

        SparseArrayCompat<String> copy = map.clone();
        map.clear();
        assertEquals("{}", map.toString());
        assertEquals("10 25 40", keys(copy));
    }

    @Test
    public void growthPastCapacityKeepsEveryEntry() {
        SparseArrayCompat<String> map = new SparseArrayCompat<>(0);
        for (int key = 99; key >= 0; key--) map.put(key * 2, "v" + key);
        // Keys 0, 6 … 198 go: the 34 where key is a multiple of 3. That leaves 66, and the append
        // makes 67.
        for (int key = 0; key < 100; key += 3) map.remove(key * 2);
        map.append(500, "last");
        assertEquals(67, map.size());
        // v0 had key 0 and was removed, so v1 at key 2 comes first.
        assertEquals("v1", map.valueAt(0));
        assertEquals(500, map.keyAt(66));
    }
}
