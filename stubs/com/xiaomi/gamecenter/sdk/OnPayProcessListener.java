/* Stand-in for Xiaomi's game SDK: the answer to miUniPay. */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
