package ru.galtavan.mobapp.util;

import java.util.List;

public class IntListUtils {

    /**
     * Copies the list into an int array in the same order. A null list gives an empty array; the
     * list must not hold null elements.
     */
    public static int[] makeIntArrayFromIntList(List<Integer> list) {
        if (list == null) {
            return new int[0];
        }
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }
}
