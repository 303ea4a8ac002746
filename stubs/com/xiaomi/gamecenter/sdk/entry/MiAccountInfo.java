/* Stand-in for Xiaomi's game SDK: the account a login answers with. */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
    private final String uid;

    public MiAccountInfo(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
