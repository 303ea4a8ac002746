/* Stand-in for the common SDK's online parameters: value index of CommonData's store, 0 where unset. */
package com.android.common.sdk;

public class CommonUitls {
    public static int getValue(int index) {
        Integer value = CommonData.values.get(index);
        return value == null ? 0 : value;
    }
}
