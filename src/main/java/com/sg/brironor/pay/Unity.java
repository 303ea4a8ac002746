/*
 * Forms the base that a channel's payment class extends. It keeps the host Activity and one
 * configuration shared by all instances, which the first constructor call reads from the app's
 * assets. Subclasses supply payment, exit and lifecycle handling; getPayInfos maps charge point N
 * to the keys priceN and codeN.
 */
package com.sg.brironor.pay;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 游戏的支付框架：每个渠道继承它实现登录、支付和退出
 */
public abstract class Unity {

    /**
     * 游戏配置 assets/config.properties，只读一次
     */
    private static Properties config;

    protected Activity activity;

    public Unity(Activity activity, UnityInitCallback initCallback) {
        this.activity = activity;
        // A failed read still leaves an empty Properties in place, so no later instance retries
        // and every key then gives null.
        if (config == null) {
            config = new Properties();
            try (InputStream in = activity.getAssets().open("config.properties")) {
                config.load(in);
            } catch (IOException e) {
                System.err.println("Unity config:" + e);
            }
        }
    }

    public abstract void init();

    public abstract void pay(int mode, int index, UnityPayCallback payCallback);

    public abstract void moreGame();

    public abstract void exitGame(UnityExitCallback callback);

    public abstract void onPause();

    public abstract void onResume();

    public void onDestroy() {
    }

    public abstract int getSimID();

    public abstract void prePay(int ver, int[] cfgs);

    public abstract void resetPay();

    public abstract String getName();

    public abstract boolean exitGameShow();

    public String getConfig(String key) {
        return config.getProperty(key);
    }

    /**
     * 计费点 index 的价格（分）和渠道计费代码
     */
    public PayInfo getPayInfos(int index) {
        PayInfo payInfo = new PayInfo();
        // For index 2 this reads price2 and code2. A missing or non-numeric price makes parseInt
        // throw NumberFormatException.
        payInfo.price = Integer.parseInt(getConfig("price" + index));
        payInfo.code = getConfig("code" + index);
        return payInfo;
    }

    public static class PayInfo {
        public int price;
        public String code;
    }
}
