// Stand-in for the Cocos2d-x bridge into the game's Lua scripts: it logs what each Lua function id receives, and on which thread.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	private static final String TAG = "Cocos2dxLuaJavaBridge";

	/**
	 * The engine's native call returns an int, but this returns nothing and sends no value to Lua.
	 */
	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i(TAG, "lua function " + luaFunctionId + " on " + Thread.currentThread().getName() + " <- " + value);
	}

	public static void releaseLuaFunction(int luaFunctionId) {
		Log.i(TAG, "lua function " + luaFunctionId + " on " + Thread.currentThread().getName() + " released");
	}
}
