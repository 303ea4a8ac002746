/*
 * Receives the outcome of a pay call as success, failure or cancel, keyed by the charge-point
 * index.
 */
package com.sg.brironor.pay;

public interface UnityPayCallback {
    void paySuccess(int index);

    void payFail(int index, String msg);

    void payCancel(int index);
}
