/*
 * Stand-in for the channel SDK's Umeng analytics wrapper, which can't be had here:
 * each event is logged and kept in order in events instead of being sent to Umeng.
 */
package com.leyou.channel.sdk;

import java.util.ArrayList;
import java.util.List;

public class UmengUtils {
    public static final List<String> events = new ArrayList<String>();

    public static void onEvent(String id) {
        System.err.println("UmengUtils onEvent:" + id);
        events.add(id);
    }
}
