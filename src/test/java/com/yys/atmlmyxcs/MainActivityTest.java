package com.yys.atmlmyxcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.android.common.sdk.CommonData;
import com.leyou.channel.sdk.UmengUtils;
import com.sg.brironor.pay.Unity;
import com.sg.brironor.pay.UnityPayCallback;
import com.sg.brironor.unity.SGUnity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final List<String> answers = new ArrayList<String>();
    /**
     * Each outcome is recorded as kind:index, with payFail's message dropped, so one list
     * comparison checks both order and indexes.
     */
    private final UnityPayCallback callback = new UnityPayCallback() {
        @Override
        public void paySuccess(int index) {
            answers.add("success:" + index);
        }

        @Override
        public void payFail(int index, String msg) {
            answers.add("fail:" + index);
        }

        @Override
        public void payCancel(int index) {
            answers.add("cancel:" + index);
        }
    };

    @Before
    public void resetStandIns() {
        // reset swaps in a fresh platform instance, so results and lastBuyInfo from one test don't
        // carry over. It falls back to a cancelled login, an unpaid purchase and a confirmed exit.
        MiCommplatform.reset();
        CommonData.reset();
        UmengUtils.events.clear();
    }

    private MainActivity start() {
        // setup runs create, start and resume, so SGUnity is built and initialised before the test
        // body runs.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The online switch says the real-name check is done: no login on start. */
    private MainActivity startRealNamed() {
        CommonData.setValue(19, 1);
        CommonData.setValue(10, 1);
        return start();
    }

    private static AlertDialog latestAlert() {
        // Idling the main looper runs posted work first, so a dialog queued by SGUnity is shown
        // before the latest one is read. The result is null if none was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startCountsTheDayAndAsksForRealNameAfterCancelledLogin() throws Exception {
        MainActivity activity = start();
        assertEquals(Arrays.asList("user1"), UmengUtils.events);
        SharedPreferences user = activity.getSharedPreferences("kbzuser", 0);
        assertEquals(1, user.getInt("firstIn", 0));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), user.getInt("day", 0));

        AlertDialog alert = latestAlert();
        // Polls up to 100 times with 50 ms sleeps, about five seconds, for an alert that the first
        // idle didn't bring up.
        for (int i = 0; i < 100 && alert == null; i++) {
            Thread.sleep(50);
            alert = latestAlert();
        }
        assertTrue(alert.isShowing());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AlertDialog again = latestAlert();
        // assertNotSame proves cancelling brought up a new dialog rather than leaving the first
        // one showing.
        assertNotSame(alert, again);
        assertTrue(again.isShowing());
    }

    @Test
    public void switchOnSavesRealNameAndCountsUser2OncePerDay() {
        MainActivity activity = startRealNamed();
        assertEquals(Arrays.asList("user1", "user2"), UmengUtils.events);
        assertEquals(1, activity.getSharedPreferences("kbzsmz", 0).getInt("kbzsmz", 0));
        // A second start in the same test keeps the saved preferences, so neither user1 nor user2
        // is logged again and the list stays at two.
        startRealNamed();
        assertEquals(2, UmengUtils.events.size());
    }

    @Test
    public void loginWithoutUidAsksForRealName() {
        SGUnity unity = (SGUnity) startRealNamed().unity;
        MiCommplatform.getInstance().setLoginResult(0, new MiAccountInfo("u1"));
        unity.loginMi();
        assertNull(latestAlert());
        // The same success code with an empty uid is expected to bring up the real-name dialog,
        // where a uid of u1 gave none.
        MiCommplatform.getInstance().setLoginResult(0, new MiAccountInfo(""));
        unity.loginMi();
        assertNotNull(latestAlert());
    }

    @Test
    public void payOnMiModelChargesTheItemAndAnswersByResult() {
        ShadowBuild.setModel("MI 9");
        Unity unity = startRealNamed().unity;
        MiCommplatform mi = MiCommplatform.getInstance();
        mi.setPayResult(0);
        unity.pay(2, 1, callback);
        // Charge point 1 is expected to become product code atmlmyxcs_1.
        assertEquals("atmlmyxcs_1", mi.getLastBuyInfo().getProductCode());
        // Code -18004 is expected to answer as cancel and -18003 as fail, giving success:1,
        // cancel:2, fail:0 in call order.
        mi.setPayResult(-18004);
        unity.pay(2, 2, callback);
        mi.setPayResult(-18003);
        unity.pay(2, 0, callback);
        assertEquals(Arrays.asList("success:1", "cancel:2", "fail:0"), answers);
    }

    @Test
    public void payOnOtherModelLogsInFirst() {
        ShadowBuild.setModel("Pixel 8");
        Unity unity = startRealNamed().unity;
        MiCommplatform mi = MiCommplatform.getInstance();
        mi.setPayResult(0);
        unity.pay(2, 1, callback);
        // With the platform's default cancelled login, pay ends in fail:1 and never reaches
        // miUniPay, so no purchase is recorded.
        assertNull(mi.getLastBuyInfo());
        mi.setLoginResult(0, new MiAccountInfo("u1"));
        unity.pay(2, 1, callback);
        assertEquals(Arrays.asList("fail:1", "success:1"), answers);
    }

    @Test
    public void mode99RetriesAFailedPayOnce() {
        ShadowBuild.setModel("MI 9");
        Unity unity = startRealNamed().unity;
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is captured, and restored in finally even if pay throws, so the failure log
        // can be counted.
        System.setErr(new PrintStream(log, true));
        try {
            unity.pay(99, 1, callback);
        } finally {
            System.setErr(err);
        }
        assertEquals(Arrays.asList("fail:1"), answers);
        // The default pay code -18003 fails both attempts but answers fail only once. Two
        // PAY_FAILURE lines split the log into three pieces.
        assertEquals(3, log.toString().split("PAY_FAILURE").length);
    }

    @Test
    public void backKeyEndsTheProcessOnlyWhenExitIsConfirmed() {
        MainActivity activity = startRealNamed();
        MiCommplatform.getInstance().setExitResult(-1);
        // dispatchKeyEvent reaches onKeyDown and so exitGame. Exit code -1 is expected to leave
        // the process alive, while 10001 kills it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        MiCommplatform.getInstance().setExitResult(10001);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
