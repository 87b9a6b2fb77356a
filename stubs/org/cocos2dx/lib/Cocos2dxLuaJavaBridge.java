// Stand-in for the Cocos2d-x engine's Java-to-Lua bridge, which can't be had here: there is no Lua,
// so it logs the Lua global function's name and the value that Lua would get.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge{

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value){
        Log.i("Cocos2dxLuaJavaBridge", String.format("%s(\"%s\")", luaFunctionName, value));
    }
}
