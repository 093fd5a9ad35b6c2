/*
 * Wraps an in-app purchase flow around NetworkResponse callbacks. requestBilling stores the
 * InAppProcess callback and reports readiness, and onItemPurchaseComplete sends the signed receipt
 * and price to be checked. Both paths send a nonzero result through onError. The callback field is
 * shared by every path, so requestBilling must run first; without it purchase results reach no
 * one, and a readiness reply throws.
 */
package velnerel.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class InAppVerify {
	private Context context;
	
	// Item parameters
    public String strPID;
    public String strItemName = "";
    public int nType;
    public int nPrice;
    public boolean bSuccess = false;
    
    private InAppProcess cb;
    
    public InAppVerify(Context context)
    {
    	this.context = context;
    }
	
   /**
    * Verify receipt
    * @param signedData
    * @param signature
    */
    public void onItemPurchaseComplete(final String signedData, String signature)
    {
    	// The receipt result arrives in onVerified: zero reports success to the callback, and any
    	// other code goes to onError, which reports failure.
    	new NetworkResponse(NetworkResponse.GameType.DragTheCrazy, nPrice, signedData, signature) {
    		@Override
    		public void onVerified(int nError) {
    			if ( nError == 0 ) { // Success
    				if ( cb != null )
    					cb.onPurchased(InAppVerify.this, true);
    	
    			} else //ClientResponse
    				onError(nError);
    		}
    	};
    }
    
    /**
     * Request credit information.
     * @param _callback
     */
    public void requestBilling(InAppProcess _callback)
    {
    	cb = _callback;
    	new NetworkResponse() {
    		@Override
    		public void onReady(int nError) {
    			// cb can only be null here when requestBilling was given a null callback.
    			if ( cb == null )
    				throw new RuntimeException("No CallBack");
    			
    			if ( nError == 0 ) {
    				cb.onReady();
    			}
    			else//ClientResponse
    				onError(nError);
    			
    		}
    	};
    }
    
    /**
     * Shows the error message for a positive error code and reports a failed purchase to the callback.
     */
    public void onError(int nError)
    {
    	// Picks the message resource nError entries past ErrorNetwork; for example, code 2 shows
    	// id ErrorNetwork + 2. Zero or negative codes show no dialog but still report failure.
    	if ( nError > 0 ) // ClientResponse
    		showErrorDialog(R.string.ErrorNetwork + nError);
    	if ( cb != null )
    		cb.onPurchased(InAppVerify.this, false);
    }
    
    /**
     * context must be an Activity for the cast, and the dialog is built inside runOnUiThread
     * because Android views may only be touched on the UI thread.
     */
    public void showErrorDialog(final int RID)
    {
        ((Activity)context).runOnUiThread(new Runnable() {
        	public void run() {
		    
		        AlertDialog.Builder builder = new AlertDialog.Builder(context)
		        .setMessage(RID)
		        .setPositiveButton(android.R.string.ok, null)
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setTitle(context.getString(android.R.string.dialog_alert_title))
		        .setCancelable(false); //BACK키는 무시함.
		        builder.show();
		        
    		}
    	});
    }
    
    
    /**
     * Call-Back for Google Play Store
     *
     */
     public static interface InAppProcess {
     	public void onPurchased(InAppVerify v, boolean bSuccess);
     	public void onReady();
     }
}
