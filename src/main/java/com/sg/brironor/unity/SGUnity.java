/*
 * Connects the Unity payment bridge to the MiCommplatform game-center SDK. The constructor
 * initialises the SDK and reads two SharedPreferences files. It then decides whether to start a Mi
 * login after 300 ms. pay sends each purchase either through a login first or straight to
 * miUniPay, depending on isMi, which stays false until init runs. smz and firstIn carry state
 * between the preference reads and writes. firstIn is reset when the stored date is not today, so
 * the "user1"/"user2" Umeng events fire at most once per day.
 */
package com.sg.brironor.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.android.common.sdk.CommonData;
import com.android.common.sdk.CommonUitls;
import com.leyou.channel.sdk.UmengUtils;
import com.sg.brironor.pay.Unity;
import com.sg.brironor.pay.UnityExitCallback;
import com.sg.brironor.pay.UnityInitCallback;
import com.sg.brironor.pay.UnityPayCallback;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.yys.atmlmyxcs.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SGUnity extends Unity {

    /**
     * Tied to the main looper so alertLogin can build its dialog from SDK or Timer callback
     * threads.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts as the stored "kbzsmz" value, which chooses which CommonData flag gates login. After
     * the constructor it is 0 if a login was scheduled and 1 otherwise.
     */
    int smz = 0;
    /**
     * 0 means no launch has been recorded today: readRMS sets it, and writeRMS sets it to 1 and
     * stores it.
     */
    int firstIn = 0;
    Context context;
    /**
     * Set only by init; while false, every purchase logs in before paying.
     */
    boolean isMi;

    public SGUnity(Activity activity, UnityInitCallback initCallback) {
        super(activity, initCallback);
        context = activity;

        MiAppInfo miAppInfo = new MiAppInfo();
        miAppInfo.setAppId(activity.getResources().getString(R.string.mi_appId));
        miAppInfo.setAppKey(activity.getResources().getString(R.string.mi_appKey));
        MiCommplatform.Init(activity, miAppInfo);

        showLog("SGUnity onCreate11" + !CommonData.chushi2());

        // readRMS must run before the firstIn checks and writeRMS only at the end of the
        // constructor, otherwise today's mark would already be present and both events would be
        // skipped.
        readRMS();
        if (firstIn == 0) {
            showLog("SGUnity onCreate user1");
            UmengUtils.onEvent("user1");
        }
        readSmzRMS();
        boolean needLogin = false;
        // With a stored smz of 1, flag 10 decides; otherwise flag 19 decides. A false flag means
        // login is required, e.g. stored 0 and getBValue(19) false gives needLogin true.
        if (this.smz == 1) {

            if (!CommonData.getBValue(10)) {
                needLogin = true;
            } else {
                showLog("SGUnity huanc  not smz");
            }
        } else {
            if (!CommonData.getBValue(19)) {
                needLogin = true;
            } else {
                showLog("SGUnity b10 true not login");
            }
        }
        showLog("SGUnity hasSmz:" + needLogin);

        if (needLogin) {
            // The login runs on a Timer thread 300 ms later, after the constructor has returned.
            new Timer().schedule(new TimerTask() {

                @Override
                public void run() {
                    showTest("aaaaa");
                    loginMi();
                }
            }, 300);
            // Only the in-memory value drops to 0; the stored "kbzsmz" is left as it was, so a
            // stored 1 survives to the next launch.
            smz = 0;
        } else {
            smz = 1;
            if (this.firstIn == 0) {
                UmengUtils.onEvent("user2");
                showLog("SGUnity onCreate user2");
            }
            // Storing 1 makes later launches test flag 10 instead of 19.
            writeSmzRMS();

        }
        // Stamps today's date with firstIn 1, so a second launch on the same day skips user1 and
        // user2.
        writeRMS();
    }

    public void showLog(String log) {
        System.err.println("SGUnity_mi:" + log);
    }

    @Override
    public void init() {
        // Substring test on the lower-cased model, so any model containing "mi", e.g. "redmi
        // note", sets isMi.
        String model = Build.MODEL.toLowerCase();
        if (model.indexOf("mi") != -1)
            isMi = true;
    }

    /**
     * Every outcome except success with a non-empty uid, or code -18006, ends in alertLogin, whose
     * button calls loginMi again. The player stays in this login/dialog cycle until a uid arrives
     * or they choose to exit.
     */
    public void loginMi(){
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {

            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                System.err.println("xiaomi login code:"+code);
                switch (code) {
                    case 0:
                        showTest("MI_XIAOMI_GAMECENTER_SUCCESS1");
                        if (null != accountInfo) {
                            String uid = accountInfo.getUid();

                            if(uid==null || "".equals(uid)){
                                alertLogin();
                            }
                        } else {
                            alertLogin();
                        }
                        break;
                    case -102:
                        showTest("MI_XIAOMI_GAMECENTER_ERROR_LOGIN_FAIL1");
                        alertLogin();
                        break;
                    case -12:
                        showTest("MI_XIAOMI_GAMECENTER_ERROR_CANCEL1");
                        alertLogin();
                        break;
                    // This code only logs; no dialog and no new login follow.
                    case -18006:
                        showTest("MI_XIAOMI_GAMECENTER_ERROR_ACTION_EXECUTED1");
                        break;
                    default:
                        alertLogin();
                        break;
                }
            }
        });
    }
    void alertLogin(){
        showTest("enter alertLogin");
        // The dialog cannot be cancelled and is posted to the main thread. It asks the player to
        // complete real-name verification; the neutral button ends the process and the negative
        // one dismisses and restarts loginMi.
        handler.post(() -> new AlertDialog.Builder(activity).setTitle("提示").setMessage("根据国家新闻出版署的通知要求，为了您能正常登录游戏，请您尽快完成实名认证。")
                .setCancelable(false)
                .setNeutralButton("退出游戏", (dialog, which) -> System.exit(0))
                .setNegativeButton("去实名", (dialog, which) -> {
                    dialog.dismiss();
                    loginMi();

                }).show());
    }
    /**
     * Each call draws a fresh random UUID as the order id, so a retried purchase of the same index
     * produces a new order.
     */
    private MiBuyInfo createMiBuyInfo(String lYCode,int count){
        MiBuyInfo mibuyInfo = new MiBuyInfo();
        mibuyInfo.setProductCode(lYCode);
        mibuyInfo.setCount(1); // 设置购买数量
        mibuyInfo.setCpOrderId(UUID.randomUUID().toString());

        return mibuyInfo;
    }

    @Override
    public void pay(int mode, int index, UnityPayCallback payCallback) {
        showTest("pay");
        if (mode == 99) {
            mode = 1;
        }
        if (this.getSimID() == -1) {
            mode = 2;
        }
        if (mode != 2){
            UnityPayCallback retryPayCallback = new UnityPayCallback() {
                @Override
                public void paySuccess(int index) {
                    payCallback.paySuccess(index);
                }

                @Override
                public void payFail(int index, String msg) {
                    pay(index, payCallback);

                }

                @Override
                public void payCancel(int index) {
                    pay(index, payCallback);
                }
            };
            int price = getPayInfos(index).price;
            pay(index, retryPayCallback);


        } else {
            pay(index, payCallback);
        }
    }


    /**
     * Logs in before paying and hands over to pay_mi only on code 0. Every other code reports
     * payFail with no retry here.
     */
    public void loginMi_nomi(int index, UnityPayCallback payCallback){
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {

            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                System.err.println("xiaomi login code:"+code);
                switch (code) {
                    case 0:
                        pay_mi(index, payCallback);
                        break;
                    case -102:
                        payCallback.payFail(index, "error ");
                        break;
                    case -12:
                        payCallback.payFail(index, "error");
                        break;
                    case -18006:
                        payCallback.payFail(index, "error");
                        break;
                    default:
                        payCallback.payFail(index, "error");
                        break;
                }
            }
        });
    }

    /**
     * Codes map as 0 to success, -18004 to cancel, and anything else to fail with the code in the
     * message.
     */
    public void pay_mi(int lqIndex, UnityPayCallback payCallback) {
        MiBuyInfo  miBuyInfo = createMiBuyInfo(getPayInfos(lqIndex).code, 1);
        try{
            MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {

                @Override
                public void finishPayProcess(int code) {
                    switch (code) {
                        case 0:
                            payCallback.paySuccess(lqIndex);
                            showTest("MI_XIAOMI_PAYMENT_SUCCESS");
                            break;
                        case -18004:
                            payCallback.payCancel(lqIndex);
                            showTest("MI_XIAOMI_PAYMENT_ERROR_PAY_CANCEL");
                            break;
                        case -18003:
                            payCallback.payFail(lqIndex, "xiaomi pay failed:" + code);
                            showTest("MI_XIAOMI_PAYMENT_ERROR_PAY_FAILURE:" + code);
                            break;
                        default:
                            showTest("default:" + code);
                            payCallback.payFail(lqIndex, "xiaomi pay failed:" + code);
                            break;
                    }
                }
            });
        }  catch (Exception e) {
            // An exception while starting the payment is only printed, so the callback gets no
            // result in that case.
            e.printStackTrace();
        }
    }

    /**
     * Without isMi, each purchase repeats the login first; with it, the purchase goes directly to
     * miUniPay.
     */
    private void pay(int lqIndex, UnityPayCallback payCallback){
        if(!isMi){
            loginMi_nomi(lqIndex, payCallback);
        }else{
            pay_mi(lqIndex, payCallback);
        }
    }

    public void showTest(String temp) {
        System.err.println("SGUnity_mi:"+temp);
    }

    @Override
    public void moreGame() {
    }

    @Override
    public void exitGame(UnityExitCallback callback) {
        // The exit confirmation is left to the SDK. Only code 10001 kills the process; the passed
        // callback is never invoked.
        try {
            showLog("exitGame:" + CommonUitls.getValue(8) + "   " + smz);
            MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {

                @Override
                public void onExit(int code) {
                    if (code == 10001) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });
        } catch (Exception e) {
            showLog("exitGame Exception");
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getSimID() {
        // A constant 0 keeps pay from forcing mode 2.
        return 0;
    }

    @Override
    public void prePay(int ver, int[] cfgs) {
    }

    @Override
    public void resetPay() {
    }

    /**
     * Always sets smz to 1 before saving. apply writes asynchronously, while the log reads back
     * through the same preferences object.
     */
    public void writeSmzRMS() {
        smz = 1;
        SharedPreferences sharedPreferences = activity.getSharedPreferences("kbzsmz", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("kbzsmz", smz);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            editor.apply();
        System.err.println("writeRMS   kbz:" + sharedPreferences.getInt("kbzsmz", 0));
    }

    public void readSmzRMS() {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("kbzsmz", Context.MODE_PRIVATE);
        smz = sharedPreferences.getInt("kbzsmz", 0);
        System.err.println("readRMS kbz:" + smz);
    }

    /**
     * After readRMS these hold the stored launch date; after writeRMS they hold today's date,
     * which is what isOneDay compares against.
     */
    int year;
    int month;
    int day;

    private void writeRMS() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kbzuser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);
        firstIn = 1;
        editor.putInt("year", year);
        editor.putInt("month", month);
        editor.putInt("day", day);
        editor.putInt("firstIn", firstIn);
        // commit writes synchronously, so the read-back log shows the stored firstIn.
        editor.commit();
        showLog("kbzuser  :" + sharedPreferences.getInt("firstIn", 0));

    }

    private void readRMS() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kbzuser", Context.MODE_PRIVATE);

        // A default of 1 for each part never matches today's date, so on a fresh install firstIn
        // ends at 0.
        year = sharedPreferences.getInt("year", 1);
        month = sharedPreferences.getInt("month", 1);
        day = sharedPreferences.getInt("day", 1);
        firstIn = sharedPreferences.getInt("firstIn", 0);
        showLog("kbzuser :" + sharedPreferences.getInt("firstIn", 0));
        if (!isOneDay()) {
            firstIn = 0;
        }
        showLog("isOneDay:" + isOneDay() + "    year:" + year + "   month:" + month + "   day:" + day);
    }

    /**
     * Compares year, month and day field by field, with Calendar's month shifted to 1–12 as in
     * writeRMS; e.g. stored month 3 against current month 4 gives false.
     */
    public boolean isOneDay() {
        Calendar cal = Calendar.getInstance();
        int year1 = cal.get(Calendar.YEAR);
        int month1 = cal.get(Calendar.MONTH) + 1;
        int day1 = cal.get(Calendar.DAY_OF_MONTH);

        return year == year1 && month == month1 && day == day1;

    }

    @Override
    public String getName() {
        return "mi";
    }

    @Override
    public boolean exitGameShow() {
        return false;
    }
}
