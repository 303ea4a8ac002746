/*
 * Stand-in for the common SDK's online parameters, which the maker's server sends and which can't be had here:
 * one store of int values by index, empty until a test sets one.
 */
package com.android.common.sdk;

import java.util.HashMap;
import java.util.Map;

public class CommonData {
    static final Map<Integer, Integer> values = new HashMap<Integer, Integer>();

    public static void setValue(int index, int value) {
        values.put(index, value);
    }

    /** Tests start each case with no parameter arrived. */
    public static void reset() {
        values.clear();
    }

    public static boolean getBValue(int index) {
        return CommonUitls.getValue(index) != 0;
    }

    public static boolean chushi2() {
        return !values.isEmpty();
    }
}
