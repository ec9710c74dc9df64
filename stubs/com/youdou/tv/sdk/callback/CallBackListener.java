// Stand-in for the TV platform SDK's callback interface: the callbacks that the game's listener overrides.
package com.youdou.tv.sdk.callback;

public interface CallBackListener {
	void onLogin(String platType, String result);

	void onLogout(String result);

	void onError(String result);

	void onConnect(boolean status);

	void onKeyCode(int keycode, int keystatus);

	void onInputRequest(String json, String message);

	void onPayResult(String cpOrderId, String cpOrderId2, int amount, int nums, int state, String msg,
			String productName, String resultMsg, int status, String statusMsg);

	void onPostData(String result);

	void onOperateType(int type);
}
