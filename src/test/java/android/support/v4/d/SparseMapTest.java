package android.support.v4.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SparseMapTest {

    private static String keys(m<String> map) {
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < map.b(); i++) keys.append(map.d(i)).append(' ');
        return keys.toString().trim();
    }

    @Test
    public void keysStayOrderedThroughPutsRemovesAndCompaction() {
        m<String> map = new m<>(2);
        map.b(30, "c");
        map.b(10, "a");
        map.c(40, "d");
        map.c(20, "b");
        map.b(10, "A");
        assertEquals("10 20 30 40", keys(map));
        assertEquals("A", map.a(10));

        map.b(20);
        map.c(30);
        assertNull(map.a(20));
        assertEquals("fallback", map.a(30, "fallback"));
        // A removed slot is taken again in place by a key that belongs there
        map.b(25, "x");
        assertEquals("{10=A, 25=x, 40=d}", map.toString());
        assertEquals("x", map.e(1));

        m<String> copy = map.a();
        map.c();
        assertEquals("{}", map.toString());
        assertEquals("10 25 40", keys(copy));
    }

    @Test
    public void growthPastCapacityKeepsEveryEntry() {
        m<String> map = new m<>(0);
        for (int key = 99; key >= 0; key--) map.b(key * 2, "v" + key);
        for (int key = 0; key < 100; key += 3) map.b(key * 2);
        map.c(500, "last");
        assertEquals(67, map.b());
        assertEquals("v1", map.e(0));
        assertEquals(500, map.d(66));
    }
}
