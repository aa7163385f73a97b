/*
 * Tests the in-app purchase product list. Products come from the game server's query, are kept
 * only if StoreBillingService's catalogue knows them, and are shown with the store's own price,
 * title and description. launchWithUser makes OnlineGameUser valid through the status check before
 * anything else, openList starts the list as the engine's message would and waits for its adapter,
 * and tapFirstProduct starts a purchase. Tests then feed store answers through
 * StoreBillingService.deliver and read the TrxResultActivity that follows.
 */
package com.seltevel.android.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.seltevel.android.game.host.GameServer;
import com.seltevel.android.game.host.Host;
import com.seltevel.android.game.host.StoreBillingService;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.DataStore;
import com.seltevel.android.game.util.ProductQuery;
import com.seltevel.android.game.util.ResourceHelper;
import com.valroren.android.game.vo.OnlineGameUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleProductListActivityTest {
	/**
	 * Server catalogue of two chip products; launchWithUser adds only chips_18k to the store, so
	 * 38K is dropped.
	 */
	private static final String PRODUCTS = "{\"errorCode\":0,\"prodList\":["
			+ "{\"prodcode\":\"chips_18k\",\"prodtype\":\"C\",\"price\":0.99,\"product_name\":\"18K\",\"product_desp\":\"server text\",\"chips\":18000},"
			+ "{\"prodcode\":\"chips_38k\",\"prodtype\":\"C\",\"price\":1.99,\"product_name\":\"38K\",\"product_desp\":\"server text\",\"chips\":38000}]}";

	/** Launches the app with a user the server knows, holding the chips given, and a store that sells 18K. */
	public static MainActivity launchWithUser(long chips) throws Exception {
		// Reset before launch so that requests from an earlier call are not counted.
		GameServer.reset();
		MainActivity main = Host.launch().get();
		// Status check answer that makes the user valid with the given chip balance.
		GameServer.reply(GameConfig.SERVER_SERVICE_PATH_STATUS_CHECK, "{\"errorCode\":0,\"gameId\":1,\"userPointId\":\"u7\","
				+ "\"userPointIdSig\":\"s7\",\"userPointAmt\":\"" + chips + "\"}");
		ResourceHelper.checkServer();
		// Wait until checkServer's answer is applied: both the balance and validity must match.
		Host.await(() -> OnlineGameUser.getInstance().getPointamt() == chips && OnlineGameUser.getInstance().isValid());
		// Queued now so that the list's later query finds it.
		GameServer.reply(GameConfig.SERVER_SERVICE_PATH_PRODUCT_QUERY, PRODUCTS);
		// The list shows "18,000 Chips", so the screen drops the title's suffix in parentheses.
		StoreBillingService.addProduct("chips_18k", "inapp", "US$0.99", "18,000 Chips (Pontoon 21)", "A stack of chips");
		return main;
	}

	/** Opens the product list from the engine's call, as MainActivity starts it, and waits for the store's answer. */
	static GoogleProductListActivity openList(MainActivity main) throws Exception {
		// Same call MainActivity uses for the engine's request; it only starts the activity, which
		// is built here from the started intent.
		main.showProductsByMessage();
		Host.idle();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(GoogleProductListActivity.class.getName(), started.getComponent().getClassName());
		GoogleProductListActivity list = Robolectric.buildActivity(GoogleProductListActivity.class, started).setup().get();
		// A non-null adapter is taken as the sign that the store has answered and the rows are
		// built.
		Host.await(() -> list.mListView.getExpandableListAdapter() != null);
		return list;
	}

	/** Taps the first product (row 0 is its group's header). */
	static void tapFirstProduct(GoogleProductListActivity list) {
		ExpandableListView listView = list.mListView;
		// Clicks position 1 with id 0, then idles so that the purchase start runs.
		listView.performItemClick(listView.getChildAt(1), 1, 0);
		Host.idle();
	}

	@Test
	public void productListShowsTheStoresPriceTitleAndDescription() throws Exception {
		MainActivity main = launchWithUser(5000);
		GoogleProductListActivity list = openList(main);

		GameServer.Request query = GameServer.requests(GameConfig.SERVER_SERVICE_PATH_PRODUCT_QUERY).get(0);
		// Query arguments are Base64: the user id, then "0".
		assertEquals(OnlineGameUser.getInstance().getUserId(), decode(query.arg(0)));
		assertEquals("0", decode(query.arg(1)));
		// 38K is not in the store's catalogue, so only 18K is offered.
		assertEquals(2, list.mListView.getCount());
		// Row 1 is the 18K child.
		View row = list.mListView.getChildAt(1);
		assertEquals("18,000 Chips", text(row, R.id.productName));
		// The price comes from the store's text, not from the server's 0.99.
		assertEquals("US$0.99", text(row, R.id.productPrice));
		assertEquals("A stack of chips", text(row, R.id.productDesp));
	}

	@Test
	public void productListIsKeptForTheQueryIntervalThenAskedAgain() throws Exception {
		MainActivity main = launchWithUser(5000);
		// Two openings in a row send one query; the second uses the stored list.
		openList(main).finish();
		openList(main).finish();
		assertEquals(1, GameServer.requests(GameConfig.SERVER_SERVICE_PATH_PRODUCT_QUERY).size());

		// The stored list turns as old as the interval (config 53, minutes).
		ProductQuery.ProductList stored = new ProductQuery.ProductList();
		// loadProductInfo fills the list and returns the time it was queried.
		Calendar queried = DataStore.loadProductInfo(stored);
		assertEquals(2, stored.size());
		// Moving the stored time back by exactly PRODUCT_QUERY_INTERVAL minutes makes the list
		// due, so an age equal to the interval already counts as expired.
		queried.add(Calendar.MINUTE, -GameConfig.PRODUCT_QUERY_INTERVAL);
		DataStore.saveProductInfo(queried, stored);
		GoogleProductListActivity list = openList(main);
		// The expired list led to a second query, and the refreshed list still shows 18K.
		assertEquals(2, GameServer.requests(GameConfig.SERVER_SERVICE_PATH_PRODUCT_QUERY).size());
		assertEquals("18,000 Chips", text(list.mListView.getChildAt(1), R.id.productName));
	}

	@Test
	public void noProductLeftShowsTheUnableToGetProductListDialogWhoseOkClosesTheScreen() throws Exception {
		// The product query gets no answer.
		MainActivity main = launchWithUser(5000);
		GameServer.fail(GameConfig.SERVER_SERVICE_PATH_PRODUCT_QUERY);
		assertUnableToGetProductList(openList(main));

		// The store knows none of the server's products.
		main = launchWithUser(5000);
		// With the catalogue empty, every server product is dropped and none is left to show.
		StoreBillingService.clearCatalogue();
		assertUnableToGetProductList(openList(main));
	}

	/**
	 * The dialog alone does not finish the list; only its positive button does, as the two
	 * isFinishing checks show.
	 */
	private static void assertUnableToGetProductList(GoogleProductListActivity list) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.unable_to_get_product_list_title), shadowOf(dialog).getTitle().toString());
		assertFalse(list.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(list.isFinishing());
	}

	@Test
	public void tapStartsTheStorePurchaseAndTheUnpaidAnswerShowsTheCancelledResult() throws Exception {
		MainActivity main = launchWithUser(5000);
		GoogleProductListActivity list = openList(main);
		tapFirstProduct(list);

		// The store's purchase screen is up; the user leaves it unpaid.
		StoreBillingService.deliver(list, StoreBillingService.answer());
		Host.idle();

		// The result screen is started with the tapped product's store title and price.
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(TrxResultActivity.class.getName(), started.getComponent().getClassName());
		TrxResultActivity result = Robolectric.buildActivity(TrxResultActivity.class, started).setup().get();
		assertEquals("18,000 Chips", text(result.getWindow().getDecorView(), R.id.productName));
		assertEquals("Price: US$0.99", text(result.getWindow().getDecorView(), R.id.price));
		assertEquals("Status: cancelled", text(result.getWindow().getDecorView(), R.id.trxStatus));
	}

	@Test
	public void purchaseIsRefusedAtTheChipLimitAndWithoutAValidSignature() throws Exception {
		// A balance at the limit shows the too-many-chips dialog and starts no purchase.
		MainActivity main = launchWithUser(GameConfig.IAP_UPPER_LIMIT);
		GoogleProductListActivity list = openList(main);
		tapFirstProduct(list);
		assertEquals(list.getString(R.string.trx_too_many_chips_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// No purchase started: the activity sent no IntentSender request.
		assertNull(shadowOf(list).getLastIntentSenderRequest());

		// A paid answer (carrying the user id as payload) whose signature Security cannot verify
		// ends as a failed transaction, and the server is never asked to credit it.
		main = launchWithUser(5000);
		list = openList(main);
		tapFirstProduct(list);
		Intent paid = StoreBillingService.paidAnswer("bm90IHRoZSBzdG9yZSdzIHNpZ25hdHVyZQ==");
		// The purchase data carries the product id and the user id as developerPayload.
		JSONObject order = new JSONObject(paid.getStringExtra("INAPP_PURCHASE_DATA"));
		assertEquals("chips_18k", order.getString("productId"));
		assertEquals(OnlineGameUser.getInstance().getUserId(), order.getString("developerPayload"));
		StoreBillingService.deliver(list, paid);
		Host.idle();
		TrxResultActivity result = Robolectric.buildActivity(TrxResultActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("Status: failed", text(result.getWindow().getDecorView(), R.id.trxStatus));
		assertTrue(GameServer.requests(GameConfig.SERVER_SERVICE_PATH_GOOGLE_PLAY_VERIFY).isEmpty());
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Decodes a request argument with android.util.Base64 and the platform's default charset.
	 */
	static String decode(String base64) {
		return new String(android.util.Base64.decode(base64, android.util.Base64.DEFAULT));
	}
}
