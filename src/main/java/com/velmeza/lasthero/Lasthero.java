/*
 * Connects Lua game scripts in a Cocos2d-x activity to Android services, a payment SDK and
 * analytics. Lua calls a static method with a Lua function handle. The method works out a string
 * and posts a Runnable to the GL thread, which calls that handle once with the string and then
 * releases it. A purchase goes buy, then the UI thread, then xiaomi_buy, then RuYouSDK.pay; the
 * SDK answers through onPayResult, and buyed then replies to the handle kept in
 * luaCallbackFunction. Every static entry point reaches the activity through s_instance, so
 * onCreate must have run before Lua calls any of them.
 */
package com.velmeza.lasthero;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.analytics.game.UMGameAgent;
import com.youdou.tv.sdk.callback.CallBackListener;
import com.youdou.tv.sdk.core.RuYouSDK;

import java.net.URL;
import java.util.Random;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Lasthero extends Cocos2dxActivity{
	static {
		// Runs once when the class is first loaded, so the native library is present before any
		// instance is created.
		System.loadLibrary("game");
	}
	/**
	 * Every static method dereferences this; it stays null until onCreate, so an earlier call from
	 * Lua throws NullPointerException.
	 */
	public static Lasthero s_instance = null;
	static String deviceId = "0.0.0.0";
	URL url_Get = null;

	/**
	 * Pending Lua handles, one per request kind; a new call to the same method overwrites the
	 * handle, and each handle is released after its single callback.
	 */
	int luaCallbackFunction = 0;
	int luaCallbackFunc_Login = 0;
	int luaCallbackFunc_Conn = 0;
	int luaCallbackFunc_Ver = 0;
	String userid = "";
	/**
	 * Starts at 60 and is reassigned by xiaomi_buy; it is multiplied by 100 before it reaches
	 * RuYouSDK.pay.
	 */
	int unitPrice = 60;
	String payName = "";
	int uuid = 0;
	String paycode = "";
	int typeGood = 0;
	String billno = "";
	Boolean isLogin = false;
	int ischaoshi = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before getDeviceUuid and the SDK setup, so that static calls and the pay listener
		// can reach this activity from then on.
		Lasthero.s_instance = this;
        deviceId= getDeviceUuid();
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
	            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		UMGameAgent.setDebugMode(false);
		UMGameAgent.init(this);
		
		RuYouSDK.init(this);
		// onPayResult on this listener is the only path that answers a pending buy, so the
		// listener has to be registered before pay is ever called.
		RuYouSDK.addDWBCallbackListener(listener);
		RuYouSDK.login();
	}
	
	public static void getVer(int luaFunc){
		Lasthero.s_instance.luaCallbackFunc_Ver = luaFunc;
		// Lua runs on the GL thread, so every reply to Lua is posted there rather than made on the
		// caller's thread.
		Lasthero.s_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(Lasthero.s_instance.luaCallbackFunc_Ver, "1.3.3");
				Cocos2dxLuaJavaBridge.releaseLuaFunction(Lasthero.s_instance.luaCallbackFunc_Ver);
			}
		});
	}
	
	public static void isNetworkConn(int luaFunc){
		Lasthero.s_instance.luaCallbackFunc_Conn = luaFunc;
		if(isConnectingToInternet(Lasthero.s_instance)){//有网
			Lasthero.s_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(Lasthero.s_instance.luaCallbackFunc_Conn, "1");
					Cocos2dxLuaJavaBridge.releaseLuaFunction(Lasthero.s_instance.luaCallbackFunc_Conn);
				}
			});
		}else{
			Lasthero.s_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(Lasthero.s_instance.luaCallbackFunc_Conn, "0");
					Cocos2dxLuaJavaBridge.releaseLuaFunction(Lasthero.s_instance.luaCallbackFunc_Conn);
				}
			});
		}
	}

	/**
	 * Returns true only when the service exists, there is an active network and it reports itself
	 * available; a null service or no active network gives false.
	 */
	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isAvailable())
				return true;
		}
		return false;
	}
	
	/**
	 * Replies with JSON such as {"channel":62,"returnvalue":deviceId} when a network is up; when
	 * offline, channel is -1 and returnvalue is the same deviceId.
	 */
	public static void isLogin(int luaFunc){
		Lasthero.s_instance.luaCallbackFunc_Login = luaFunc;
		if(isConnectingToInternet(Lasthero.s_instance)){//有网
			Lasthero.s_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
			        JSONObject ret = new JSONObject();
					try {
						ret.put("channel",62);
						ret.put("returnvalue",deviceId);
						System.out.println(ret);
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(Lasthero.s_instance.luaCallbackFunc_Login, ret.toString());
						Cocos2dxLuaJavaBridge.releaseLuaFunction(Lasthero.s_instance.luaCallbackFunc_Login);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			Lasthero.s_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
			        JSONObject ret = new JSONObject();
					try {
						ret.put("channel", -1);
						ret.put("returnvalue",deviceId);
						System.out.println(ret);
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(Lasthero.s_instance.luaCallbackFunc_Login, ret.toString());
						Cocos2dxLuaJavaBridge.releaseLuaFunction(Lasthero.s_instance.luaCallbackFunc_Login);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * The handle is captured as a final local instead of a field, so overlapping calls cannot
	 * overwrite each other's handle.
	 */
	public static void getUUID(final int luaFunc){
		Lasthero.s_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, deviceId);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
			}
		});
	}
	public  static void getTime(final int luaFunc){
		Lasthero.s_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// nanoTime has an arbitrary origin, so only differences between the returned
				// values mean anything; for example, 5300000000 ns becomes "5" after the integer
				// division.
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, System.nanoTime()/1000000000+"");
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
			}
		});
	}
	/**
	 * Records the handle, goods type and uid for the later result, and clears billno. With no
	 * network, it answers "0" at once through buyed(false) and never calls the SDK.
	 */
	public static void buy(final int typenum,int luaFunc,int uid){
		Lasthero.s_instance.luaCallbackFunction = luaFunc;
		s_instance.typeGood = typenum;
		s_instance.billno = "";
		s_instance.uuid = uid;
		Lasthero.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isConnectingToInternet(Lasthero.s_instance)) {
					s_instance.xiaomi_buy(typenum);
				} else {
					s_instance.buyed(false);
				}
			}
		});	
	}
	
	
	public void xiaomi_buy(int typenum) {
		
		// Sets the pay code, name and price for each goods type. Any other value, such as 9,
		// leaves the previous values in place.
		if (typenum == 1) {
			paycode = "3000000金币";
			payName = "3000000coin";
			unitPrice = 25;
		} else if (typenum == 2) {
			paycode = "19200000金币";
			payName = "19200000coin";
			unitPrice = 128;
		} else if (typenum == 3) {
			paycode = "65600000金币";
			payName = "65600000coin";
			unitPrice = 328;
		} else if (typenum == 4) {
			paycode = "500钻石";
			payName = "500diamond";
			unitPrice = 25;
		} else if (typenum == 5) {
			paycode = "3840钻石";
			payName = "3840diamond";
			unitPrice = 128;
		} else if (typenum == 6) {
			paycode = "13120钻石";
			payName = "13120diamond";
			unitPrice = 328;
		} else if (typenum == 7) {
			paycode = "普通钻石卡";
			payName = "putong";
			unitPrice = 30;
		} else if (typenum == 8) {
			paycode = "至尊钻石卡";
			payName = "zhizun";
			unitPrice = 128;
		} else if (typenum == 10) {
			paycode = "首充礼包";
			payName = "shouchong";
			unitPrice = 6;
		} else if (typenum == 11) {
			paycode = "畅玩礼包";
			payName = "changwan";
			unitPrice = 8;
		} else if (typenum == 12) {
			paycode = "豪华签到";
			payName = "haohua";
			unitPrice = 18;
		} else if (typenum == 13) {
			paycode = "神装礼包";
			payName = "shenzhuang";
			unitPrice = 18;
		} else if (typenum == 14) {
			paycode = "普通半价礼包";
			payName = "banjia";
			unitPrice = 6;
		} else if (typenum == 15) {
			paycode = "会员半价礼包";
			payName = "putonghuiyan";
			unitPrice = 18;
		} else if (typenum == 16) {
			paycode = "超级会员半价礼包";
			payName = "chaojihuiyuan";
			unitPrice = 68;
		} else if (typenum == 17) {
			paycode = "普通会员基金礼包";
			payName = "putongjijin";
			unitPrice = 68;
		} else if (typenum == 18) {
			paycode = "超级会员基金礼包";
			payName = "chaojijijin";
			unitPrice = 328;
		} else if (typenum == 19) {
			paycode = "元旦礼包";
			payName = "yuandan";
			unitPrice = 68;
		}
		// Amounts are unitPrice times 100; for typenum 2 that is 12800, passed as both the unit
		// price and the total for a count of 1. The order id is the current milliseconds plus a
		// random 0 to 999, turned into a string.
		RuYouSDK.pay(paycode, unitPrice*100, 1, unitPrice*100, System.currentTimeMillis()+new Random().nextInt(1000)+"", null, "王者守卫");
	}
	
	/**
	 * Only onPayResult acts; every other callback ignores its event.
	 */
	private CallBackListener listener = new CallBackListener() {
		@Override
		public void onLogin(String platType, String result) {
			
		}

		@Override
		public void onLogout(String result) {
			
		}

		@Override
		public void onError(String result) {
			
		}

		@Override
		public void onConnect(boolean status) {
			
		}

		@Override
		public void onKeyCode(int keycode, int keystatus) {
			
		}

		@Override
		public void onInputRequest(String json, String message) {
			
		}

		@Override
		public void onPayResult(String cpOrderId, String cpOrderId2, int amount,
				int nums, int state, String msg, String productName,
				String resultMsg, int status, String statusMsg) {
			Log.e("AppActivity", "支付========:" + status);
			// Status 0 counts as success and is reported to Lua as "1"; any other status is
			// reported as "0".
			if (status == 0) {
				s_instance.buyed(true);
			} else {
				s_instance.buyed(false);
			}
			
		}

		@Override
		public void onPostData(String result) {

		}

		@Override
		public void onOperateType(int type) {
			
		}

	};
	
	/**
	 * Replies "1" or "0" to the handle saved by buy, on the GL thread, then releases it. The field
	 * is read when the Runnable runs, not when buyed is called.
	 */
	public void buyed(boolean chenggong) {
		if(chenggong){
			s_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
							Lasthero.s_instance.luaCallbackFunction,
							"1");
					Cocos2dxLuaJavaBridge
							.releaseLuaFunction(Lasthero.s_instance.luaCallbackFunction);
				}
			});
		}else {
			s_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
							Lasthero.s_instance.luaCallbackFunction,
							"0");
					Cocos2dxLuaJavaBridge
							.releaseLuaFunction(Lasthero.s_instance.luaCallbackFunction);
				}
			});
		}
	}
	
	/**
	 * tNum 0 starts the level and 1 finishes it; any other value records a failure. The cast
	 * assumes that getContext() returns this activity.
	 */
	public static void statisticLevel(final String level, final int tNum) {
		Lasthero mContext = (Lasthero) getContext();
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (tNum == 0) {
					UMGameAgent.startLevel(level);
				} else if (tNum == 1) {
					UMGameAgent.finishLevel(level);
				} else {
					UMGameAgent.failLevel(level);
				}
			}
		});
	}
	
	
	public static void moregame() {
		s_instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});

	}
	
	/**
	 * Records one use of the named item at the given price.
	 */
	public static void useNum(final String name,final int price) {
		Lasthero mContext = (Lasthero) getContext();
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UMGameAgent.use(name, 1, price);
			}
		});
	}
	
	
	public static void townLevel(final int townLevel) {
		Lasthero mContext = (Lasthero) getContext();
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UMGameAgent.setPlayerLevel(townLevel);
			}
		});

	}
	
	
	/**
	 * Builds a UUID whose high 64 bits are the ANDROID_ID hash and whose low 64 bits combine the
	 * device id hash, shifted left 32, with the SIM serial hash. A null value becomes the text
	 * "null" through the concatenation, so hashCode never meets null, and the same inputs give the
	 * same UUID on every launch.
	 */
	public String getDeviceUuid() {
		final TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure.getString(
						getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}
	
	/**
	 * Returns the device UUID string, not a network address.
	 */
	public static String getLocalIpAddress() {
		return deviceId;
	}

	@Override
	public void onResume() {
		super.onResume();
		UMGameAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		UMGameAgent.onPause(this);
	}
	
		/**
		 * Returns 1, 2 or 3 for the listed SIM operator codes, and 0 for any other code or for a
		 * null operator.
		 */
		public int GetOperator(String IMSI) {
			int opertor = 0;
			TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String operator = telManager.getSimOperator();
			if (operator != null) {
				if (operator.equals("46000") || operator.equals("46002")
						|| operator.equals("46007")) {// 中国移动
					opertor = 1;
				} else if (operator.equals("46001")) {// 中国联通
					opertor = 2;
				} else if (operator.equals("46003")) {// 中国电信
					opertor = 3;
				}
			}
			return opertor;
		}
		
		/**
		 * Builds the dialog on the UI thread because it may be called from elsewhere. The positive
		 * button ends the whole process with System.exit(0), and the negative button only closes
		 * the dialog.
		 */
		public void exitGameNormal(){
			s_instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(s_instance);
					builder.setMessage("你确定要退出游戏么？");
					builder.setTitle("退出游戏!");
					builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							System.exit(0);
						}
					});

					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			});
		}
		
		
		
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			// Returning true consumes Back, so the confirmation dialog shows instead of the
			// activity's default finish.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				exitGameNormal();
				
				return true;
			}
			return super.onKeyUp(keyCode, event);
		}
		
		public void showMessage(String message) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
		
}
