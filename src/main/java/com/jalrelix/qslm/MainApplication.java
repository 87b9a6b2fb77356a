/*
 * Keeps the running Application in a static field at creation so static helpers can reach a
 * Context, and reads the build's channel name from manifest meta-data.
 */
package com.jalrelix.qslm;

import android.app.Application;
import android.content.pm.PackageManager;

public class MainApplication extends Application{

    private static MainApplication instance = null;

    @Override
    public void onCreate(){
        super.onCreate();
        instance = this;
    }

    // The channel is the CHANNEL meta-data of the manifest's <application>
    public static String getChannel(){
        // Returned when the lookup throws, for example when this runs before onCreate and instance
        // is null, or when there is no meta-data bundle; a missing CHANNEL key gives null instead.
        String channel = "error";
        try{
            channel = instance.getPackageManager()
                    .getApplicationInfo(instance.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("CHANNEL");
        }catch(Exception e){
            e.printStackTrace();
        }
        return channel;
    }
}
