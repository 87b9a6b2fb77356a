// Stand-in for the Cocos2d-x engine's activity, which can't be had here: it shows the view of
// onCreateView() and, as there is no GL thread, runs GL-thread work on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView(){
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable){
        runOnUiThread(runnable);
    }
}
