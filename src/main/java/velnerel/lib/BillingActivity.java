/*
 * Runs a consumable in-app purchase through IabHelper and reports the outcome to an InAppVerify
 * proxy. onCreate builds the helper with the embedded key, starts setup and creates the proxy.
 * runBillService loads the proxy with a random payload, product ID and price, and its onReady
 * callback queries the inventory. An owned item is consumed at once; otherwise the purchase flow
 * runs, and a purchase that matches is consumed. A successful consume passes the receipt JSON and
 * signature to the proxy, and failures in the three listeners call vproxy.onError.
 */
package velnerel.lib;

import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import velnerel.game.PuzzleRoad.Google.MainActivity;
import velnerel.google.util.IabHelper;
import velnerel.google.util.IabResult;
import velnerel.google.util.Inventory;
import velnerel.google.util.Purchase;

public class BillingActivity extends GooglePlusActivity {
	public InAppVerify vproxy;
	/**
	 * Key passed to IabHelper in onCreate.
	 */
	protected static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAypKWvHfXYSgt2orh2jYnGgqrCiJAeHTJPs6wV8ZyKJ07r/OpTwtLr0ys5apvaDDrMYAiSbLRsBMLO3zEJvShPgZSulVYD0XtBDoT4W3ALmXs6MRTT162ToreGvfob2+Y5SjCL0psLdATUpoQ44uHJKfZIY5graDXzPDYTqz0VhM3CEkZSTQ8qEp/kI+kSvWM8uNfWYRIv5QvDSISRhjiImZccLarjc4ck4O8fau9ZwYB2d5ChKPhFWdi+OAycnJ25qnMI3B1gn+scm4KCcmDsqP9ZEWbiMZe7P1KjSXkUPLXz5ADv9PsAuaKkjEEgwD8iq/M3JfXa/exSrrnrpwvmQIDAQAB";
	protected static final String BASE64_PUBLIC_KEY_Asiadigi = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArSIDHbGs2AGvkPOCYipovLW7P0BLOZwPS4o/U7VVsW/lT86cCVVjTMVLzblW/R551Jw/ZXC69/nT1V8Be5RSR/KnAuTjVK8QCKXkqalmYdJSrtsSE8oAzMmaCjev+GJS0Nj+j2zRI4osD2EmNBbTvS53tAkku2OSzI0d9OByMwg6QkOzaU3WfpxfhEkfWXyIzM1ORXxBA3s8UGD/th4IsF1UXjekA1XVlwelI9AnowNEGAegRqkEDF+046Nb46rnv4Mh1sUry+0cgdwrOhOLATxDhDkGssJOwyJMd3w/GWBamKsPC3/q/8YbaIkfEjr5uzooZqJGC7KSVJkKaGvUwQIDAQAB";
	private String base64EncodedPublicKey;
	IabHelper mHelper;
	
	
	protected boolean runArmService() {
		return true;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		base64EncodedPublicKey = BASE64_PUBLIC_KEY;

		
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) 
			{
				// On setup failure the text goes to MainActivity.resMsg and dialog 1 is shown;
				// nothing else is reported.
				if (!result.isSuccess()) {
					MainActivity.resMsg = "Problem setting up in-app billing: " + result;
	                showDialog(1);
					return;
				}
			}
		});
		
		// runBillService and every listener read vproxy, so it has to exist before any purchase
		// starts.
		vproxy = new InAppVerify(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The helper is released only if it was created; the field is cleared either way.
		if (mHelper != null) 
		{
			mHelper.flagEndAsync();
			mHelper.dispose();
		}
		mHelper = null;
	}
		 
	 protected boolean runBillService(Object proxy) 
	{
		 ((StoreProxy)proxy).bSuccess = false;
		 vproxy.strItemName = UUID.randomUUID().toString();
		 vproxy.strPID = ((StoreProxy)proxy).strPID;
		 vproxy.nPrice = ((StoreProxy)proxy).nPrice;
		 vproxy.requestBilling(new InAppVerify.InAppProcess() {
			// onItemPurchaseComplete runs only on success; onClose always gets the result.
			public void onPurchased(InAppVerify inapp, boolean bResult) {
				 if(bResult)
					 ((StoreProxy)proxy).onItemPurchaseComplete();
				 ((StoreProxy)proxy).onClose(bResult);
			}
			
			@Override
			public void onReady() {
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						// Starts the chain: inventory query, then consume or purchase flow, then
						// consume.
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}
				});
			}
		});
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		 // Results that the helper does not claim go to the superclass.
		 if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
         	super.onActivityResult(requestCode, resultCode, data);
         }
	}
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	    {	   
	    	if(result.isFailure())
	    	{
	    		// Response -1005 skips the dialog and only reports onError(0).
	    		if(result.getResponse() == -1005)
	    			vproxy.onError(0);
	    		else
	    		{
	    			// resMsg is updated only when debug logging is on; the dialog is shown either
	    			// way.
	    			if (mHelper.mDebugLog) {
	            		MainActivity.resMsg = "Error purchasing: " + result;
	                }
	                showDialog(1);
	                vproxy.onError(0);
	    		}
	    	}
	    	else
	    	{
	    		// Both the SKU and the payload must match the values from runBillService. A
	    		// mismatch reports onError(1), the only code other than 0 used here.
	    		if(purchase.getSku().equals(vproxy.strPID) && purchase.getDeveloperPayload().equals(vproxy.strItemName))
	    		{
		        	// Consuming the purchase lets the same product be bought again.
		        	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	    		}
	    		else
	    			vproxy.onError(1);
	    	}
	    }
	};
	
	// Callback for when a consumption is finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
    {
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {
            if (result.isSuccess()) 
            {
            	vproxy.onItemPurchaseComplete(purchase.getOriginalJson(), purchase.getSignature());
            }
            else 
            {
            	if (mHelper.mDebugLog) {
            		MainActivity.resMsg = "Error purchasing: " + result;
                }
                showDialog(1);
                vproxy.onError(0);
            }
        }
    };
    
    // Listener that's called when we finish querying the items we own
    IabHelper.QueryInventoryFinishedListener	mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
	 public void onQueryInventoryFinished(IabResult result,Inventory inventory) 
		 {
				if (result.isFailure()) 
			    {
			    	if (mHelper.mDebugLog) {
	            		MainActivity.resMsg = "Error purchasing: " + result;
	                }
	                showDialog(1);
			    	vproxy.onError(0);
				    return;
				}
				else
				{
					// A purchase of this product that is already owned is consumed instead of
					// starting a new flow. Its payload is not checked against the new UUID.
					if(inventory.hasPurchase(vproxy.strPID))
					{
						mHelper.consumeAsync(inventory.getPurchase(vproxy.strPID), mConsumeFinishedListener);
					}
					else 
					{
						// Request code 10001 identifies this flow when onActivityResult hands the
						// result back to the helper.
						mHelper.launchPurchaseFlow(BillingActivity.this, vproxy.strPID, 10001, mPurchaseFinishedListener, vproxy.strItemName);
					}
				}
		 }
    };
	
}
