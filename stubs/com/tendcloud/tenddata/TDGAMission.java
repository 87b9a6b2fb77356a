// Stand-in for the TalkingData analytics SDK's missions, which can't be had here: it logs what it is given.
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAMission{

    public static void onBegin(String missionId){
        Log.i("TDGAMission", "onBegin " + missionId);
    }

    public static void onFailed(String missionId, String cause){
        Log.i("TDGAMission", "onFailed " + missionId + " " + cause);
    }

    public static void onCompleted(String missionId){
        Log.i("TDGAMission", "onCompleted " + missionId);
    }
}
