/*
 * Checks that a purchase the store reports as owned, but whose signature is not valid, is never
 * sent to the server for verification, neither at app start nor after a Twitter login. The
 * purchase is made in one process and the app is then restarted through Host.newProcess. owned()
 * confirms that the store still lists the purchase at both points. So the empty verify record
 * shows the app refused the purchase, rather than never having seen it.
 */
package com.valroren.android.util;

import android.app.Activity;
import android.content.Intent;

import com.seltevel.android.billing.googleplay.Inventory;
import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.LaunchActivity;
import com.seltevel.android.game.MainActivity;
import com.seltevel.android.game.host.GameServer;
import com.seltevel.android.game.host.Host;
import com.seltevel.android.game.host.StoreBillingService;
import com.seltevel.android.sso.AuthorizerType;
import com.valroren.android.game.vo.OnlineGameUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.seltevel.android.game.GoogleProductListActivityTest.launchWithUser;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GooglePaymentHelperTest {

	/** What the store holds for the app now, asked once the helper's own queries are done. */
	private static Inventory owned() throws InterruptedException {
		Inventory[] found = new Inventory[1];
		// The query is sent again on each poll for as long as no inventory has come back; the
		// one-element array lets the callback lambda hand its result out.
		Host.await(() -> {
			if (found[0] == null)
				GooglePaymentHelper.getInstance().queryInventoryAsync(null, (result, inventory) -> found[0] = inventory);
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void ownedPurchaseWithoutAValidSignatureIsRefusedAtStartAndAfterLogin() throws Exception {
		MainActivity main = launchWithUser(5000);
		// The server would credit whatever it is asked to.
		GameServer.reply(GameConfig.SERVER_SERVICE_PATH_GOOGLE_PLAY_VERIFY, "{\"result\":1}");
		// A purchase the store answered paid while the app was gone, signed with no store's key.
		GooglePaymentHelper.getInstance().launchPurchaseFlow(main, "chips_18k", 1888, (result, info) -> {},
				OnlineGameUser.getInstance().getUserId());
		StoreBillingService.paidAnswer("bm90IHRoZSBzdG9yZSdzIHNpZ25hdHVyZQ==");

		Host.newProcess();
		// Built directly after newProcess, so main now refers to the restarted app's
		// LaunchActivity, which the assignment shows is a MainActivity.
		main = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		assertNotNull(owned().getPurchase("chips_18k"));

		main.loginTwitter();
		Host.idle();
		// The login reply gives user point id t7 in game 1, which the wait below expects as the
		// start of the user id, 1=t7=.
		GameServer.reply(GameConfig.ONLINE_GAME_SERVICE_PATH_LOGIN_ACCOUNT, "{\"errorCode\":0,\"gameId\":1,\"userPointId\":\"t7\","
				+ "\"userPointIdSig\":\"s7\",\"userPointAmt\":\"5000\"}");
		// Hands RESULT_OK back to the activity the login started, with the Twitter vendor code and
		// the id tw7 as extras.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
				.putExtra("authUserVendor", AuthorizerType.AUTHORIZER_TYPE_TWITTER.getVendorCode()).putExtra("authUserId", "tw7"));
		Host.await(() -> OnlineGameUser.getInstance().getUserId().startsWith("1=t7="));
		assertNotNull(owned().getPurchase("chips_18k"));
		// Not one verify request was made, so the reply of result 1 set above was never asked for.
		assertTrue(GameServer.requests(GameConfig.SERVER_SERVICE_PATH_GOOGLE_PLAY_VERIFY).isEmpty());
	}
}
