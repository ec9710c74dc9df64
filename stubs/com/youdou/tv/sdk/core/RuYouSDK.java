// Stand-in for the TV platform SDK's sign-in and billing: it signs nobody in, and every order is answered unpaid.
package com.youdou.tv.sdk.core;

import android.content.Context;
import android.util.Log;

import com.youdou.tv.sdk.callback.CallBackListener;

import java.util.ArrayList;
import java.util.List;

public class RuYouSDK {
	private static final String TAG = "RuYouSDK";
	private static final int STATUS_UNPAID = 1;
	private static final List<CallBackListener> listeners = new ArrayList<CallBackListener>();

	public static void init(Context context) {
		Log.i(TAG, "init " + context.getPackageName());
	}

	public static void addDWBCallbackListener(CallBackListener listener) {
		listeners.add(listener);
		Log.i(TAG, "callback listener added");
	}

	public static void login() {
		Log.i(TAG, "login: no platform here, nobody signed in");
	}

	public static void pay(String product, int amount, int nums, int price, String cpOrderId, String ext,
			String gameName) {
		Log.i(TAG, "pay " + product + " amount " + amount + " nums " + nums + " price " + price + " order "
				+ cpOrderId + " ext " + ext + " game " + gameName);
		for (CallBackListener listener : listeners) {
			listener.onPayResult(cpOrderId, cpOrderId, amount, nums, STATUS_UNPAID, "unpaid", product,
					"unpaid", STATUS_UNPAID, "unpaid");
		}
	}
}
