/*
 * Bridges the game's Lua scripts to Android. Static helpers return device, package and network
 * details as strings, dispatch named events, open other apps or web pages, and log TalkingData
 * events. A lazily created singleton holds the activity passed to init, and most helpers reach it
 * through Instance(), so init must run before they are called. Calls back into Lua are posted to
 * the GL thread with runOnGLThread, while UI work such as the exit dialog goes through
 * runOnUiThread.
 */
package com.jalrelix.qslm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.EditText;

import cn.cmgame.billing.api.GameInterface;

import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class MROperator{

    /**
     * Set only by init and read by most static helpers through Instance().
     */
    Cocos2dxActivity activity = null;
    private static MROperator instance = null;
    private static Dialog dialog = null;
    /**
     * Static so getLocation can reach it. It stays null until init runs, and getLocation then
     * returns an empty string.
     */
    private static LocationManager locationManager = null;

    private EditText editText = null;

    /**
     * Creates the single instance on the first call, but init must still be called to attach the
     * activity.
     */
    public static MROperator Instance(){
        if(instance == null) {
            instance = new MROperator();
        }
        return instance;
    }

    public static void startApp(Context context, String packagename){
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packagename));
    }

    /**
     * Any exception from the lookup, including the package not being found, yields false.
     */
    public static boolean isAppInstalled(Context context, String packageName){
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try{
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        }catch(Exception e){
            installed = false;
        }
        return installed;
    }

    public static boolean platformRequest(Activity activity, String url){
        boolean ret = false;
        try{
            Intent it = null;
            String lowerUrl = url.toLowerCase();
            if(lowerUrl.startsWith("http://")){
                Uri uri = Uri.parse(url);
                it = new Intent(Intent.ACTION_VIEW, uri);
            }else if(lowerUrl.startsWith("tel:")){
                Uri uri = Uri.parse(url);
                it = new Intent(Intent.ACTION_CALL, uri);
            }
            if(it != null){
                activity.startActivity(it);
            }
            ret = true;
        }catch(Exception e){
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    public void init(Cocos2dxActivity activity){
        this.activity = activity;
        locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);

        MRPay.Instance().init(activity);

        Log.i("MROperator", "MROperator init");
    }

    /**
     * When the telephony id is null or empty, the result falls back first to a fixed 15-digit
     * string. It then takes the first 15 characters of ANDROID_ID unless the id equals the listed
     * constant.
     */
    public static String getIMEI(){
        TelephonyManager tm = (TelephonyManager)MROperator.Instance().activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        if(imei == null || imei.equals("")){
            imei = "111111111111111";
            String androidID = Settings.Secure.getString(MROperator.Instance().activity
                    .getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if(!"9774d56d682e549c".equals(androidID)){
                try{
                    // A 16-character id loses its last character. A null id, or one shorter than
                    // 15 characters, throws here and is caught, which keeps the fixed string.
                    imei = androidID.substring(0, 15);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return imei;
    }

    public static String getDeviceName(){
        return Build.MODEL;
    }

    public static String getLocation(){
        String locationStr = "";
        if(locationManager != null){
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // When GPS is enabled, its last fix replaces the network fix even if that fix is null.
            // The result is then an empty string rather than the network location.
            if(gpsEnabled){
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if(lastKnownLocation != null){
                locationStr = lastKnownLocation.toString();
            }else{
                locationStr = "";
            }
            Log.i("Pay Module Init", String.format("locationStr = %s", locationStr));
        }
        return locationStr;
    }

    public void onResume(){
    }

    /**
     * Queued onto the GL thread, where the Lua state is used. funcName must name a Lua global that
     * takes one string.
     */
    public static void postResultToLua(final String funcName, final String result){
        MROperator.Instance().activity.runOnGLThread(new Runnable(){
            @Override
            public void run(){
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(funcName, result);
            }
        });
    }

    /**
     * Yields versionName, or the literal "error" if the lookup throws.
     */
    public static String getAppVersion(){
        String ver = "error";
        try{
            ver = Instance().activity.getPackageManager()
                    .getPackageInfo(Instance().activity.getPackageName(), 0).versionName;
        }catch(Exception e){
            e.printStackTrace();
        }
        return ver;
    }
    
    /**
     * Only a missing service or an exception forces the empty string. Otherwise whatever
     * getLine1Number returns, possibly null, is logged and returned.
     */
    public static String getNativePhoneNumber(){
    	String phoneNum = "";
    	
    	try{
    		TelephonyManager tm = 
    	        (TelephonyManager) Instance().activity.getSystemService(Context.TELEPHONY_SERVICE);
    		if(tm == null){
    			return phoneNum;
    		}
    		phoneNum = tm.getLine1Number();
    	}catch(Exception e){
    		phoneNum = "";
    		e.printStackTrace();    				
    	}
    	
    	Log.i("Pay Module Init", String.format("NativePhoneNumber = %s", phoneNum));
    	return phoneNum;
    }

    /**
     * Only the listed constant is replaced, with a fixed 16-digit string. Any other value,
     * including null, is returned unchanged.
     */
    public static String getAndroidId(Context context){
        String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if("9774d56d682e549c".equals(ANDROID_ID)){
            ANDROID_ID = "2222222222222222";
        }
        return ANDROID_ID;
    }
    
    /**
     * A null or empty subscriber id becomes "error", which matches no prefix in getProvidersName.
     */
    public static String getIMSI(){
    	TelephonyManager tm = (TelephonyManager)MROperator.Instance().activity
                .getSystemService(Context.TELEPHONY_SERVICE);
    	String imsi = tm.getSubscriberId();
    	if(imsi == null || imsi.equals("")){
    		imsi = "error";
    	}
    	return imsi;
    }
    
    /**
     * Joins the getIMEI result, ANDROID_ID cut to at most 16 characters, and a trailing "g". For
     * example, a 15-character IMEI and a 16-character id give a 32-character string.
     */
    public static String getUUID(){
        String androidID = getAndroidId(MROperator.Instance().activity);
        if(androidID.length() > 16){
            androidID = androidID.substring(0, 16);
        }
        return getIMEI() + androidID + "g";
    }

    /**
     * Any exception is swallowed silently and leaves "error" as the result.
     */
    public static String getpkgName(){
        String pkgName = "error";
        try{
            pkgName = Instance().activity.getPackageName();
        }catch(Exception e){
        }
        return pkgName;
    }

    public static void OnCocosLuaMainRun(){
        Log.i("AndroidLayer", "OnCocosLuaMainRun");
        // The channel chosen here becomes a path segment of the config URL.
        String channel = MainApplication.getChannel();
        MROperator.Instance().requestLogicControlConfig(channel);
    }

    public static String getProvidersName(){
    	String imsi = getIMSI();
    	// The IMSI is tested against fixed five-digit prefixes in three groups, and each group
    	// returns its own fixed name string. An unknown IMSI, or "error", falls through to the
    	// empty string.
    	if(imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46004")
    			|| imsi.startsWith("46007") || imsi.startsWith("46008")){
    		return "中国移动";
    	}else if(imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith("46009")){
    		return "中国联通";
    	}else if(imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")){
    		return "中国电信";
    	}
		return "";
    }

    public static String OperatorEvent(String strKey, String strVal){
        Log.i("AndroidLayer", String.format("popExitLayer strKey: %s, strVal: %s", strKey, strVal));
        
        // Every key except getProvidersName answers "true", and that includes unknown keys. The
        // openMoreGame and Exit actions are queued on the UI thread, so this method returns before
        // they run.
        String ret = "true";
        if (strKey.equals("isMusic")) { 			// 是否播放音频
        	ret = "true";		//默认播放音频
        } else if (strKey.equals("openMoreGame")) { 	//更多游戏
        	Instance().activity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				callMiguGamehall();
    			}
    		});
        	ret = "true";
        } else if (strKey.equals("Exit")) { 		// 退出
        	Instance().activity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				Instance().exitGame();
    			}
    		});
        	ret = "true";
        } else if (strKey.equals("getProvidersName")) { 		// 获取运营商
			ret = getProvidersName();
		} else if (strKey.equals("activityUrl")) { 			// 活动Url 
			ret = "true";
		}
        
        return ret;
    }
    
    //咪咕游戏中心
    public static void callMiguGamehall(){
    	// A launch intent is used when the package is installed, and otherwise a fixed page opens
    	// through platformRequest.
    	if (isAppInstalled(MROperator.Instance().activity, "cn.emagsoftware.gamehall")) {
			//启动游戏中心
			startApp(Instance().activity, "cn.emagsoftware.gamehall");
		}else {
			//打开游戏推荐网页
			platformRequest(Instance().activity, "http://203.0.113.10/recommend/");
		}
    }
    
    //=====================================Support Function for Java======================
    final void exitGame(){
        // Shows the billing library's exit confirmation on the UI thread. Confirming kills the
        // process and then calls System.exit, while cancelling only logs.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                GameInterface.exit(activity, new GameInterface.GameExitCallback(){
                    @Override
                    public void onConfirmExit(){
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                    @Override
                    public void onCancelExit(){
                        Log.i("AndroidLayer", "GameInterface.exit onCancelExit");
                    }
                });
            }
        });
    }

    public void requestLogicControlConfig(String channel){
        try{
            // The channel is inserted into the path as given. The catch covers only exceptions
            // thrown while building or issuing the request, and the response arrives later in
            // onResult.
            String url = String.format("http://config.example/static/json/qslm/%s/controllogic.json", channel);
            Log.i("AndroidLayer", String.format("requestLogicControlConfig url = %s", url));

            HttpUtils.doGetAsyn(url, new HttpUtils.CallBack(){
                @Override
                public void onResult(String result){
                    Log.i("AndroidLayer", String.format("requestLogicControlConfig len = %d, result = %s", result.length(), result));
                    setControlLogicConfig(result);
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void setControlLogicConfig(final String content){
        // Passes the raw response text to the Lua global on the GL thread without parsing it here.
        activity.runOnGLThread(new Runnable(){
            public void run(){
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("JavaCall_setControlLogicConfig", content);
            }
        });
    }

    public void notifyAppForeground(){
        // AppActivity calls this from onRestart, and the Lua global receives the string "false".
        postResultToLua("appIsBackground", "false");
    }

    public void notifyAppBackground(){
        // AppActivity calls this from onPause, and the Lua global receives the string "true".
        postResultToLua("appIsBackground", "true");
    }

    //=====================================Talking Data======================
    // 运用数据事件 - DataAnalyzer
    public static void LogEvent(String eventString,String Param){
        // The single parameter is sent under the key value, so every event built here carries a
        // map of exactly one entry.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("value", Param); // 自定义事件参数
        TalkingDataGA.onEvent(eventString, map);
    }

    public static void LogPayEvent(String payString,String sub){
        // The event name is composed from both arguments. For example, pay "gold" with sub "ok"
        // gives PayEvent_gold_ok.
        String event= String.format("PayEvent_%s_%s", payString, sub);
        Log.i("LogPayEvent", String.format("LogPayEvent, payName = %s, subEvent = %s", payString, sub));
        TalkingDataGA.onEvent(event);
    }

    public static void LogPackageEvent(String packageString,String sub){
        // The same pattern is used with a PackageEvent_ prefix, so "shop" and "open" give
        // PackageEvent_shop_open.
        String event= String.format("PackageEvent_%s_%s", packageString, sub);
        Log.i("LogPackageEvent", String.format("LogPackageEvent, packageName = %s, subEvent = %s", packageString, sub));
        TalkingDataGA.onEvent(event);
    }

    public static void LogMission(String status,String mission){
        Log.i("LogMission", String.format("Mission %s, mission = %s", status, mission));
        // Only start, fail and finish are recognised, and any other status is logged and ignored.
        // A failure is reported with an empty reason.
        if (status.equals("start")) {
            TDGAMission.onBegin(mission);
        }
        else if (status.equals("fail")){
            TDGAMission.onFailed(mission, "");
        }
        else if (status.equals("finish")){
            TDGAMission.onCompleted(mission);
        }
    }
}
