/*
 * Declares an empty type that exitGame takes as its callback.
 */
package com.sg.brironor.pay;

public interface UnityExitCallback {
}
