/*
 * The start (run with `mvn -q test -Dtest=StartApp`): starts the stand-in hosts, launches
 * LaunchActivity under Robolectric and prints what the main screen holds.
 */
package com.seltevel.android.game.host;

import android.view.View;
import android.view.ViewGroup;

import com.seltevel.android.game.LaunchActivity;
import com.seltevel.android.game.pontoon21.R;
import com.valroren.android.game.vo.OnlineGameUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		LaunchActivity activity = Host.launch().get();
		System.out.println("Game server: " + GameServer.root());
		System.out.println("Activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : " (running)"));
		System.out.println("Content:");
		print(activity.findViewById(R.id.rootLayout), "  ");
		ViewGroup adLayout = activity.findViewById(R.id.adLayout);
		System.out.println("Banner in adLayout: " + (adLayout.getChildCount() > 0 ? adLayout.getChildAt(0).getClass().getName() : "none"));
		System.out.println("Local user device id: " + OnlineGameUser.getInstance().getDeviceId());
		System.out.println("Native calls: " + NativeLog.entries());
	}

	private static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		System.out.println(indent + view.getClass().getName() + id);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
