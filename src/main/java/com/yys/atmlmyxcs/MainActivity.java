/*
 * Hosts the game and hands its lifecycle to one SGUnity payment object, built in onCreate and
 * initialised at once. Pause and resume are forwarded after the framework call, and destroy is
 * forwarded before it.
 */
package com.yys.atmlmyxcs;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.sg.brironor.pay.Unity;
import com.sg.brironor.pay.UnityExitCallback;
import com.sg.brironor.pay.UnityInitCallback;
import com.sg.brironor.unity.SGUnity;

public class MainActivity extends Activity {

    Unity unity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unity = new SGUnity(this, new UnityInitCallback() {
        });
        unity.init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unity.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        unity.onResume();
    }

    @Override
    protected void onDestroy() {
        unity.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses skip the default handling, which would finish the activity, and go to
        // exitGame. Returning true marks the key as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            unity.exitGame(new UnityExitCallback() {
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
