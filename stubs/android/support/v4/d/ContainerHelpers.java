/*
 * Stand-in for the support library's array helpers that the sparse map SparseArrayCompat uses; the
 * served ones are package-private in another package.
 */
package android.support.v4.d;

public class ContainerHelpers {
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    // Capacity to allocate for at least need slots: the next power of two, four at the least
    public static int idealIntArraySize(int need) {
        // Need 5 gives 8 here; the support library sizes from need*4 bytes, so capacities differ.
        return Integer.highestOneBit(Math.max(need - 1, 3)) << 1;
    }

    // Index of value among the first size sorted keys, or the complement of where it belongs
    public static int binarySearch(int[] array, int size, int value) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (array[mid] < value) {
                low = mid + 1;
            } else if (array[mid] > value) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return ~low;
    }
}
