/*
 * Hosts the Cocos2d-x game as a sensor-landscape activity and exposes itself through a static
 * reference. It forwards lifecycle events to the MROperator and MRPay singletons and to
 * TalkingData. onCreate must run first, because it sets the instance and initialises MROperator,
 * and the resume, pause and restart hooks depend on both.
 */
package com.jalrelix.qslm;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity {
	
	/**
	 * Returns the external storage root only when its state is mounted. In any other state it
	 * returns null, so callers must check for null.
	 */
	public static String getSDCardPath(){
		String sdcardState = Environment.getExternalStorageState(); 
	    String path = null;
	    if (sdcardState.equals(Environment.MEDIA_MOUNTED)){
	        File sdcardDir = Environment.getExternalStorageDirectory();
	        path = sdcardDir.getPath();
	    }
	    return path;
	}
	
	/**
	 * Assigned in onCreate and never cleared here, so it is null until the activity has been
	 * created.
	 */
	public static AppActivity instance = null;
	public static AppActivity getInstance(){
		return instance;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);

    	AppActivity.instance = this;
	
    	// Sensor landscape lets the device turn between both landscape orientations but never into
    	// portrait.
    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

    	MROperator.Instance().init(this);
    	
    	// Init TalkingData
        TDGAAccount account = TDGAAccount.setAccount(TalkingDataGA.getDeviceId(this));
        // The TalkingData device id becomes the account id, and the account is typed as anonymous.
        account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	// The view is built here so its EGL config is set before the framework uses it. The
    	// chooser asks for RGB 5-6-5 colour, no alpha and 16-bit depth alongside the stencil.
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// Request an 8-bit stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    	
    	return glSurfaceView;
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
    	switch (keyCode){
			// Back is consumed and does nothing. In the shown code, leaving the game goes through
			// MROperator's Exit event.
			case KeyEvent.KEYCODE_BACK:
				return true;
    		default:
            	return super.onKeyDown(keyCode, event);
    	}
    }
    
    @Override
    public void onResume(){
        super.onResume();
        
        MROperator.Instance().onResume();
        MRPay.Instance().onResume();
        TalkingDataGA.onResume(this);
    }
    
    @Override
    public void onPause(){
        super.onPause();
        
        // Pause tells Lua the app is in the background, while the foreground notice is sent only
        // from onRestart.
        MROperator.Instance().notifyAppBackground();
        MRPay.Instance().onPause();
        TalkingDataGA.onPause(this);
    }
    
    @Override
    public void onRestart(){
    	super.onRestart();
    	
    	MROperator.Instance().notifyAppForeground();
    	MRPay.Instance().onRestart();
    }
    
}
