/*
 * Stand-in for Xiaomi's game SDK platform (sign-in, billing and exit dialog), which can't be had here.
 * No Xiaomi account signs in and nothing is charged: each call answers at once with the result a test set,
 * or else with a cancelled login, an unpaid purchase and a confirmed exit.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
    private static MiCommplatform instance = new MiCommplatform();
    private static MiAppInfo appInfo;

    private int loginCode = -12;
    private MiAccountInfo account;
    private int payCode = -18003;
    private int exitCode = 10001;
    private MiBuyInfo lastBuyInfo;

    public static MiCommplatform getInstance() {
        return instance;
    }

    public static void Init(Context context, MiAppInfo miAppInfo) {
        appInfo = miAppInfo;
    }

    /** Tests start each case from the unset platform. */
    public static void reset() {
        instance = new MiCommplatform();
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.finishLoginProcess(loginCode, account);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        lastBuyInfo = buyInfo;
        listener.finishPayProcess(payCode);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(exitCode);
    }

    public void setLoginResult(int code, MiAccountInfo account) {
        loginCode = code;
        this.account = account;
    }

    public void setPayResult(int code) {
        payCode = code;
    }

    public void setExitResult(int code) {
        exitCode = code;
    }

    public MiBuyInfo getLastBuyInfo() {
        return lastBuyInfo;
    }
}
