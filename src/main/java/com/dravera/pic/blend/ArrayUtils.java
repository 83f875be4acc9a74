/*
 * Reports whether every element of an int array is zero; an empty array yields false, not true.
 */
package com.dravera.pic.blend;

public class ArrayUtils {

    public static boolean isAllZero(int[] array) {
        if (array.length < 1)
            return false;
        for (int i : array) {
            if (i != 0) {
                return false;
            }
        }
        return true;
    }
}
