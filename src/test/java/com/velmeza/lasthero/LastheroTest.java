/*
 * Drives the Lasthero activity under Robolectric by calling its static entry points with a Lua
 * function id, then reading the bridge stub's log to check both the value sent back and that the
 * id was released on the GL thread. Every test starts the activity through the one controller
 * field. offline() reads Lasthero.s_instance, so it is only called after start(), while deviceIdOf
 * sets the telephony and settings ids before start(). Analytics and SDK calls are checked by their
 * position in the UMGameAgent and RuYouSDK logs, so the indices count from the three lines that
 * start() itself writes to each.
 */
package com.velmeza.lasthero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.youdou.tv.sdk.callback.CallBackListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

// Each job as the Lua scripts call it, on the activity that the host created; answers are read from the stand-ins' logs.
@RunWith(RobolectricTestRunner.class)
public class LastheroTest {
	/**
	 * JUnit builds a new test instance per test, so each test gets its own controller;
	 * buildActivity creates the activity object but runs none of its lifecycle until start().
	 */
	private final ActivityController<Lasthero> controller = Robolectric.buildActivity(Lasthero.class);

	private Lasthero start() {
		// setup() runs create, start, resume and visible in order, so the activity is resumed when
		// this returns.
		return controller.setup().get();
	}

	private static void offline() {
		// A null active network is this test's offline state;
		// isNetworkConnAnswersOneOnlineAndZeroOffline also shows that a disconnected Wi-Fi network
		// counts as offline.
		shadowOf(Lasthero.s_instance.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	private static List<String> logs(String tag) {
		// Messages keep the order in which they were logged, and the log holds everything logged
		// so far in the test.
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	// The last value that the Lua function got through the engine's bridge on the GL thread, which must have released it there.
	private static String answer(int luaFunc) {
		// value stays null if no line matched, and the loop keeps the last match, so a later
		// answer to the same id wins over an earlier one.
		String prefix = "lua function " + luaFunc + " on GLThread <- ", value = null;
		List<String> messages = logs("Cocos2dxLuaJavaBridge");
		for (String message : messages) {
			if (message.startsWith(prefix)) {
				value = message.substring(prefix.length());
			}
		}
		// A release logged from any other thread fails this check.
		assertTrue(messages.contains("lua function " + luaFunc + " on GLThread released"));
		return value;
	}

	private String deviceIdOf(String androidId, String deviceId, String simSerial) {
		// The ids go on the activity that the controller has built but not yet started; start()
		// follows them.
		Settings.Secure.putString(controller.get().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		ShadowTelephonyManager telephony = shadowOf(controller.get().getSystemService(TelephonyManager.class));
		telephony.setDeviceId(deviceId);
		telephony.setSimSerialNumber(simSerial);
		start();
		Lasthero.getUUID(5);
		String id = answer(5);
		// The test also expects getLocalIpAddress to return this same string.
		assertEquals(id, Lasthero.getLocalIpAddress());
		return id;
	}

	@Test
	public void startKeepsScreenOnAndInitsAnalyticsAndTvSdk() {
		Lasthero activity = start();
		// The keep-screen-on flag must be set on the window once setup() returns.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// These are the three startup lines that later tests skip with subList.
		assertEquals(List.of("setDebugMode false", "init com.velmeza.lasthero", "onResume"), logs("UMGameAgent"));
		assertEquals("init com.velmeza.lasthero", logs("RuYouSDK").get(0));
		assertEquals("callback listener added", logs("RuYouSDK").get(1));
		// The login line is only checked for its prefix because the stub appends more text.
		assertTrue(logs("RuYouSDK").get(2).startsWith("login"));
	}

	@Test
	public void getVerAnswersTheVersion() {
		start();
		Lasthero.getVer(2);
		assertEquals("1.3.3", answer(2));
	}

	@Test
	public void isNetworkConnAnswersOneOnlineAndZeroOffline() {
		start();
		Lasthero.isNetworkConn(3);
		assertEquals("1", answer(3));
		offline();
		// Each call uses a fresh id so that answer() cannot pick up an earlier value.
		Lasthero.isNetworkConn(4);
		assertEquals("0", answer(4));
		shadowOf(Lasthero.s_instance.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, false));
		Lasthero.isNetworkConn(5);
		assertEquals("0", answer(5));
	}

	@Test
	public void isLoginAnswersChannel62OnlineAndMinusOneOfflineWithTheDeviceId() throws Exception {
		start();
		Lasthero.isLogin(3);
		JSONObject online = new JSONObject(answer(3));
		assertEquals(62, online.getInt("channel"));
		// Both online and offline, the returnvalue is the device id, the same string
		// getLocalIpAddress gives.
		assertEquals(Lasthero.getLocalIpAddress(), online.getString("returnvalue"));
		offline();
		Lasthero.isLogin(4);
		JSONObject offline = new JSONObject(answer(4));
		assertEquals(-1, offline.getInt("channel"));
		assertEquals(Lasthero.getLocalIpAddress(), offline.getString("returnvalue"));
	}

	@Test
	public void deviceIdIsBuiltFromTheDevicesOwnIds() {
		// The expected id is fixed for these three inputs, so any change in how the id is built
		// from them breaks this test.
		assertEquals("ffffffff-863b-0bee-8078-067657d6b31c",
				deviceIdOf("a1b2c3d4e5f60718", "490154203237518", "89860012345678901234"));
	}

	@Test
	public void otherDeviceIdsGiveAnotherId() {
		// Only the last digit of the device id differs from the test above, and the result must
		// differ.
		assertNotEquals("ffffffff-863b-0bee-8078-067657d6b31c",
				deviceIdOf("a1b2c3d4e5f60718", "490154203237519", "89860012345678901234"));
	}

	@Test
	public void getTimeAnswersSecondsOfTheClockItReads() {
		start();
		SystemClock.sleep(90500); // Robolectric's clock, which System.nanoTime reads in the activity
		Lasthero.getTime(6);
		// Integer division drops the fraction, so the extra 500 ms alone never adds a second;
		// 90500 ms on a clock starting at zero would give 90.
		assertEquals(SystemClock.uptimeMillis() / 1000 + "", answer(6));
	}

	@Test
	public void buyOfflineAnswersZeroAndOrdersNothing() {
		start();
		offline();
		Lasthero.buy(1, 7, 42);
		assertEquals("0", answer(7));
		// Offline, no line containing pay may reach the SDK log.
		assertFalse(logs("RuYouSDK").toString().contains("pay"));
	}

	@Test
	public void buyOnlineOrdersTheMappedItemAndUnpaidAnswersZero() {
		start();
		Lasthero.buy(1, 7, 42);
		assertEquals("0", answer(7));
		Lasthero.buy(18, 8, 42);
		assertEquals("0", answer(8));
		List<String> sdk = logs("RuYouSDK");
		// Index 3 is the first line after the three startup lines. Item 1 orders 3000000金币 at
		// 2500, and the stub SDK answers it unpaid, so the answer is 0.
		assertTrue(sdk.get(3).startsWith("pay 3000000金币 amount 2500 nums 1 price 2500 order "));
		assertTrue(sdk.get(4).startsWith("pay 超级会员基金礼包 amount 32800 nums 1 price 32800 order "));
		// The ext field is passed as null and the game name is fixed.
		assertTrue(sdk.get(4).endsWith(" ext null game 王者守卫"));
	}

	@Test
	public void paidAnswerOfTheRegisteredListenerAnswersOne() throws Exception {
		Lasthero activity = start();
		Lasthero.buy(4, 9, 42);
		// The listener is private, so it is read by reflection from the activity that registered
		// it.
		Field field = Lasthero.class.getDeclaredField("listener");
		field.setAccessible(true);
		((CallBackListener) field.get(activity)).onPayResult("o", "o", 2500, 1, 0, "", "500钻石", "", 0, "");
		assertEquals("1", answer(9));
	}

	@Test
	public void statisticLevelStartsFinishesOrFailsTheLevel() {
		start();
		Lasthero.statisticLevel("3", 0);
		Lasthero.statisticLevel("3", 1);
		Lasthero.statisticLevel("3", 2);
		// subList(3, 6) skips the startup lines; arguments 0, 1 and 2 map to start, finish and
		// fail in that order.
		assertEquals(List.of("startLevel 3", "finishLevel 3", "failLevel 3"), logs("UMGameAgent").subList(3, 6));
	}

	@Test
	public void useNumAndTownLevelReachAnalytics() {
		start();
		Lasthero.useNum("potion", 5);
		Lasthero.townLevel(7);
		// useNum with a price of 5 logs one use at price 5.0.
		assertEquals(List.of("use potion 1 5.0", "setPlayerLevel 7"), logs("UMGameAgent").subList(3, 5));
	}

	@Test
	public void resumeAndPauseReachAnalytics() {
		start();
		controller.pause();
		// Index 2 is the onResume from start(), so pause() must log onPause right after it.
		assertEquals(List.of("onResume", "onPause"), logs("UMGameAgent").subList(2, 4));
	}

	@Test
	public void getOperatorMapsTheSimOperatorToItsCarrier() {
		Lasthero activity = start();
		String[] operators = { "46000", "46002", "46007", "46001", "46003", "46011" };
		int[] carriers = { 1, 1, 1, 2, 3, 0 };
		for (int i = 0; i < operators.length; i++) {
			shadowOf(activity.getSystemService(TelephonyManager.class)).setSimOperator(operators[i]);
			// Only the SIM operator changes between rounds; the argument stays the same, and the
			// operator code is the assertion message.
			assertEquals(operators[i], carriers[i], activity.GetOperator("460001234567890"));
		}
	}

	@Test
	public void backKeyAsksBeforeExitAndCancelKeepsTheGame() {
		Lasthero activity = start();
		// A key other than back returns false and opens no dialog.
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出游戏!", shadowOf(dialog).getTitle().toString());
		assertEquals("你确定要退出游戏么？", shadowOf(dialog).getMessage().toString());
		assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dismiss is posted to the main looper, so it only takes effect after the looper
		// idles.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Cancel keeps the activity running.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void showMessageShowsALongToast() {
		start().showMessage("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		// Toast.LENGTH_LONG is required, not just any duration.
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
