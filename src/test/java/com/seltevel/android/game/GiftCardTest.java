/*
 * Drives the gift card flow under Robolectric against GameServer, whose answers each test sets per
 * service path, and reads what the screens show. Every test starts in launch, which resets the
 * server, launches the host, gives OnlineGameUser a game id, point id, signature and 1000 chips,
 * and queues a one-card query answer with its image. openCard follows the engine's calls to the
 * card list and a simulated finger tap into GiftCardActivity. fill drives the fill dialog, and
 * args decodes the Base64 arguments a request carried so tests can compare what was sent.
 */
package com.seltevel.android.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevel.android.game.host.GameServer;
import com.seltevel.android.game.host.Host;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;
import com.valroren.android.game.vo.OnlineGameUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gift cards: the card list, one card's screen, filling a card and the card's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftCardTest {
	/**
	 * Host activity the card list is started from; set again before each test.
	 */
	private MainActivity main;
	/**
	 * Service paths for saving a card's value and polling its trade, read from GameConfig in
	 * launch only after Host.launch has run.
	 */
	private String savePath;
	private String checkPath;

	@Before
	public void launch() throws Exception {
		// Clears the answers and recorded requests of the previous test before the host starts.
		GameServer.reset();
		main = Host.launch().get();
		savePath = GameConfig.SERVER_SERVICE_PATH_GIFT_CARD_SAVE_VALUE;
		checkPath = GameConfig.SERVER_SERVICE_PATH_GIFT_CARD_CHECK_TRX;
		// User fields the card screens use; the balance of 1000 is what shows as "Current balance:
		// 1,000 chips".
		OnlineGameUser user = OnlineGameUser.getInstance();
		user.setGameId("7");
		user.setUserPointId("P1");
		user.setUserPointIdSignature("S1");
		user.adjustPointAmt("1000");
		GameServer.fail(GameConfig.ONLINE_GAME_SERVICE_PATH_REFRESH);
		// A 3 by 2 PNG at the path that the card's cturl points to, so the image test can check
		// its width of 3.
		GameServer.replyBytes("img/gc1.png", png(3, 2));
		// One card, GC1, with a name, description, home and event pages and a single rate row;
		// openCard and the button test rely on these fields.
		GameServer.reply(GameConfig.SERVER_SERVICE_PATH_GIFT_CARD_QUERY, "{\"errorCode\":0,\"cardList\":[{\"vcode\":\"GC1\","
				+ "\"cname\":\"Star Card\",\"cdesp\":\"Chips for stars\",\"chome\":\"http://127.0.0.1/gc1/home\","
				+ "\"cturl\":\"" + GameServer.root() + "/img/gc1.png\",\"etitle\":\"Double chips\","
				+ "\"eurl\":\"http://127.0.0.1/gc1/event\",\"rates\":[{\"rate\":\"100 = 10,000 chips\",\"note\":\"plus 10%\"}]}]}");
	}

	@Test
	public void theListOpensTheTappedCard() throws Exception {
		GiftCardActivity card = openCard();

		assertEquals("Star Card", text(card, R.id.productName));
		assertEquals("Chips for stars", text(card, R.id.productDesp));
		assertEquals("Current balance: 1,000 chips", text(card, R.id.currentBalance));
		ImageView image = card.findViewById(R.id.productImage);
		// The image arrives asynchronously, so wait until the view holds a BitmapDrawable before
		// reading it.
		Host.await(() -> image.getDrawable() instanceof BitmapDrawable);
		// A width of 3 shows that the bitmap is the one served at img/gc1.png.
		assertEquals(3, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void fillingACardPollsUntilTheTradeIsDone() throws Exception {
		GiftCardActivity card = openCard();
		// The save succeeds with trade id T9 and para P9, which every later poll must send back.
		GameServer.reply(savePath, "{\"errorCode\":0,\"resultCode\":0,\"trxid\":\"T9\",\"para\":\"P9\"}");
		// The first check answer, resultCode 1, keeps the screen polling.
		GameServer.reply(checkPath, "{\"errorCode\":0,\"resultCode\":1}");
		// With both fields filled, OK closes the dialog.
		AlertDialog dialog = fill(card, "C123", "PW");
		assertFalse(dialog.isShowing());
		Host.await(() -> GameServer.requests(checkPath).size() == 1); // its answer is "not yet"; the next poll comes 2 s after it
		// This answer replaces the pending one and carries the numbers that the result rows
		// format.
		GameServer.reply(checkPath, "{\"errorCode\":0,\"resultCode\":0,\"cardCode\":\"C123\",\"price_twd\":150,\"amt_before\":1000,"
				+ "\"amt_buy\":15000,\"amt_bonus\":1500,\"amt_after\":17500,\"bonusMsg\":\"Launch week\"}");
		Host.await(() -> card.findViewById(R.id.trxStatus).getVisibility() == View.VISIBLE);

		String userId = OnlineGameUser.getInstance().getUserId();
		// Save arguments in order: user id, vendor code, card number, password and a trailing "0".
		assertEquals(List.of(userId, "GC1", "C123", "PW", "0"), args(GameServer.requests(savePath).get(0)));
		List<GameServer.Request> checks = GameServer.requests(checkPath);
		// Only the later polls are pinned: T9 and P9 echo the save's answer, and the last argument
		// goes 0, then 1.
		assertEquals(List.of(userId, "GC1", "T9", "P9", "0"), args(checks.get(1)));
		assertEquals(List.of(userId, "GC1", "T9", "P9", "1"), args(checks.get(2)));
		assertEquals("Card number: C123", text(card, R.id.cardCode));
		assertEquals("Card value: 150", text(card, R.id.price));
		assertEquals("Chips bought: 15,000", text(card, R.id.buyAmount));
		// The bonus row joins bonusMsg with amt_bonus; amt_after 17500 equals 1000 + 15000 + 1500.
		assertEquals("Launch week: 1,500 bonus chips", text(card, R.id.bonusAmount));
		assertEquals("Current balance: 1,000 chips", text(card, R.id.currentBalance));
		assertEquals("New balance: 17,500 chips", text(card, R.id.newBalance));
		assertEquals("Status: completed", text(card, R.id.trxStatus));
	}

	@Test
	public void fillCardNeedsIdAndPasswordAndShowsRefusals() throws Exception {
		GiftCardActivity card = openCard();
		// An empty card number is refused with a toast before any request is sent.
		fill(card, "", "");
		assertEquals("Please enter the card number.", ShadowToast.getTextOfLatestToast());
		// A password of only a space counts as missing, and the dialog stays open for another try.
		AlertDialog dialog = fill(card, "C123", " ");
		assertEquals("Please enter the card password.", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertTrue(GameServer.requests(savePath).isEmpty());

		// Each non-zero resultCode has its own message: 1 for a wrong number or password, 2 for a
		// used card, 9 for a server error.
		String[] answers = {"1", "2", "9"};
		int[] messages = {R.string.giftCardIdPwdError, R.string.giftCardUsed, R.string.giftCardServerError};
		for (int i = 0; i < answers.length; i++) {
			GameServer.reply(savePath, "{\"errorCode\":0,\"resultCode\":" + answers[i] + "}");
			fill(card, "C123", "PW");
			String message = card.getString(messages[i]);
			// The message dialog appears only after the save answer arrives, so wait for it rather
			// than checking at once.
			Host.await(() -> message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		}
		// A refused save never starts polling.
		assertTrue(GameServer.requests(checkPath).isEmpty());
	}

	@Test
	public void cardButtonsShowRatesHomeAndEventPages() throws Exception {
		GiftCardActivity card = openCard();

		// The rates button puts an ExpandableListView as the first child of the card's content
		// view.
		card.findViewById(R.id.cardRateBtn).performClick();
		ExpandableListView rates = (ExpandableListView) ((ViewGroup) card.findViewById(android.R.id.content)).getChildAt(0);
		Host.idle();
		// Row 0 is the group header with the card name; row 1 joins the rate and its note with a
		// newline.
		assertEquals("Star Card", ((TextView) rates.getChildAt(0)).getText().toString());
		assertEquals("100 = 10,000 chips\nplus 10%", ((TextView) rates.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
		card.onBackPressed();

		// The help button opens the card's chome page with ACTION_VIEW.
		card.findViewById(R.id.cardHelpBtn).performClick();
		Intent home = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, home.getAction());
		assertEquals("http://127.0.0.1/gc1/home", home.getDataString());

		// The event button is labelled with the card's etitle.
		assertEquals("Double chips", text(card, R.id.cardEventBtn));
		card.findViewById(R.id.cardEventBtn).performClick();
		Intent event = shadowOf(card).getNextStartedActivity();
		// The event intent starts WebViewActivity, which titles itself with the app name and loads
		// the card's eurl.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, event).setup().get();
		assertEquals("Pontoon 21: Card Event", page.getTitle().toString());
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1/gc1/event", shadowOf(web).getLastLoadedUrl());
	}

	/** The engine asks whether cards are there, then for the list, and the user taps the card. */
	private GiftCardActivity openCard() throws Exception {
		// The first call starts the availability check; the await calls it again until it reports
		// true once the query has answered.
		ResourceHelper.isGiftCardAvail();
		Host.await(ResourceHelper::isGiftCardAvail);
		// The engine's show call then starts GiftCardListActivity from main.
		ResourceHelper.showGiftCard();
		Host.idle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(GiftCardListActivity.class.getName(), intent.getComponent().getClassName());
		GiftCardListActivity list = Robolectric.buildActivity(GiftCardListActivity.class, intent).setup().get();
		Host.idle();
		ExpandableListView view = list.mListView;
		// Child 1 is the card row, under its group header at child 0.
		View row = view.getChildAt(1);
		assertEquals("Star Card\nChips for stars", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		// A finger's tap: the list opens the card only when it reports the row enabled.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Advance the main looper by the pressed-state duration so that the tap's delayed click
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));

		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		// The card screen is started for a result with request code 891.
		assertEquals(891, started.requestCode);
		intent = started.intent;
		assertEquals(GiftCardActivity.class.getName(), intent.getComponent().getClassName());
		// The card is chosen by its vendor code extra, GC1 from the query answer.
		assertEquals("GC1", intent.getStringExtra(GiftCardActivity.KEY_CARD_VENDOR_CODE));
		return Robolectric.buildActivity(GiftCardActivity.class, intent).setup().get();
	}

	/**
	 * Taps the fill button, types both fields into the newest dialog, presses OK and runs
	 * Host.idle. The dialog is returned whether or not it closed, so callers can check either
	 * outcome.
	 */
	private static AlertDialog fill(GiftCardActivity card, String id, String pwd) {
		card.findViewById(R.id.fillCardBtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.cardIdEditText)).setText(id);
		((EditText) dialog.findViewById(R.id.cardPwdEditText)).setText(pwd);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		return dialog;
	}

	private static String text(GiftCardActivity card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	/**
	 * Request parameter n gives the argument count, and each argument is Base64 of UTF-8 text
	 * decoded back here; with n of 5, five strings come back.
	 */
	private static List<String> args(GameServer.Request request) {
		return IntStream.range(0, Integer.parseInt(request.params.get("n")))
				.mapToObj(i -> new String(Base64.getDecoder().decode(request.arg(i)), StandardCharsets.UTF_8)).toList();
	}

	/**
	 * Encodes a width by height RGB image as PNG bytes for GameServer to serve.
	 */
	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
