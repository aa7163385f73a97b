/*
 * Checks the transaction result screen that the product list opens after a purchase. showResult
 * stores a selected product, asks ResourceHelper to start the screen for a given state and order
 * id, and builds the started TrxResultActivity. It then waits until the status leaves
 * "processing", which marks the server's query reply as handled. Each test arms the fake game
 * server's trx-query answer beforehand and compares the screen's text rows. launchWithUser, decode
 * and text come from GoogleProductListActivityTest.
 */
package com.seltevel.android.game;

import android.content.Intent;
import android.view.View;

import com.seltevel.android.game.host.GameServer;
import com.seltevel.android.game.host.Host;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ProductQuery;
import com.seltevel.android.game.util.ResourceHelper;
import com.valroren.android.game.vo.OnlineGameUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.seltevel.android.game.GoogleProductListActivityTest.decode;
import static com.seltevel.android.game.GoogleProductListActivityTest.launchWithUser;
import static com.seltevel.android.game.GoogleProductListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrxResultActivityTest {
	/**
	 * The server's answer for a completed buy: 18,000 chips take the balance from 5,000 to 23,000,
	 * which the balance rows are checked against.
	 */
	private static final String TRX = "{\"prodcode\":\"chips_18k\",\"prodtype\":\"C\",\"price\":0.99,\"product_name\":\"18,000 Chips\","
			+ "\"product_desp\":\"Bought\",\"amt_buy\":18000,\"amt_before\":5000,\"amt_after\":23000}";

	/** The result screen as the product list opens it, for the product the user tapped. */
	private static View showResult(MainActivity main, int state, String orderId) throws Exception {
		// The tapped product is what the screen falls back on when the server gives no answer; its
		// description differs from TRX's, so a check can tell which source was shown.
		ProductQuery.ProductInfo tapped = new ProductQuery.ProductInfo();
		tapped.prodcode = "chips_18k";
		tapped.prodtype = "C";
		tapped.product_name = "18,000 Chips";
		tapped.product_desp = "A stack of chips";
		tapped.chips = 18000;
		tapped.priceStr = "US$0.99";
		ResourceHelper.setSelectedProduct(tapped);
		// The trailing 2 is sent as the query's third argument, as the first test checks.
		ResourceHelper.showTransactionResult(main, state, orderId, 2);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(TrxResultActivity.class.getName(), started.getComponent().getClassName());
		View screen = Robolectric.buildActivity(TrxResultActivity.class, started).setup().get().getWindow().getDecorView();
		// The status starts as "processing" and changes once the query has been answered or has
		// failed.
		Host.await(() -> !text(screen, R.id.trxStatus).equals("Status: processing"));
		return screen;
	}

	@Test
	public void completedOrderShowsTheTransaction() throws Exception {
		MainActivity main = launchWithUser(5000);
		GameServer.reply(GameConfig.SERVER_SERVICE_PATH_TRX_QUERY, TRX);
		View screen = showResult(main, 0, "GPA.0000-1");

		GameServer.Request query = GameServer.requests(GameConfig.SERVER_SERVICE_PATH_TRX_QUERY).get(0);
		assertEquals(OnlineGameUser.getInstance().getUserId(), decode(query.arg(0)));
		assertEquals("GPA.0000-1", decode(query.arg(1)));
		assertEquals("2", decode(query.arg(2)));
		assertEquals("18,000 Chips", text(screen, R.id.productName));
		assertEquals("Bought", text(screen, R.id.productDesp));
		assertEquals("Price: US$0.99", text(screen, R.id.price));
		// The current balance of 5,000 comes from launchWithUser and matches amt_before; the new
		// balance comes from amt_after.
		assertEquals("Current balance: 5,000 chips", text(screen, R.id.currentBalance));
		assertEquals("New balance: 23,000 chips", text(screen, R.id.newBalance));
		assertEquals("Status: completed", text(screen, R.id.trxStatus));
	}

	@Test
	public void refundCancelAndUnansweredInquiry() throws Exception {
		MainActivity main = launchWithUser(5000);
		GameServer.reply(GameConfig.SERVER_SERVICE_PATH_TRX_QUERY, TRX);
		// The same server answer with state 2 shows "refunded".
		assertEquals("Status: refunded", text(showResult(main, 2, "GPA.0000-1"), R.id.trxStatus));

		// A cancelled order the server holds no amounts for shows the current balance on both rows.
		GameServer.reply(GameConfig.SERVER_SERVICE_PATH_TRX_QUERY, "{\"product_name\":\"18,000 Chips\"}");
		View screen = showResult(main, 1, "GPA.0000-2");
		assertEquals("Current balance: 5,000 chips", text(screen, R.id.currentBalance));
		assertEquals("New balance: 5,000 chips", text(screen, R.id.newBalance));
		assertEquals("Status: cancelled", text(screen, R.id.trxStatus));

		// Without an answer the screen keeps the tapped product and shows the order failed.
		GameServer.fail(GameConfig.SERVER_SERVICE_PATH_TRX_QUERY);
		// The new balance shown is 23,000: the 5,000 balance plus the tapped product's 18,000
		// chips, because the server returned no amounts.
		screen = showResult(main, 0, "GPA.0000-3");
		assertEquals("A stack of chips", text(screen, R.id.productDesp));
		assertEquals("New balance: 23,000 chips", text(screen, R.id.newBalance));
		assertEquals("Status: failed", text(screen, R.id.trxStatus));
		// Every showResult sends one query, the unanswered one too, so three are recorded.
		assertEquals(3, GameServer.requests(GameConfig.SERVER_SERVICE_PATH_TRX_QUERY).size());
	}
}
