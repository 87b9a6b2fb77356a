// Stand-in for the TalkingData analytics SDK, which can't be had here: it logs what it is given; no server.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.Map;

public class TalkingDataGA{

    public static String getDeviceId(Context context){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void onResume(Activity activity){
        Log.i("TalkingDataGA", "onResume " + activity.getLocalClassName());
    }

    public static void onPause(Activity activity){
        Log.i("TalkingDataGA", "onPause " + activity.getLocalClassName());
    }

    public static void onEvent(String eventId){
        Log.i("TalkingDataGA", "onEvent " + eventId);
    }

    public static void onEvent(String eventId, Map<String, Object> eventData){
        Log.i("TalkingDataGA", "onEvent " + eventId + " " + eventData);
    }
}
