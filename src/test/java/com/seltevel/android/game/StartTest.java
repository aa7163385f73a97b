/*
 * Launches MainActivity and checks its first screen: the root layout sits in the content frame
 * with the Cocos2d-x GL view inside it, the ad layout holds a banner, and the engine is told no ad
 * consent is needed. A second launch then shows that the device id made on the first start is
 * kept.
 */
package com.seltevel.android.game;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.seltevel.android.game.host.Host;
import com.seltevel.android.game.host.NativeLog;
import com.seltevel.android.game.pontoon21.R;
import com.valroren.android.game.vo.OnlineGameUser;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launchShowsTheGameWithItsBannerAndKeepsTheLocalUser() throws Exception {
		MainActivity activity = Host.launch().get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(R.id.rootLayout, content.getChildAt(0).getId());
		assertTrue(activity.findViewById(R.id.game_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);

		// Outside the EEA the consent answer starts the ads; the engine hears it on its GL thread.
		ViewGroup adLayout = activity.findViewById(R.id.adLayout);
		assertTrue(adLayout.getChildAt(0) instanceof AdView);
		// The engine hears this call on its GL thread, so the test waits for it in the native log.
		Host.await(() -> NativeLog.contains("nativeEnableAdNeedConsent(false)"));

		String deviceId = OnlineGameUser.getInstance().getDeviceId();
		assertFalse(deviceId.isEmpty());

		// The second launch must read the stored id rather than make a new one.
		Host.launch();
		assertEquals(deviceId, OnlineGameUser.getInstance().getDeviceId());
	}
}
