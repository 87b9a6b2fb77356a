/*
 * Lazily created singleton that keeps the engine activity passed to init and logs each lifecycle
 * hook under the tag MRPay; the tests check those exact messages.
 */
package com.jalrelix.qslm;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MRPay{

    /**
     * Package-visible so the test can check that init stored the activity; null until then.
     */
    Cocos2dxActivity activity = null;
    private static MRPay instance = null;

    public static MRPay Instance(){
        if(instance == null) {
            instance = new MRPay();
        }
        return instance;
    }

    public void init(Cocos2dxActivity activity){
        this.activity = activity;
        Log.i("MRPay", "MRPay init");
    }

    public void onResume(){
        Log.i("MRPay", "MRPay onResume");
    }

    public void onPause(){
        Log.i("MRPay", "MRPay onPause");
    }

    public void onRestart(){
        Log.i("MRPay", "MRPay onRestart");
    }
}
