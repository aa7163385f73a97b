/*
 * Fills the product list screen with Google Play store data and starts purchases through
 * GooglePaymentHelper. When the base class's product query delivers a list, the listener hands it
 * to the helper, asks the store for details of every product code, merges price, description and
 * title into the same ProductInfo objects, and binds the result to an expandable list. A purchase
 * goes through launchPurchaseFlow with ACTIVITY_PURCHASE_FLOW as request code. The store screen's
 * answer arrives in onActivityResult, which must forward it to the helper so the flow can finish
 * and call the purchase listener.
 */
package com.seltevel.android.game;

import android.content.Intent;
import android.os.Bundle;

import com.seltevel.android.billing.googleplay.IabHelper;
import com.seltevel.android.billing.googleplay.IabResult;
import com.seltevel.android.billing.googleplay.Inventory;
import com.seltevel.android.billing.googleplay.Purchase;
import com.seltevel.android.billing.googleplay.SkuDetails;
import com.seltevel.android.game.util.ProductQuery;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.util.Util;
import com.valroren.android.game.vo.OnlineGameUser;
import com.valroren.android.util.GameAccountUtil;
import com.valroren.android.util.GooglePaymentHelper;

import java.util.ArrayList;

public class GoogleProductListActivity extends BaseProductListActivity  {
	
	private static final int ACTIVITY_PURCHASE_FLOW = 1888;// request code of the Google Play purchase flow
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    
    
	@Override
	protected ProductQuery.ProductQueryListener createProductQueryListener() {

		// The listener works in two separate try blocks, so a failure while updating the helper's
		// product list does not stop the store query.
		return new ProductQuery.ProductQueryListener() {
			@Override
			public void onProductUpdate(final ProductQuery.ProductList prodList) {
			    try {
	                GooglePaymentHelper.getInstance().updateProductList(prodList);
	            }catch(Exception e) {
	                Util.loge(e);
	            }
		        
			      try {
			          
		              // Prepare a list of all product IDs
		              ArrayList<String> additionalSkuList = new ArrayList<String>();
		              // Builds the SKU list for the store query from each product code, in list
		              // order.
		              for (final ProductQuery.ProductInfo prodInfo : prodList)
		              {
		                additionalSkuList.add(prodInfo.prodcode);
		              }
		              
		              GooglePaymentHelper.getInstance().queryInventoryAsync(additionalSkuList, 
		                  new IabHelper.QueryInventoryFinishedListener()
		                  {
		                    public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		                    {
		                      try {
		                        // Is it a failure?
		                        if ((result != null) && (!result.isFailure())) {
		                          // Got the inventory... now we can fill in the product details,
		                          // dropping products unknown to the store
		                          for (int i=prodList.size()-1; i>=0; i--)
		                          {
		                            // The loop runs from the last index down so that remove(i)
		                            // never shifts an item still to be visited; with 3 items where
		                            // index 1 is unknown, indexes 2, 1, 0 are visited and index 0
		                            // keeps its place after the removal.
		                            ProductQuery.ProductInfo prodInfo = prodList.get(i);
		                            SkuDetails skuDetails = inventory.getSkuDetails(prodInfo.prodcode);
		                            if (skuDetails == null)
		                            {
		                              prodList.remove(i);
		                            }
		                            else
		                            {
		                              // Store values overwrite whatever price, description and
		                              // name the product query gave; the short title becomes the
		                              // name.
		                              prodInfo.priceStr = skuDetails.getPrice();
		                              prodInfo.product_desp = skuDetails.getDescription();
		                              prodInfo.product_name = skuDetails.getShortTitle();
		                            }
		                          }
		                          
		                        } else {
		                            // A null or failed result empties the list, which then leads
		                            // to the error dialog below.
		                            prodList.clear();
		                        }
		    
                                // A new adapter is built on each inventory answer, replacing any
                                // earlier one on mListView.
                                adapter = new ProductListAdapter(GoogleProductListActivity.this, prodList, mListView);
                                mListView.setAdapter(adapter);
                                // Expand all groups
                                for( int i = 0; i < adapter.getGroupCount(); i++)   
                                {   
                                	mListView.expandGroup( i );   
                                } 
                                
                                // An empty list, whether from a failed query or from dropping
                                // every unknown product, shows DIALOG_UNABLE_TO_GET_PRODUCT_LIST
                                // over the empty list.
                                if(prodList == null || prodList.size() == 0)
                                    showDialog(DIALOG_UNABLE_TO_GET_PRODUCT_LIST);    
		                      }catch(Exception e) {
		                          Util.loge(e);
		                      }
		                    }
		                  }
		              );

		            
		            } catch (Exception e) {
		              Util.loge(e);
		            }
		         
			}
		};
	}

	@Override
	protected void initiatePurchaseRequest(String selectedProductCode) {
		try {
			// The player's user id travels with the purchase request as the last argument of
			// launchPurchaseFlow.
			OnlineGameUser gameUser = OnlineGameUser.getInstance();
		    
		    GooglePaymentHelper.getInstance().launchPurchaseFlow(
		    		this,
		        selectedProductCode,
		        ACTIVITY_PURCHASE_FLOW,
		        new IabHelper.OnIabPurchaseFinishedListener()
		        {
		          public void onIabPurchaseFinished(IabResult result, Purchase info)
		          {
		              try {
		                 // The progress dialog is hidden first on every outcome, before any result
		                 // is shown.
		                 ResourceHelper.hideProgressDialog(null);
		                 // A missing result, a missing purchase or a failed result counts as
		                 // failure; a user cancel reports code 1 and every other failure reports
		                 // -1.
		                 if (result == null || info == null || result.isFailure())
		                  {
		                   if(result != null && result.isUserCancel()) {
		                       ResourceHelper.showTransactionResult(GoogleProductListActivity.this, 1, null, 2);
		                   }else {
		                       ResourceHelper.showTransactionResult(GoogleProductListActivity.this, -1, null, 2);
		                   }
		                  }else
		                  {                 
		                      // On success the purchase's own state and order id are shown, then
		                      // the user data is refreshed and the purchase is reported for
		                      // analytics.
		                      ResourceHelper.showTransactionResult(GoogleProductListActivity.this, info.getPurchaseState(), info.getOrderId(), 2);
		                      // Update the balance after the purchase.
		                      GameAccountUtil.refreshUserData(false);
		                      GooglePaymentHelper.getInstance().updatePurchaseAnalytics(info);
		                  }
		                
		              }catch(Exception e) {
		                  Util.loge(e);
		              }
		          }
		        },gameUser.getUserId());
	     } catch (Exception exp) {
	       Util.loge(exp);
	     }
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	      // Only the purchase-flow request code is forwarded to the helper; other codes are left
	      // to the base class call above.
	      switch (requestCode) {    
	        case ACTIVITY_PURCHASE_FLOW:
	          // pass on the activity result to the helper for handling
	          try {
	        	  GooglePaymentHelper.getInstance().handleActivityResult(requestCode, resultCode, data);
	          } catch (Exception exp) {
	            Util.loge(exp);
	          }
	        break;
	      }
	}
}
