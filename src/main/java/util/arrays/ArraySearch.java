/*
 * Shared empty arrays, plus binary searches over the sorted leading part of int and long arrays.
 * Both searches return the index of a match, or the bitwise complement of the insertion point, so
 * any negative result means the value was not found.
 */
package util.arrays;

import util.checks.Preconditions;

public abstract class ArraySearch {
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    // Binary search over the first size elements; returns the index, or the inverted insertion point.
    public static final int binarySearchInt(int size, int value, int[] array) {
        Preconditions.checkNotNull("array", array);
        int high = size - 1;
        int low = 0;
        while (low <= high) {
            // The unsigned shift halves the sum correctly even when low + high exceeds
            // Integer.MAX_VALUE.
            int mid = (low + high) >>> 1;
            int midValue = array[mid];
            if (midValue < value) {
                low = mid + 1;
            } else if (midValue <= value) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        // Example: searching for 5 in [1,3,7] ends with low at 2 and returns ~2 = -3; callers
        // recover slot 2 with ~result.
        return ~low;
    }

    /**
     * Same algorithm as binarySearchInt for long values, but value comes before size in the
     * parameters. A size of 0 makes high -1 and returns ~0 = -1 without reading the array.
     */
    public static final int binarySearchLong(long value, int size, long[] array) {
        Preconditions.checkNotNull("array", array);
        int high = size - 1;
        int low = 0;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            long midValue = array[mid];
            if (midValue < value) {
                low = mid + 1;
            } else if (midValue <= value) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        return ~low;
    }
}
