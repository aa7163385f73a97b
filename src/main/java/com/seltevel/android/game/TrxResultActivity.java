/*
 * Shows the outcome of a purchase: the selected product, the chip balance before and after, and a
 * status line. onCreate first fills the screen with an estimate drawn as state 4 ("processing"),
 * built from ResourceHelper's selected product and the current user's balance. It then reads
 * state, orderId and payment from the intent extras. For states 0 to 2 it starts a TrxQuery whose
 * listener redraws the screen from the returned transaction; the other cases redraw at once
 * without transaction data. All drawing goes through showText, which picks the status text from
 * the state and from whether transaction data is present.
 */
package com.seltevel.android.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ProductQuery;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.android.game.util.TrxQuery;
import com.seltevel.util.Util;
import com.valroren.android.game.vo.OnlineGameUser;

public class TrxResultActivity extends GameBaseActivity {

    private ImageView productImageView;
    private TextView prodNameTextView;
    private TextView prodDespTextView;
    private TextView priceTextView;
    private TextView currentBalanceTextView;
    private TextView newBalanceTextView;
    private TextView statusTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.trxresult);
            setTitle(String.format("%s: %s", getString(R.string.app_name), getString(R.string.trx_detail)));

            productImageView = (ImageView) findViewById(R.id.productImage);
            prodNameTextView = (TextView) findViewById(R.id.productName);
            prodDespTextView = (TextView) findViewById(R.id.productDesp);
            priceTextView = (TextView) findViewById(R.id.price);
            currentBalanceTextView = (TextView) findViewById(R.id.currentBalance);
            newBalanceTextView = (TextView) findViewById(R.id.newBalance);
            statusTextView = (TextView) findViewById(R.id.trxStatus);
            // Draws the estimate at once with state 4, which reads as processing, before any
            // transaction data is known.
            showText(null, 4);

            // Without extras, getExtras() returns null; the exception is caught and logged below,
            // and the estimate stays on screen.
            int state = getIntent().getExtras().getInt("state");
            String orderId = getIntent().getExtras().getString("orderId");
            int paymentGateway = getIntent().getExtras().getInt("payment");

            TrxQuery.TrxQueryListener trxListener = new TrxQuery.TrxQueryListener() {

                @Override
                public void onTrxUpdate(final TrxQuery.TrxInfo trxInfo, int state) {
                    showTrxDetail(trxInfo, state);
                }

            };
            TrxQuery trxQuery = new TrxQuery(this, trxListener);
            // A query runs for states 0, 1 and 2, and state 0 runs it even with an empty orderId.
            // Example: state 1 with an empty orderId skips the query and shows the cancel status;
            // state 3 with an orderId shows the fail status.
            if (!TextUtils.isEmpty(orderId) || state == 0) {
                switch (state) {
                case 0:
                    trxQuery.execute(orderId, state, paymentGateway);
                    break;
                case 1:
                    trxQuery.execute(orderId, state, paymentGateway);
                    break;
                case 2:
                    trxQuery.execute(orderId, state, paymentGateway);
                    break;
                default:
                    showTrxDetail(null, state);
                    break;
                }
            } else {
                showTrxDetail(null, state);
            }

        } catch (Exception e) {
            Util.loge(e);
        }
    }

    private void showTrxDetail(final TrxQuery.TrxInfo trxInfo, int state) {

        showText(trxInfo, state);
    }

    /**
     * Without trxInfo, the names and balances come from the selected product and the user, and the
     * new balance is an estimate. With trxInfo, they come from the transaction's recorded amounts.
     * Exceptions, for example when no product is selected, are logged and leave the views as they
     * were.
     */
    private void showText(final TrxQuery.TrxInfo trxInfo, int state) {
        try {
            ProductQuery.ProductInfo product = ResourceHelper.getSelectedProduct();
            OnlineGameUser gameUser = OnlineGameUser.getInstance();
            if (trxInfo == null) {
                // product
                productImageView.setImageResource(product.getProductImage());
                prodNameTextView.setText(product.product_name);
                prodDespTextView.setText(product.product_desp);
                priceTextView.setText(getString(R.string.price, product.getPriceStr()));

                // balance
                if (product.isChip()) {
                    currentBalanceTextView.setText(getString(R.string.currentBalanceChips,
                        ResourceHelper.getNumberString(gameUser.getPointamt(), false)));
                    newBalanceTextView.setText(getString(R.string.newBalanceChips,
                        ResourceHelper.getNumberString(gameUser.getPointamt() + product.chips, false)));
                } else {
                    currentBalanceTextView.setVisibility(View.GONE);
                    newBalanceTextView.setVisibility(View.GONE);
                }

                // status
                statusTextView
                    .setText(state == 4
                        ? R.string.trx_status_processing
                        : (state == 1 ? R.string.trx_status_cancel : R.string.trx_status_fail));
            } else {
                // A cancelled transaction that reports both amounts as 0 shows the user's current
                // balance twice, so the balance appears unchanged.
                if (state == 1 && trxInfo.amt_before == 0 && trxInfo.amt_after == 0) {
                    trxInfo.amt_before = trxInfo.amt_after = gameUser.getPointamt();
                }
                // product
                productImageView.setImageResource(product.getProductImage());
                prodNameTextView.setText(trxInfo.product_name);
                prodDespTextView.setText(trxInfo.product_desp);
                // The price still comes from the selected product, not from the transaction.
                priceTextView.setText(getString(R.string.price, product.getPriceStr()));

                // balance
                if (product.isChip()) {
                    currentBalanceTextView.setText(getString(R.string.currentBalanceChips,
                        ResourceHelper.getNumberString(trxInfo.amt_before, false)));
                    newBalanceTextView.setText(getString(R.string.newBalanceChips,
                        ResourceHelper.getNumberString(trxInfo.amt_after, false)));
                } else {
                    // Here both lines stay in the layout as empty space instead of being removed.
                    currentBalanceTextView.setVisibility(View.INVISIBLE);
                    newBalanceTextView.setVisibility(View.INVISIBLE);
                }

                // status
                statusTextView
                    .setText(state == 2 ? R.string.trx_status_refund
                        : (state == 1 ? R.string.trx_status_cancel : R.string.trx_status_success));
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time the screen comes back to the front, not only on creation.
        ResourceHelper.checkUser(this);
    }
}
