/*
 * Tests the leaderboard screens against GameServer answers. They cover LeaderboardActivity with
 * four rank-period tabs that page in ranks, the player's own row and profile, the category picker
 * that reloads the tabs, and the grouped all-time list. Each test launches the host first and then
 * resets GameServer, and the path constants are written out literally. open starts the board
 * through MainActivity's message, tapRow clicks a row and returns the intent it started, and texts
 * gathers visible non-empty text depth-first so that whole rows compare as lists.
 */
package com.seltevel.android.game;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.seltevel.android.game.adapter.LeaderboardData;
import com.seltevel.android.game.adapter.LeaderboardListViewAdapter;
import com.seltevel.android.game.host.GameServer;
import com.seltevel.android.game.host.Host;
import com.seltevel.android.game.leaderboard.GrouppedListActivity;
import com.seltevel.android.game.leaderboard.RankListFragment;
import com.seltevel.android.game.leaderboard.RankType;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LeaderboardTest.RealTabHost.class, LeaderboardTest.RealTabSpec.class})
public class LeaderboardTest {
	/** The framework's own TabHost, in place of Robolectric's shadow, which keeps tabs out of the TabWidget. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Paired with RealTabHost: an empty shadow leaves TabSpec's framework code in effect.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// The config's paths (GameConfig.SERVER_SERVICE_PATH_LOAD_LEADERBOARD...), named here as they
	// are, since GameConfig may be read only once Host has started the server.
	private static final String RANKS = "load_leaderboard";
	private static final String PROFILE = "load_leaderboard_player_profile";
	private static final String LIST = "load_leaderboard_list";
	// Rows used in answers: a named player with a vendor, a guest with empty name and vendor, and
	// an own row with only rank, score and id.
	private static final String ANN = "{\"rank\":\"1\",\"score\":\"900\",\"username\":\"Ann\",\"vendor\":\"FB\",\"userpointid\":\"u1\"}";
	private static final String GUEST = "{\"rank\":\"2\",\"score\":\"800\",\"username\":\"\",\"vendor\":\"\",\"userpointid\":\"u2\"}";
	// The own row has no username; the board labels it "Me".
	private static final String ME = "{\"rank\":\"7\",\"score\":\"100\",\"userpointid\":\"u9\"}";

	@Test
	public void leaderboardShowsFourTabsPagingInRanksWithOwnRowAndTotals() throws Exception {
		MainActivity main = Host.launch().get();
		// Reset after launch so that only the board's requests are counted.
		GameServer.reset();
		// The stand-in answers every page alike: four ranks in pages of two.
		GameServer.reply(RANKS, "{\"rowCount\":2,\"scoreItemName\":\"Wins\",\"totalCount\":4,\"rankList\":[" + ANN + "," + GUEST + "],\"me\":" + ME + "}");
		LeaderboardActivity board = open(main);
		ListView list = board.findViewById(R.id.listView);
		// The list asks for the next page when its end shows, and stops at the server's total.
		Host.await(() -> GameServer.requests(RANKS).size() == 5 && list.getCount() == 4);

		// Five requests: one per tab for page one, then a second page for the shown tab; a page
		// size of 2 and a total of 4 take two pages.
		List<GameServer.Request> requests = GameServer.requests(RANKS);
		// Each first request: null name, category WinScore, the tab's RankType value, start 0 and
		// 100.
		for (int i = 0; i < 4; i++)
			assertEquals(Arrays.asList(b64(null), b64("WinScore"), b64("" + RankType.values()[i].toValue()), b64("0"), b64("100")), args(requests.get(i), 5));
		// The fifth request has RankType value 1 and start 2, the row after a first page of two.
		assertEquals(Arrays.asList(b64(null), b64("WinScore"), b64("1"), b64("2"), b64("100")), args(requests.get(4), 5));

		// Each tab title gets totalCount in parentheses.
		assertEquals(Arrays.asList("Today\n(4)", "This Week\n(4)", "This Month\n(4)", "All Time\n(4)"), tabTitles(board));
		// Both pages share one answer, so the four rows repeat the two players; the guest's empty
		// name shows as "Guest".
		assertEquals(Arrays.asList("1", "Ann", "900", "2", "Guest", "800", "1", "Ann", "900", "2", "Guest", "800"), texts(list));
		assertEquals(Arrays.asList("7", "100", "Me"), texts(board.findViewById(R.id.playerItem)));
		// With an own row present, its height is WRAP_CONTENT; without one it is 0, as the
		// failed-load test shows.
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, board.findViewById(R.id.playerItem).getLayoutParams().height);

		((TabWidget) board.findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
		// Switching to tab 3 shows the fragment tagged RANK_TYPE_ALL_TIME, whose first row is rank
		// 1.
		Host.idle();
		RankListFragment allTime = (RankListFragment) board.getSupportFragmentManager().findFragmentByTag("RANK_TYPE_ALL_TIME");
		assertEquals(Arrays.asList("1", "Ann", "900"), texts(((ListView) allTime.getView().findViewById(R.id.listView)).getChildAt(0)));

		board.findViewById(R.id.doneBtn).performClick();
		assertTrue(board.isFinishing());
	}

	@Test
	public void rowOpensPlayerProfileWhoseRecordTheListCaches() throws Exception {
		MainActivity main = Host.launch().get();
		GameServer.reset();
		GameServer.reply(RANKS, "{\"rowCount\":2,\"scoreItemName\":\"Wins\",\"totalCount\":2,\"rankList\":[" + ANN + "," + GUEST + "],\"me\":" + ME + "}");
		// Hands played 45 is playHand 40 plus freerollCount 5; hands won 22 is winHand 20 plus
		// freerollWinCount 2.
		GameServer.reply(PROFILE, "{\"winScore\":900,\"playHand\":40,\"freerollCount\":5,\"winHand\":20,\"freerollWinCount\":2}");
		LeaderboardActivity board = open(main);
		ListView list = board.findViewById(R.id.listView);
		Host.await(() -> list.getCount() == 2);

		Intent intent = tapRow(board, list, 0);
		assertEquals(PlayerProfileActivity.class.getName(), intent.getComponent().getClassName());
		PlayerProfileActivity profile = Robolectric.buildActivity(PlayerProfileActivity.class, intent).setup().get();
		Host.await(() -> texts(profile.findViewById(R.id.rootLayout)).contains("Hands played: 45"));
		// The profile is requested by the row's userpointid, Base64 encoded.
		assertEquals(b64("u1"), GameServer.requests(PROFILE).get(0).arg(0));
		assertEquals(Arrays.asList("Game Record", "Score: 900", "Hands played: 45", "Hands won: 22"), texts(profile.findViewById(R.id.rootLayout)));
		assertEquals("Rank 1, score 900", ((TextView) profile.findViewById(R.id.title)).getText().toString());
		// The back button is labelled with the board's scoreItemName.
		assertEquals("Wins", ((TextView) profile.findViewById(R.id.backBtn)).getText().toString());
		assertEquals("Ann", ((TextView) profile.findViewById(R.id.nickname)).getText().toString());

		// Back hands the record to the list, which gives it to the next opening of that row.
		profile.findViewById(R.id.backBtn).performClick();
		assertTrue(profile.isFinishing());
		// Robolectric does not deliver activity results by itself, so the profile's result is
		// handed to the board here.
		shadowOf(board).receiveResult(intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		Intent again = tapRow(board, list, 0);
		// The second opening carries the cached record as a serializable extra.
		assertEquals(40, ((PlayerProfileActivity.PlayerProfile) again.getSerializableExtra("profile")).playHand);
		PlayerProfileActivity cached = Robolectric.buildActivity(PlayerProfileActivity.class, again).setup().get();
		assertTrue(texts(cached.findViewById(R.id.rootLayout)).contains("Hands played: 45"));
		// No second profile request was made.
		assertEquals(1, GameServer.requests(PROFILE).size());

		// Row 1 is the guest with no vendor: the guest view shows and the account view is hidden.
		PlayerProfileActivity guest = Robolectric.buildActivity(PlayerProfileActivity.class, tapRow(board, list, 1)).setup().get();
		assertEquals(View.VISIBLE, guest.findViewById(R.id.guestView).getVisibility());
		assertEquals(View.INVISIBLE, guest.findViewById(R.id.accountView).getVisibility());
		assertEquals("Guest", ((TextView) guest.findViewById(R.id.guestname)).getText().toString());

		// The own row opens a profile with its rankInfo and no cached record.
		board.findViewById(R.id.playerItem).performClick();
		Intent own = shadowOf(board).getNextStartedActivity();
		assertEquals("u9", ((LeaderboardData.RankInfo) own.getSerializableExtra("rankInfo")).userpointid);
		assertNull(own.getSerializableExtra("profile"));
	}

	@Test
	public void leaderboardListPicksTheCategoryTheTabsReload() throws Exception {
		MainActivity main = Host.launch().get();
		GameServer.reset();
		GameServer.reply(RANKS, "{\"rowCount\":1,\"scoreItemName\":\"Score\",\"totalCount\":1,\"rankList\":[" + ANN + "]}");
		// Two categories: WinScore ranked 3 of 10, and Chips with rank 0, which shows as "Not
		// ranked".
		GameServer.reply(LIST, "{\"rowCount\":2,\"totalCount\":2,\"scoreItemList\":[{\"itemcode\":\"WinScore\",\"itemname\":\"Score\",\"playercount\":\"10\",\"rank\":\"3\"},"
				+ "{\"itemcode\":\"Chips\",\"itemname\":\"Chips\",\"playercount\":\"5\",\"rank\":\"0\"}]}");
		LeaderboardActivity board = open(main);
		ListView ranks = board.findViewById(R.id.listView);
		Host.await(() -> ranks.getCount() == 1);

		// On the board, the back button opens the category picker.
		board.findViewById(R.id.backBtn).performClick();
		Intent intent = shadowOf(board).getNextStartedActivity();
		assertEquals(LeaderboardListActivity.class.getName(), intent.getComponent().getClassName());
		LeaderboardListActivity picker = Robolectric.buildActivity(LeaderboardListActivity.class, intent).setup().get();
		ListView list = picker.findViewById(R.id.listView);
		Host.await(() -> list.getCount() == 2);
		// Picker request arguments: null, start 0, then 100.
		assertEquals(Arrays.asList(b64(null), b64("0"), b64("100")), args(GameServer.requests(LIST).get(0), 3));
		// The title counts the answer's totalCount.
		assertEquals("All Leaderboards (2)", ((TextView) picker.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("Score", "Rank 3 of 10", "Chips (5)", "Not ranked"), texts(list));
		// Reset, the list loads its first page again in place of the rows it had.
		LeaderboardListViewAdapter categories = (LeaderboardListViewAdapter) list.getAdapter();
		categories.reset();
		// After Host.settle the count is 2, not 4, so the reload replaced the rows instead of
		// adding to them.
		Host.settle();
		assertEquals(2, categories.getCount());

		// Next rank answer, for the picked category; its first row has no userpointid or vendor.
		GameServer.reply(RANKS, "{\"rowCount\":2,\"scoreItemName\":\"Chips\",\"totalCount\":2,\"rankList\":[{\"rank\":\"1\",\"score\":\"5000\",\"username\":\"Cid\"}," + ANN + "]}");
		// Picking Chips at position 1 finishes the picker with its result.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(picker.isFinishing());
		shadowOf(board).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Four more requests, one per tab, at RANKS indices 4 to 7, all for the new category.
		Host.await(() -> GameServer.requests(RANKS).size() == 8 && tabTitles(board).get(3).equals("All Time\n(2)"));
		for (GameServer.Request r : GameServer.requests(RANKS).subList(4, 8))
			assertEquals(b64("Chips"), r.arg(1));
		assertEquals("Leaderboard: Chips", ((TextView) board.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("Today\n(2)", "This Week\n(2)", "This Month\n(2)", "All Time\n(2)"), tabTitles(board));
		// Scores are formatted with grouping, so 5000 shows as "5,000".
		assertEquals(Arrays.asList("1", "Cid", "5,000", "1", "Ann", "900"), texts(ranks));
	}

	@Test
	public void grouppedListShowsAllTimeRanksUnderHeaders() throws Exception {
		Host.launch();
		GameServer.reset();
		StringBuilder ranks = new StringBuilder();
		// Twelve ranks, P1 to P12, each with a score of 100 minus its rank.
		for (int i = 1; i <= 12; i++)
			ranks.append(i > 1 ? "," : "").append("{\"rank\":\"").append(i).append("\",\"score\":\"").append(100 - i).append("\",\"username\":\"P").append(i).append("\"}");
		GameServer.reply(RANKS, "{\"rowCount\":12,\"totalCount\":12,\"rankList\":[" + ranks + "]}");
		// Built without an intent; the activity loads its ranks by itself.
		GrouppedListActivity grouped = Robolectric.buildActivity(GrouppedListActivity.class).setup().get();
		ListView list = grouped.getListView();
		// 14 rows: 12 ranks plus two headers, one for each block of ten ranks.
		Host.await(() -> list.getCount() == 14);
		// The grouped list asks for RankType value 0.
		assertEquals(b64("0"), GameServer.requests(RANKS).get(0).arg(2));

		ListAdapter adapter = list.getAdapter();
		// Headers sit at 0 and 11, since ten rank rows follow the first header, which puts rank 12
		// at position 13.
		assertEquals(Arrays.asList("Header: 1 - 10"), texts(adapter.getView(0, null, list)));
		assertEquals(Arrays.asList("1", "P1", "99"), texts(adapter.getView(1, null, list)));
		assertEquals(Arrays.asList("Header: 11 - 12"), texts(adapter.getView(11, null, list)));
		assertEquals(Arrays.asList("12", "P12", "88"), texts(adapter.getView(13, null, list)));
	}

	@Test
	public void failedOrEmptyLoadsShowInTheListAndProfile() throws Exception {
		MainActivity main = Host.launch().get();
		GameServer.reset();
		GameServer.fail(RANKS);
		LeaderboardActivity failed = open(main);
		ListView list = failed.findViewById(R.id.listView);
		Host.await(() -> texts(list).equals(Arrays.asList("The data could not be loaded. Please try again later.")));
		// With no answer, the tab titles carry no count.
		assertEquals(Arrays.asList("Today", "This Week", "This Month", "All Time"), tabTitles(failed));
		// With no own row, the player item collapses to height 0.
		assertEquals(0, failed.findViewById(R.id.playerItem).getLayoutParams().height);

		// An own row without its userpointid is not taken.
		GameServer.reply(RANKS, "{\"rowCount\":0,\"scoreItemName\":\"Wins\",\"totalCount\":0,\"rankList\":[],\"me\":{\"rank\":\"7\"}}");
		// This me has a rank but no userpointid, so it is dropped and the own row stays collapsed.
		LeaderboardActivity empty = open(main);
		ListView emptyList = empty.findViewById(R.id.listView);
		Host.await(() -> texts(emptyList).equals(Arrays.asList("Nothing here yet.")));
		assertEquals(0, empty.findViewById(R.id.playerItem).getLayoutParams().height);

		GameServer.reply(RANKS, "{\"rowCount\":1,\"totalCount\":1,\"rankList\":[" + ANN + "]}");
		// The rank load succeeds while every profile request fails.
		GameServer.fail(PROFILE);
		LeaderboardActivity board = open(main);
		ListView ranks = board.findViewById(R.id.listView);
		Host.await(() -> ranks.getCount() == 1);
		PlayerProfileActivity profile = Robolectric.buildActivity(PlayerProfileActivity.class, tapRow(board, ranks, 0)).setup().get();
		Host.await(() -> texts(profile.findViewById(R.id.rootLayout)).equals(Arrays.asList("The data could not be loaded. Please try again later.")));
		// Back without a record leaves the cache empty.
		profile.findViewById(R.id.backBtn).performClick();
		// The result intent exists but holds no profile extra.
		assertNull(shadowOf(profile).getResultIntent().getSerializableExtra("profile"));
	}

	private static LeaderboardActivity open(MainActivity main) {
		main.showLeaderboardByMessage();
		Host.idle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LeaderboardActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LeaderboardActivity.class, intent).setup().get();
	}

	// Clicks with an id equal to the position and returns the intent of the next activity the
	// board started.
	private static Intent tapRow(LeaderboardActivity board, ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
		return shadowOf(board).getNextStartedActivity();
	}

	// Reads each tab indicator's title text in tab order.
	private static List<String> tabTitles(LeaderboardActivity board) {
		TabWidget tabs = board.findViewById(android.R.id.tabs);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++)
			titles.add(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
		return titles;
	}

	// Collects text only from visible TextViews with at least one character, so INVISIBLE or GONE
	// labels and empty ones are skipped; a hidden ViewGroup's children are still visited.
	static List<String> texts(View view) {
		List<String> found = new ArrayList<String>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0)
			found.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return found;
	}

	// Returns raw Base64 arguments 0 to n-1 without decoding; tests compare them with b64 values.
	private static List<String> args(GameServer.Request request, int n) {
		List<String> args = new ArrayList<String>();
		for (int i = 0; i < n; i++)
			args.add(request.arg(i));
		return args;
	}

	// Encodes the way request arguments are compared, and accepts null, as the first argument of
	// each rank request.
	private static String b64(String s) {
		return Util.NonNullBase64String(s);
	}
}
