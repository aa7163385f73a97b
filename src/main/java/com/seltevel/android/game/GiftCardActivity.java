/*
 * Lets the player redeem a gift card for one vendor and then shows the resulting receipt. The
 * vendor code comes from the saved state or the launching intent, and it selects a
 * GiftCardHelper.GiftCardInfo that fills the product view. The fill button opens an ID and
 * password dialog whose input goes to GameAccountUtil.getGiftCardStoreValue along with a
 * GiftCardListener. Once a submission is accepted, a background thread polls for the final result
 * every two seconds until it finishes or times out, and the result is copied into the m-prefixed
 * fields and redrawn on the UI thread. Those fields are saved and restored across recreation, and
 * polling stops in onStop.
 */
package com.seltevel.android.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.AsyncDownloadImageTask;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.util.Util;
import com.valroren.android.game.vo.OnlineGameUser;
import com.valroren.android.util.GameAccountUtil;
import com.valroren.android.util.GiftCardHelper;

import java.io.InputStream;
import java.text.NumberFormat;

public class GiftCardActivity extends GameBaseActivity {
	/**
	 * Public so the list screen can pass the chosen vendor code as an intent extra; the same key
	 * is reused in the saved state.
	 */
	public static final String KEY_CARD_VENDOR_CODE = "cardVendorCode";
	
	private static final String KEY_TRX_RESULT = "trxResult";
	private static final String KEY_CARD_CODE = "cardCode";
	private static final String KEY_PRICE = "price";
	private static final String KEY_PRICE_STR = "priceStr";
	private static final String KEY_AMOUNT_BUY = "buyAmt";
	private static final String KEY_AMOUNT_BONUS = "bonusAmt";
	private static final String KEY_AMOUNT_BEFORE = "beforeAmt";
	private static final String KEY_AMOUNT_AFTER = "afterAmt";
	private static final String KEY_BONUS_MSG = "bonusMsg";

	/**
	 * onCreateDialog builds the same dialog for all four ids; they differ only in which failure
	 * path passes them to showMessage.
	 */
	private static final int DIALOG_ID_SHOW_MESSAGE_1 = 101;
	private static final int DIALOG_ID_SHOW_MESSAGE_2 = 102;
	private static final int DIALOG_ID_SHOW_MESSAGE_3 = 103;
	private static final int DIALOG_ID_SHOW_MESSAGE_4 = 104;
	
	private LayoutInflater inflater;
	private View mainView;
	private ScrollView scrollView;
	private ImageView productImageView;
	private Button cardRateBtn;
	private Button cardEventBtn;
	private TextView prodNameTextView;
	private TextView prodDespTextView;
	
	private TextView cardCodeView;
	private TextView priceTextView;
	private TextView buyAmountTextView;
	private TextView bonusAmountTextView;
	private TextView currentBalanceTextView;
	private TextView newBalanceTextView;
	private TextView statusTextView;

	private View cardInfoEditView;
	private EditText cardIdEditText;
	private EditText cardPwdEditText;
	private AlertDialog alertDialog;

	private ExpandableListView mListView;
	private GiftCardRateListAdapter adapter;
	
	/**
	 * Holds -1 when no trade has completed and 0 for success, which makes showText draw the
	 * receipt; any other value shows the product view.
	 */
	private int mTrxResult;
	private String mCardCode = null;
	private float mPrice = 0;
	private String mPriceStr = null;
	private long mAmtBuy = 0;
	private long mAmtBonus = 0;
	private long mAmtBefore = 0;
	private long mAmtAfter = 0;
	private String mBonusMsg = null;
	/**
	 * Set once the cached product image decodes, so later showText calls skip reading the cache
	 * file.
	 */
	private boolean imageLoaded = false;
	/**
	 * True while the rate list replaces mainView as the content, which tells onBackPressed to swap
	 * back instead of leaving.
	 */
	private boolean isRateShown = false;

    private static final int TRADING_TIME_OUT_SECONDS = 30;
    private static final int CHECK_RESULT_PEROID_SECONDS = 2;
    /**
     * Number of polls before giving up: 30 / 2.0 = 15, and with a two-second sleep between polls
     * the wait is about 30 seconds.
     */
    private final int TRADING_PERIOD_COUNT = (int)(TRADING_TIME_OUT_SECONDS / (float)CHECK_RESULT_PEROID_SECONDS);
	private ProgressDialog dialog;
	private GiftCardListener giftCardListener;
	private Thread checkResultThread = null;

	/**
	 * Carries the text from showMessage to onCreateDialog, because showDialog takes only an id.
	 */
	private String currentMsg;
	
	private GiftCardHelper.GiftCardInfo cardInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			// The inflater and mainView are kept in fields so that showCardRate and onBackPressed
			// can put the same mainView back with its contents intact.
			if (inflater==null) {
				inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			if (mainView==null) {
				mainView = inflater.inflate(R.layout.giftcardtrx, null);
			}
			setContentView(mainView);
			setTitle(String.format("%s: %s", getString(R.string.app_name), getString(R.string.Gift_Card)));
			
			scrollView = (ScrollView)findViewById(R.id.scrollView);
			productImageView = (ImageView)findViewById(R.id.productImage);
			prodNameTextView = (TextView)findViewById(R.id.productName);
			prodDespTextView = (TextView)findViewById(R.id.productDesp);
			
			cardCodeView = (TextView)findViewById(R.id.cardCode);
			priceTextView = (TextView)findViewById(R.id.price);
			buyAmountTextView = (TextView)findViewById(R.id.buyAmount);
			bonusAmountTextView = (TextView)findViewById(R.id.bonusAmount);
			currentBalanceTextView = (TextView)findViewById(R.id.currentBalance);
			newBalanceTextView = (TextView)findViewById(R.id.newBalance);
			statusTextView = (TextView)findViewById(R.id.trxStatus);
			
			((Button)findViewById(R.id.fillCardBtn)).setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					doFillCard();
				}
			});
			((Button)findViewById(R.id.cardHelpBtn)).setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					doCardHelp();
				}
			});
			cardRateBtn = (Button)findViewById(R.id.cardRateBtn);
			cardRateBtn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCardRate();
				}
			});
			cardEventBtn = (Button)findViewById(R.id.cardEventBtn);
			cardEventBtn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCardEventHelp();
				}
			});

			// Must run after all views are bound, because it ends in showText, which writes into
			// them.
			restoreState(savedInstanceState);			
		}
		catch(Exception ex) {
			Util.loge(ex);
		}
	}
	
	/**
	 * Saved values take priority: the vendor code is read from the intent only when the bundle has
	 * none, and with no bundle mTrxResult is -1, so the product view is shown.
	 * onRestoreInstanceState also calls this, so showText can run twice during recreation.
	 */
	private void restoreState(Bundle savedInstanceState) {
		String cardVendorCode = null;
		if (savedInstanceState!=null) {
			cardVendorCode = savedInstanceState.getString(KEY_CARD_VENDOR_CODE);
			mTrxResult = savedInstanceState.getInt(KEY_TRX_RESULT);
			mCardCode = savedInstanceState.getString(KEY_CARD_CODE);

			mPrice = savedInstanceState.getFloat(KEY_PRICE);
			mPriceStr = savedInstanceState.getString(KEY_PRICE_STR);
			mAmtBuy = savedInstanceState.getLong(KEY_AMOUNT_BUY);
			mAmtBonus = savedInstanceState.getLong(KEY_AMOUNT_BONUS);
			mAmtBefore = savedInstanceState.getLong(KEY_AMOUNT_BEFORE);
			mAmtAfter = savedInstanceState.getLong(KEY_AMOUNT_AFTER);
			mBonusMsg = savedInstanceState.getString(KEY_BONUS_MSG);
		}
		else {
			mTrxResult = -1;
		}
		if (TextUtils.isEmpty(cardVendorCode)) {
			cardVendorCode = getIntent().getExtras().getString(KEY_CARD_VENDOR_CODE);
		}
		
		cardInfo = GiftCardHelper.getGiftCard(cardVendorCode);
		showText(mTrxResult);
	}
	/**
	 * Stores the vendor code and the last result fields so that a recreated activity redraws the
	 * same receipt.
	 */
	private void saveState(Bundle outState) {
		try {
			outState.putString(KEY_CARD_VENDOR_CODE, cardInfo.vcode);
			outState.putInt(KEY_TRX_RESULT, mTrxResult);
			outState.putString(KEY_CARD_CODE, mCardCode);
			
			outState.putFloat(KEY_PRICE, mPrice);
			outState.putString(KEY_PRICE_STR, mPriceStr);
			outState.putLong(KEY_AMOUNT_BUY, mAmtBuy);
			outState.putLong(KEY_AMOUNT_BONUS, mAmtBonus);
			outState.putLong(KEY_AMOUNT_BEFORE, mAmtBefore);
			outState.putLong(KEY_AMOUNT_AFTER, mAmtAfter);
			outState.putString(KEY_BONUS_MSG, mBonusMsg);
		}
		catch(Exception ex) {
			Util.loge(ex);
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreState(savedInstanceState);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveState(outState);
	}
	
	/**
	 * Draws the success receipt when trxState is 0 and the product view for any other value, after
	 * loading the product image if it is not loaded yet.
	 */
	private void showText(int trxState) {
		try {
			// The cached file is decoded first so an image appears at once. The download task for
			// cturl is started every time this block runs, even when the cache just decoded, and
			// it is given the same filename.
			if ((productImageView!=null)&&!imageLoaded) {
				String filename = cardInfo.getImageCacheFilename2();
				try (InputStream in = openFileInput(filename)) {
					productImageView.setImageBitmap(BitmapFactory.decodeStream(in));
					imageLoaded = true;
				}
				catch(Exception ex) {
					Util.loge(ex);
				}
				AsyncDownloadImageTask task = new AsyncDownloadImageTask(this, productImageView, filename);
				task.execute(new String[]{cardInfo.cturl});
			}

			switch(trxState) {
			case 0:
				cardCodeView.setText(getString(R.string.giftCardCode, mCardCode));
				cardCodeView.setVisibility(View.VISIBLE);
				priceTextView.setText(getString(R.string.giftCardPrice, mPriceStr));
				priceTextView.setVisibility(View.VISIBLE);
				buyAmountTextView.setText(getString(R.string.giftCardBuyAmount, ResourceHelper.getNumberString(mAmtBuy, false)));
				buyAmountTextView.setVisibility(View.VISIBLE);
				// The bonus line appears only for a positive bonus, with mBonusMsg as its label.
				if (mAmtBonus>0) {
					bonusAmountTextView.setText(getString(R.string.giftCardBonusAmount, mBonusMsg, ResourceHelper.getNumberString(mAmtBonus, false)));
					bonusAmountTextView.setVisibility(View.VISIBLE);
				}
				else {
					bonusAmountTextView.setVisibility(View.GONE);
				}
				currentBalanceTextView.setText(getString(R.string.currentBalanceChips, ResourceHelper.getNumberString(mAmtBefore, false)));
				newBalanceTextView.setText(getString(R.string.newBalanceChips, ResourceHelper.getNumberString(mAmtAfter, false)));
				currentBalanceTextView.setVisibility(View.VISIBLE);
				newBalanceTextView.setVisibility(View.VISIBLE);

				statusTextView.setText(R.string.trx_status_success);
				statusTextView.setVisibility(View.VISIBLE);
				// Posted so the scroll runs after layout has placed cardCodeView. It scrolls to
				// half the view's height above its top, so a top of 800 and a height of 40 give
				// 780.
				scrollView.post(new Runnable() {
		            @Override
		            public void run() {
		            	scrollView.smoothScrollTo(0, cardCodeView.getTop()-(int)(cardCodeView.getHeight()*0.5));
		            }
		        });
				break;
				
			default:
				prodNameTextView.setText(cardInfo.cname);
				prodDespTextView.setText(cardInfo.cdesp);
				
				// The product view shows the live balance from OnlineGameUser rather than the
				// saved mAmtBefore, and it hides every receipt line.
				OnlineGameUser gameUser = OnlineGameUser.getInstance();
				currentBalanceTextView.setText(getString(R.string.currentBalanceChips, ResourceHelper.getNumberString(gameUser.getPointamt(), false)));
							
				cardCodeView.setVisibility(View.GONE);
				priceTextView.setVisibility(View.GONE);
				buyAmountTextView.setVisibility(View.GONE);
				bonusAmountTextView.setVisibility(View.GONE);
				newBalanceTextView.setVisibility(View.GONE);
				statusTextView.setVisibility(View.GONE);

				// The event button appears only when an event URL is set, and its label is
				// replaced only when a title is set.
				cardEventBtn.setVisibility(TextUtils.isEmpty(cardInfo.eurl)?View.GONE:View.VISIBLE);
				if (!TextUtils.isEmpty(cardInfo.etitle)) {
					cardEventBtn.setText(cardInfo.etitle);
				}

				// The rate button is shown only when the card has at least one rate.
				cardRateBtn.setVisibility((cardInfo.rates!=null&&cardInfo.rates.size()>0)?View.VISIBLE:View.GONE);
				break;
			}
		}
		catch(Exception ex) {
			Util.loge(ex);
		}
	}
	
	/**
	 * The input view and the dialog are built once and then reused, so typed text stays between
	 * openings.
	 */
	private void doFillCard() {
		if (inflater==null) {
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if (cardInfoEditView==null) {
			cardInfoEditView = inflater.inflate(R.layout.enter_giftcard_code, null);
			cardIdEditText = (EditText)cardInfoEditView.findViewById(R.id.cardIdEditText);
			cardPwdEditText = (EditText)cardInfoEditView.findViewById(R.id.cardPwdEditText);
		}
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(GiftCardActivity.this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(String.format("%s: %s", getString(R.string.app_name), getString(R.string.Gift_Card)))
			.setView(cardInfoEditView)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
		}
		alertDialog.show();
		// The OK listener is replaced after show(), because getButton returns the button only once
		// the dialog is shown. This keeps the dialog open until fillCard accepts both fields.
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fillCard()) {
					alertDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Opens the vendor's home URL in an external viewer when one is set; a missing handler is only
	 * logged.
	 */
	private void doCardHelp() {
		if (cardInfo!=null) {
			if (!TextUtils.isEmpty(cardInfo.chome)) {
				try {
			    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cardInfo.chome));
		            startActivity(intent);
				}
				catch(Exception ex) {
					Util.loge(ex);
				}
			}
		}
	}
	
	/**
	 * Builds the rate list once with every group expanded and swaps it in as the whole content
	 * view; onBackPressed swaps mainView back.
	 */
	private void showCardRate() {
		if (mListView == null) {
			mListView = new ExpandableListView(this);
	        mListView.setGroupIndicator(null);
	        mListView.setChildIndicator(null);
	        adapter = new GiftCardRateListAdapter(cardInfo.vcode, this, mListView);
	        mListView.setAdapter(adapter);
	        for (int i=0;i<adapter.getGroupCount();i++) {
	        	mListView.expandGroup(i);
	        }
		}
        try {
        	setContentView(mListView);
        	isRateShown = true;
        }
        catch(Exception ex) {
        	Util.loge(ex);
        }
	}
	@Override
	public void onBackPressed() {
		if (isRateShown) {
			try {
	        	setContentView(mainView);
	        	isRateShown = false;
			}
			catch(Exception ex) {
				Util.loge(ex);
			}
		}
		else {
			super.onBackPressed();
		}
	}
	/**
	 * Opens the event URL in WebViewActivity and passes a subtitle string resource id as an extra.
	 */
	private void showCardEventHelp() {
		try {
			Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
			intent.setData(Uri.parse(cardInfo.eurl));
			intent.putExtra("subTitle", R.string.Card_Event_Help);
			startActivity(intent);
		}
		catch(Exception ex) {
			Util.loge(ex);
		}
	}
	
	/**
	 * Both fields must pass the required check, and the && stops at the first field that fails.
	 * The trimmed values are then submitted, and true lets the dialog close even though the result
	 * arrives later.
	 */
	private boolean fillCard() {
		boolean checked = ResourceHelper.isValidForRequired(cardIdEditText, R.string.giftCardCodeIsRequired)
				&& ResourceHelper.isValidForRequired(cardPwdEditText, R.string.giftCardPwdIsRequired);
		if (checked) {
			getRefillCardResult(cardInfo.vcode, 
					ResourceHelper.getEditTextTrimString(cardIdEditText), 
					ResourceHelper.getEditTextTrimString(cardPwdEditText));
			return true;
		}
		return false;
	}
	
	/**
	 * Switches to the UI thread before touching views and fields, then closes the progress dialog,
	 * copies the result into the saved fields and redraws.
	 */
	private void showCheckResult(final int result, final String cardCode, final float price, final String priceStr, final long storedAmt, final long bonusAmt, final long beforeAmt, final long afterAmt, final String bonusMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ResourceHelper.hideProgressDialog(dialog);
				dialog = null;

				mTrxResult = result;
				mCardCode = cardCode;
				
				mPrice = price;
				mPriceStr = priceStr;
				// When no display string comes back, one is built from price. For example, 150.0
				// equals its long value 150 and is formatted as a whole number, while 99.5 goes
				// through the default-locale NumberFormat.
				if (TextUtils.isEmpty(mPriceStr)) {
					long longPrice = (long)mPrice;
					if (mPrice==longPrice) {
						mPriceStr = ResourceHelper.getNumberString(longPrice, false);
					}
					else {
						NumberFormat fmt = NumberFormat.getInstance();
						mPriceStr = fmt.format(mPrice);
					}
				}

				mAmtBuy = storedAmt;
				mAmtBonus = bonusAmt;
				mAmtBefore = beforeAmt;
				mAmtAfter = afterAmt;
				mBonusMsg = bonusMsg;
				showText(mTrxResult);
			}
		});
	}
	
	/**
	 * Interrupts the poller and drops the reference, so the next checkResultInBackground creates a
	 * new thread.
	 */
	private void stopCheckResult() {
		if (checkResultThread != null) {
			checkResultThread.interrupt();
			checkResultThread = null;
		}
	}
	/**
	 * Polls GameAccountUtil.checkGiftCardStoreValueResult with the trade id and para until it
	 * returns true, the thread is interrupted, or TRADING_PERIOD_COUNT polls have passed.
	 */
	private void checkResultInBackground(final String cardVendorCode, final String trxid, final String para) {
		try {
			if (checkResultThread == null) {
				checkResultThread = new Thread(new Runnable() {
					public void run() {
				        int countToCheck = 0;
						while (true) {
							//check whether Interrupted
							if (Thread.currentThread().isInterrupted()) {
					            break;
					        }
				            countToCheck++;
				            try {
				            	// A true return ends polling; giftCardListener is passed along,
				            	// and its onCheckResult redraws through showCheckResult.
				            	if (GameAccountUtil.checkGiftCardStoreValueResult(GiftCardActivity.this, cardVendorCode, trxid, para, giftCardListener)) {
				            		break;
				            	}
				            	// On the 15th unfinished poll, the progress dialog is closed and
				            	// an overtime message is shown, with no further sleep.
				            	if (countToCheck>=TRADING_PERIOD_COUNT) {
									ResourceHelper.hideProgressDialog(dialog);
									dialog = null;
									showMessage(DIALOG_ID_SHOW_MESSAGE_4, getString(R.string.giftCardTradingOvertime));
				            		break;
				            	}
								try {
									Thread.sleep(CHECK_RESULT_PEROID_SECONDS*1000);
								} 
								catch (InterruptedException e1) {
									// Sets the interrupt flag again after sleep has cleared it, so
									// the check at the top of the loop exits on the next pass.
									Thread.currentThread().interrupt();
								}
				            }
				            catch(Exception ex) {
				            	Util.loge(ex);
				            }
						}
					}
				});
			}
			checkResultThread.start();
		}
		catch(Exception ex) {
			ResourceHelper.hideProgressDialog(dialog);
			dialog = null;
			showMessage(DIALOG_ID_SHOW_MESSAGE_4, getString(R.string.giftCardTradingOvertime));
		}
	}
	/**
	 * Any earlier poller is stopped, and a fresh listener bound to this vendor code is made before
	 * the request. The progress dialog stays up until a failed submission, the timeout, or
	 * showCheckResult.
	 */
	private void getRefillCardResult(final String cardVendorCode, final String cardId, final String cardPwd) {
		stopCheckResult();
		giftCardListener = new GiftCardListener(cardVendorCode);
		dialog = ResourceHelper.showProgressDialog(this, R.string.Gift_Card);
		try {
			GameAccountUtil.getGiftCardStoreValue(this, cardVendorCode, cardId, cardPwd, giftCardListener);
		}
		catch(Exception ex) {
			ResourceHelper.hideProgressDialog(dialog);
			dialog = null;
			Util.loge(ex);
		}
	}

	/**
	 * Posted to the UI thread because the polling thread also calls this.
	 */
	private void showMessage(final int dialogid, final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				currentMsg = msg;
				showDialog(dialogid);
			}
		});
	}

	/**
	 * Other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg;
		switch(id) {
		case DIALOG_ID_SHOW_MESSAGE_1:
		case DIALOG_ID_SHOW_MESSAGE_2:
		case DIALOG_ID_SHOW_MESSAGE_3:
		case DIALOG_ID_SHOW_MESSAGE_4:
			dlg = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(String.format("%s: %s", getString(R.string.app_name), getString(R.string.Gift_Card)))
			.setMessage(currentMsg)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			break;
			
		default:
			dlg = super.onCreateDialog(id);
			break;
		}
		return dlg;
	}

	/**
	 * Polling stops once the activity is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		stopCheckResult();
	}
	/**
	 * Receives the two stages of a redemption: onInitStore for the submission and onCheckResult
	 * for the final outcome.
	 */
	private class GiftCardListener implements GameAccountUtil.GiftCardStoreValueListener {
		private String vendorCode;
		
		private GiftCardListener(String vendorCode) {
			this.vendorCode = vendorCode;
		}
		@Override
		public void onInitStore(int result, float price, String priceStr, long storedAmt, long bonusAmt, long beforeAmt, long afterAmt, String trxid, String para) {
			// A result of 0 means the submission was accepted and the trade id must be polled. 1
			// means a wrong ID or password, 2 means an already used card, and anything else is a
			// server error.
			if (result==0) {
				checkResultInBackground(vendorCode, trxid, para);
			}
			else {
				ResourceHelper.hideProgressDialog(dialog);
				dialog = null;
		    	switch(result) {
		    	case 0:
		    		break;
		    		
		    	case 1:
		    		showMessage(DIALOG_ID_SHOW_MESSAGE_2, getString(R.string.giftCardIdPwdError));
		    		break;
		    		
		    	case 2:
		    		showMessage(DIALOG_ID_SHOW_MESSAGE_3, getString(R.string.giftCardUsed));
		    		break;
		    		
		    	default:
		    		showMessage(DIALOG_ID_SHOW_MESSAGE_1, getString(R.string.giftCardServerError));
		    		break;
		    	}
			}
		}
		@Override
		public void onCheckResult(int result, String cardCode, float price, String priceStr, long storedAmt, long bonusAmt, long beforeAmt, long afterAmt, String bonusMsg) {
			showCheckResult(result, cardCode, price, priceStr, storedAmt, bonusAmt, beforeAmt, afterAmt, bonusMsg);
		}
	}
}
