/*
 * The device's side for runs under Robolectric (a host, not part of the app): starts the stand-in
 * game server and the store's billing service, launches the app's launcher activity, and lets a
 * run wait while the app's background work and main-thread callbacks finish.
 */
package com.seltevel.android.game.host;

import android.os.AsyncTask;
import android.os.Looper;

import com.seltevel.android.game.LaunchActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Host {
	/** Starts the hosts the app talks to; call before the app first reads its config. */
	public static void start() throws Exception {
		GameServer.start();
		StoreBillingService.install(RuntimeEnvironment.getApplication());
	}

	/** Starts the hosts and launches the app in a new process, as its launcher icon does. */
	public static ActivityController<LaunchActivity> launch() throws Exception {
		start();
		newProcess();
		ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
		idle();
		return controller;
	}

	/**
	 * The app's process ends and a new one starts: its singletons and caches are gone, while its
	 * files and preferences stay.
	 */
	public static void newProcess() throws Exception {
		NativeLog.clear();
		for (String[] entry : PROCESS_STATE) {
			Field f = Class.forName(entry[0]).getDeclaredField(entry[1]);
			f.setAccessible(true);
			Object fresh = null;
			if (f.getType() == boolean.class || f.getType() == Boolean.class)
				fresh = false;
			else if (f.getType() == int.class)
				fresh = 0;
			else if (entry[1].equals("ourInstance") || f.getType() == ArrayList.class) {
				Constructor<?> constructor = f.getType().getDeclaredConstructor();
				constructor.setAccessible(true);
				fresh = constructor.newInstance();
			}
			// Each field is set to false, 0, a new instance from its no-argument constructor, or
			// null. A real new process would instead give each field the value from its class's
			// static initializer, so a field declared with any other start value does not get that
			// value back here.
			f.set(null, fresh);
		}
	}

	private static final String[][] PROCESS_STATE = {
			{"com.valroren.android.game.vo.OnlineGameUser", "globalGameUser"},
			{"com.seltevel.android.game.util.GameUser", "globalGameUser"},
			{"com.seltevel.android.game.util.GameScore", "globalGameScore"},
			{"com.seltevel.android.game.util.Installation", "sID"},
			{"com.seltevel.android.game.util.Installation", "bootstrap"},
			{"com.seltevel.android.game.util.DataStore", "currentUser"},
			{"com.seltevel.android.game.util.GameUtil", "localUser"},
			{"com.seltevel.android.game.util.InitialCheck", "gInitialCheck"},
			{"com.seltevel.android.game.GameConfig", "sharedGameConfig"},
			{"com.valroren.android.util.GiftCardHelper", "globalHelper"},
			{"com.valroren.android.util.GooglePaymentHelper", "globalHelper"},
			{"com.valroren.android.game.net.ServerAgent", "gServerAgent"},
			{"com.valroren.android.util.GameAccountUtil", "isLogin"},
			{"com.valroren.android.util.GameAccountUtil", "gameRooms"},
			{"com.valroren.android.util.GameAccountUtil", "oldScreenWidth"},
			{"com.valroren.android.util.GameAccountUtil", "oldScreenHeight"},
			{"com.valroren.android.game.vo.OnlineGameUser", "isUpdatingGameStatus"},
			{"com.valroren.android.game.vo.OnlineGameUser", "isUpdatingGameScores"},
			{"com.valroren.android.game.vo.OnlineGameUser", "lastUpdateStatusTime"},
			{"com.valroren.android.game.vo.OnlineGameUser", "lastUpdateScoreTime"},
			{"com.seltevel.android.game.util.ResourceHelper", "currentDialog"},
			{"com.seltevel.android.game.util.ResourceHelper", "dialogActivity"},
			{"com.seltevel.android.game.ad.AdController", "ourInstance"},
			{"com.valroren.android.util.FirebaseConnector", "ourInstance"},
			{"com.valroren.android.sns.GoogleAuthConnector", "ourInstance"},
			{"com.valroren.android.sns.FacebookLoginConnector", "ourInstance"},
	};

	/** Runs what is due on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the app's queued background tasks have run, then runs what they posted. */
	public static void settle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		if (!done.await(10, TimeUnit.SECONDS))
			throw new AssertionError("background tasks still running after 10 s");
		idle();
	}

	/** Idles the main thread until the condition holds; fails after ten seconds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in 10 s");
			Thread.sleep(10);
		}
	}
}
