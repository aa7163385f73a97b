/*
 * Builds NotificationViewAdapter over the first page GameServer returns, then reads rows through
 * getView, ticks checkboxes and deletes rows. It checks the requests sent to the list and delete
 * paths, and the pending deletion ids that DataStore keeps. Replies must be registered before
 * list() is called, because the adapter requests its page as it is built and Host.settle waits for
 * that request. GameServer is reset after each launch so that startup requests are not counted as
 * the list's.
 */
package com.seltevel.android.game.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seltevel.android.game.MainActivity;
import com.seltevel.android.game.host.GameServer;
import com.seltevel.android.game.host.Host;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.DataStore;
import com.seltevel.android.game.util.InitialCheck;
import com.seltevel.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The notification list: NotificationViewAdapter over NotificationData, against the stand-in
 * game server.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationViewAdapterTest {
	// The paths as native-config.properties names them.
	private static final String LIST = "load_notification_list";
	private static final String DELETE = "delete_notification_list";
	/**
	 * The page has two rows. The first has a ctemplate, so its content 1500 is formatted into "You
	 * got %s chips" with grouping, giving "You got 1,500 chips". The second row has no template
	 * and shows its content as it is.
	 */
	private static final String PAGE = "{\"totalCount\":2,\"rowCount\":2,\"notificationList\":["
			+ "{\"ntfid\":\"a\",\"title\":\"Bonus\",\"content\":\"1500\",\"ctemplate\":\"You got %s chips\"},"
			+ "{\"ntfid\":\"b\",\"title\":\"Hello\",\"content\":\"Welcome\"}]}";

	/**
	 * Each count the adapter reports through its callback is appended here, so the last element is
	 * the current number of checked rows.
	 */
	private final List<Integer> checkedCounts = new ArrayList<Integer>();


	/** The list's first page; NotificationData reads the user that InitialCheck sets up. */
	private NotificationViewAdapter list(MainActivity activity) throws Exception {
		InitialCheck.getInstance(activity);
		NotificationViewAdapter adapter = new NotificationViewAdapter(activity, new NotificationData(null), checkedCounts::add);
		Host.settle();
		return adapter;
	}

	@Test
	public void listShowsItsPageAndDeletesTheCheckedRows() throws Exception {
		MainActivity activity = Host.launch().get();
		// The reset comes after launch, so requests(LIST).get(0) is the request made by this
		// adapter.
		GameServer.reset();
		GameServer.reply(LIST, PAGE);
		NotificationViewAdapter adapter = list(activity);
		GameServer.Request load = GameServer.requests(LIST).get(0);
		// Arguments 1 and 2 carry "0" and "100". They are compared in their Base64 form, encoded
		// the same way through Util.NonNullBase64String.
		assertEquals(Util.NonNullBase64String("0"), load.arg(1));
		assertEquals(Util.NonNullBase64String("100"), load.arg(2));

		FrameLayout parent = new FrameLayout(activity);
		assertEquals(2, adapter.getCount());
		View first = adapter.getView(0, null, parent);
		assertEquals("Bonus", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals("You got 1,500 chips", ((TextView) first.findViewById(R.id.content)).getText().toString());
		assertEquals("Welcome", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.content)).getText().toString());

		((CheckBox) first.findViewById(R.id.checkBox)).setChecked(true);
		assertEquals(Integer.valueOf(1), checkedCounts.get(checkedCounts.size() - 1));
		// deleteChecked drops the row from the adapter at once. The delete request goes out
		// afterwards, which is why Host.settle runs before requests(DELETE) is read.
		adapter.deleteChecked();
		assertEquals(1, adapter.getCount());
		assertEquals("Hello", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.title)).getText().toString());
		Host.settle();
		assertEquals(Util.NonNullBase64String("a"), GameServer.requests(DELETE).get(0).arg(1));
		// After the delete has gone through, no id is left pending.
		assertEquals("", DataStore.getDeleteNotificationIds());
	}

	@Test
	public void deletionsTheServerDoesNotConfirmStayPending() throws Exception {
		MainActivity activity = Host.launch().get();
		GameServer.reset();
		GameServer.reply(LIST, PAGE);
		// The delete is answered with errorCode 1, which leaves the checked id "a" stored as
		// pending.
		GameServer.reply(DELETE, "{\"errorCode\":1}");
		NotificationViewAdapter adapter = list(activity);
		((CheckBox) adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.checkBox)).setChecked(true);
		adapter.deleteChecked();
		Host.settle();
		assertEquals("a", DataStore.getDeleteNotificationIds());

		// The next list, after a restart, still hides the row and sends its id again.
		activity = Host.launch().get();
		adapter = list(activity);
		assertEquals(1, adapter.getCount());
		assertEquals(Util.NonNullBase64String("a"), GameServer.requests(LIST).get(1).arg(3));

		// A list with no answer shows the unavailable row.
		GameServer.fail(LIST);
		// With the list unanswered, the adapter's first row is a single TextView holding the
		// unable_to_load_data text, which is what the cast depends on.
		TextView row = (TextView) list(activity).getView(0, null, new FrameLayout(activity));
		assertEquals(activity.getString(R.string.unable_to_load_data), row.getText().toString());
	}
}
