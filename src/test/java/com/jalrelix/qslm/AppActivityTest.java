/*
 * Robolectric tests that drive the game's main activity and the static operator helper through a
 * real activity lifecycle. They check effects mostly through Android log messages, because the
 * engine, analytics and billing classes used here only log what they receive. Each test starts
 * from launch, which grants permissions, fixes the Android ID and builds the activity. Config
 * fetches go over real HTTP to a local server that is reached through the JVM proxy properties.
 */
package com.jalrelix.qslm;

import static android.location.LocationManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.location.*;
import android.os.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.*;

import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest{

    /**
     * Eighteen characters, so the tests can tell its 16- and 15-character prefixes, used by the
     * UUID and IMEI checks, apart from the whole value.
     */
    private static final String ANDROID_ID = "0123456789abcdef01";

    /**
     * Serves as the config server's root; a new one is made for each test and deleted after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void launch(){
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so permission checks made during creation and in
        // later helper calls pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // Set before the build because the start test expects the account set up during creation
        // to use this ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // setup() runs create, start and resume, so every test begins with a resumed activity.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    private static boolean logged(String tag, String msg){
        // Runs any work posted to the main looper first, so messages logged from posted tasks are
        // already there.
        ShadowLooper.idleMainLooper();
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
    }

    private ShadowTelephonyManager telephony(){
        return shadowOf((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void start(){
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertSame(activity, AppActivity.getInstance());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertSame(activity, MROperator.Instance().activity);
        assertSame(activity, MRPay.Instance().activity);
        // The analytics class takes its device ID from ANDROID_ID, so the account line carries the
        // value set in launch.
        assertTrue(logged("TDGAAccount", "setAccountType " + ANDROID_ID + " ANONYMOUS"));
    }

    @Test
    public void backKeyIsSwallowedOtherKeysGoOn(){
        // A full back press, down and up, must leave the activity running.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        // False means keys other than back are not consumed.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void lifecycleReachesPayAnalyticsAndLua(){
        // Clears the resume messages logged by launch so they cannot satisfy the checks after the
        // restart.
        ShadowLog.clear();
        controller.pause();
        assertTrue(logged("MRPay", "MRPay onPause"));
        assertTrue(logged("TalkingDataGA", "onPause AppActivity"));
        assertTrue(logged("Cocos2dxLuaJavaBridge", "appIsBackground(\"true\")"));
        // Restart only fires after a stop, so the order stop, restart, resume is needed to reach
        // the onRestart hook.
        controller.stop().restart().resume();
        assertTrue(logged("MRPay", "MRPay onRestart"));
        assertTrue(logged("MRPay", "MRPay onResume"));
        assertTrue(logged("TalkingDataGA", "onResume AppActivity"));
        assertTrue(logged("Cocos2dxLuaJavaBridge", "appIsBackground(\"false\")"));
    }

    @Test
    public void sdCardPathOnlyWhenMounted(){
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getPath(), AppActivity.getSDCardPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(AppActivity.getSDCardPath());
    }

    @Test
    public void analyticsEvents(){
        // A plain event carries its value in a map under "value", while pay and package events
        // become single IDs such as PayEvent_gift_ok.
        MROperator.LogEvent("level", "3");
        MROperator.LogPayEvent("gift", "ok");
        MROperator.LogPackageEvent("pack", "open");
        MROperator.LogMission("start", "m1");
        MROperator.LogMission("fail", "m1");
        MROperator.LogMission("finish", "m1");
        assertTrue(logged("TalkingDataGA", "onEvent level {value=3}"));
        assertTrue(logged("TalkingDataGA", "onEvent PayEvent_gift_ok"));
        assertTrue(logged("TalkingDataGA", "onEvent PackageEvent_pack_open"));
        assertTrue(logged("TDGAMission", "onBegin m1"));
        // The trailing space shows that "fail" passes an empty cause: "onFailed " + "m1" + " " +
        // "".
        assertTrue(logged("TDGAMission", "onFailed m1 "));
        assertTrue(logged("TDGAMission", "onCompleted m1"));
    }

    @Test
    public void exitDialogCancelGoesOn(){
        // "Exit" opens the exit dialog; choosing Cancel must only log and leave the game running.
        MROperator.OperatorEvent("Exit", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(logged("AndroidLayer", "GameInterface.exit onCancelExit"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void operatorEventAnswers(){
        assertEquals("true", MROperator.OperatorEvent("isMusic", ""));
        assertEquals("true", MROperator.OperatorEvent("activityUrl", ""));
        // Pairs of subscriber ID and expected provider name; an unlisted prefix and a null ID both
        // expect an empty name, and the ID is the failure message.
        String[][] carriers = {{"460001234567890", "中国移动"}, {"460011234567890", "中国联通"},
                {"460111234567890", "中国电信"}, {"310260123456789", ""}, {null, ""}};
        for(String[] carrier : carriers){
            telephony().setSubscriberId(carrier[0]);
            assertEquals(carrier[0], carrier[1], MROperator.OperatorEvent("getProvidersName", ""));
        }
    }

    @Test
    public void locationIsLastKnown(){
        ShadowLocationManager locations = shadowOf((LocationManager)activity.getSystemService(Context.LOCATION_SERVICE));
        Location network = new Location(NETWORK_PROVIDER);
        Location gps = new Location(GPS_PROVIDER);
        locations.setLastKnownLocation(NETWORK_PROVIDER, network);
        locations.setLastKnownLocation(GPS_PROVIDER, gps);
        // With GPS off the network fix is used; with GPS on the GPS fix is used, and a null GPS
        // fix gives "" even though a network fix exists.
        locations.setProviderEnabled(GPS_PROVIDER, false);
        assertEquals(network.toString(), MROperator.getLocation());
        locations.setProviderEnabled(GPS_PROVIDER, true);
        assertEquals(gps.toString(), MROperator.getLocation());
        locations.setLastKnownLocation(GPS_PROVIDER, null);
        assertEquals("", MROperator.getLocation());
    }

    @Test
    public void moreGamesOpensGameHallOrRecommendPage(){
        // With no game hall app installed, the helper is expected to open the recommend page in a
        // view intent.
        MROperator.OperatorEvent("openMoreGame", "");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://203.0.113.10/recommend/", page.getDataString());
        ComponentName hall = new ComponentName("cn.emagsoftware.gamehall", "cn.emagsoftware.gamehall.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for the hall component makes it resolvable, so the
        // second call starts it instead of the page.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(hall);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(hall, filter);
        MROperator.OperatorEvent("openMoreGame", "");
        assertEquals(hall, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void deviceInfo(){
        telephony().setDeviceId("860000000000001");
        telephony().setLine1Number("13800000000");
        assertEquals("860000000000001", MROperator.getIMEI());
        // Expected UUID is IMEI + the first 16 ID characters + "g": "860000000000001" +
        // "0123456789abcdef" + "g".
        assertEquals("860000000000001" + ANDROID_ID.substring(0, 16) + "g", MROperator.getUUID());
        // No subscriber ID has been set here, so the IMSI comes back as "error".
        assertEquals("error", MROperator.getIMSI());
        assertEquals("13800000000", MROperator.getNativePhoneNumber());
        assertEquals(Build.MODEL, MROperator.getDeviceName());
        assertEquals("1.0", MROperator.getAppVersion());
        assertEquals("com.jalrelix.qslm", MROperator.getpkgName());
        telephony().setDeviceId(null);
        // Without a device ID, the IMEI falls back to the first 15 characters of the Android ID,
        // "0123456789abcde".
        assertEquals(ANDROID_ID.substring(0, 15), MROperator.getIMEI());
        // With this Android ID, the IMEI and Android ID come back as the fixed strings of ones and
        // twos checked below.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("111111111111111", MROperator.getIMEI());
        assertEquals("2222222222222222", MROperator.getAndroidId(activity));
    }

    @Test
    public void platformRequestStartsViewOrCall(){
        // An http URL is expected to start a view intent and a tel: URI a call intent.
        MROperator.platformRequest(activity, "http://example.org/");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        MROperator.platformRequest(activity, "tel:10086");
        assertEquals(Intent.ACTION_CALL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    // Serves body (none when null) as the manifest's channel's config and tells whether Lua got it
    private boolean configReachesLua(String body) throws Exception{
        // A null body writes no file, so the server answers 404 and no callback follows.
        if(body != null){
            // The path that the helper is expected to request for this app's channel.
            File file = new File(folder.getRoot(), "static/json/qslm/cmcc/controllogic.json");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), body.getBytes("UTF-8"));
        }
        // Port 0 lets the system pick a free port, read back below.
        HttpServer server = ConfigServer.start(folder.getRoot(), 0);
        // With these properties, plain-HTTP connections go to the local server whatever host the
        // URL names, and the server answers by the request path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // Starts the fetch on a background thread; its result reaches the Lua bridge later, so the
        // loop below polls.
        MROperator.OnCocosLuaMainRun();
        boolean got = false;
        // Polls for up to 40 × 50 ms = 2 s, idling the main looper on each check.
        for(int i = 0; i < 40 && !got; i++){
            Thread.sleep(50);
            // The expected call wraps the raw body in quotes, for example
            // JavaCall_setControlLogicConfig("{"moreGame":"关"}").
            got = logged("Cocos2dxLuaJavaBridge", "JavaCall_setControlLogicConfig(\"" + body + "\")");
        }
        server.stop(0);
        return got;
    }

    @Test
    public void controlLogicConfigReachesLua() throws Exception{
        // A non-ASCII value checks that the body survives the UTF-8 round trip from file to Lua.
        assertTrue(configReachesLua("{\"moreGame\":\"关\"}"));
    }

    @Test
    public void missingControlLogicConfigGivesLuaNothing() throws Exception{
        assertFalse(configReachesLua(null));
        // A missing config must send nothing at all to Lua, not even an empty or error value.
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").isEmpty());
        assertFalse(activity.isFinishing());
    }
}
