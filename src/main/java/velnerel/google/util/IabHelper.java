/*
 * startSetup binds the service and, once the version check passes, stores it in mService and sets
 * mSetupDone, the two fields the other calls read. A purchase flow is split across two calls:
 * launchPurchaseFlow saves the request code and listener, and handleActivityResult, fed from the
 * activity's result callback, takes that listener once and answers it. queryInventoryAsync and
 * consumeAsync each start their own thread for the blocking service calls and post the result
 * through mHandler. dispose unbinds and clears the shared fields.
 */
package velnerel.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service (version 3, "inapp" items). The inventory
 * query and consumption run on a worker thread; their listeners are answered on the UI thread.
 * Every purchase's signature is checked against the public key given at construction, and a
 * purchase that fails the check is refused. Until setup has succeeded, every operation answers its
 * listener with a failure.
 */
public class IabHelper {
    // The service's own codes are 0..8; the helper's own codes are negative.
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    /**
     * Answered by launchPurchaseFlow, queryPurchases and consume whenever mSetupDone is false, for
     * example before startSetup's connection arrives or after a disconnect.
     */
    static final int IABHELPER_NOT_SET_UP = -1007;

    static final String ITEM_TYPE_INAPP = "inapp";

    public boolean mDebugLog = false;

    Context mContext;
    String mPublicKey;
    /**
     * Bound to the main looper, so listeners of the async calls run on the UI thread no matter
     * which thread posts.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Set only in onServiceConnected after the version 3 check passes; cleared by
     * onServiceDisconnected and dispose, and read from worker threads too.
     */
    boolean mSetupDone = false;

    // The purchase flow waiting for its activity result
    int mRequestCode;
    /**
     * Non-null only while a flow is pending; handleActivityResult, flagEndAsync, dispose and a
     * failed intent send all clear it.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept instead of the caller's, and bindService and
        // unbindService both go through it so they use the same context.
        mContext = ctx.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    /** Binds the billing service; the listener learns whether it supports version 3 in-app items. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The connection's callbacks run on the main thread, so the setup listener is answered
        // there.
        mServiceConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                IInAppBillingService billing = IInAppBillingService.Stub.asInterface(service);
                if (billing == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not available"));
                    return;
                }
                try {
                    // Asks whether the service supports API version 3 for in-app items; any
                    // non-zero code reaches the listener unchanged.
                    int response = billing.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Billing v3 not supported"));
                        return;
                    }
                }
                catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing"));
                    return;
                }
                // The fields are set only after every check passes, so a failed setup leaves the
                // helper reporting not set up.
                mService = billing;
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful"));
            }

            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, later calls fail as not set up; if the system reconnects,
                // onServiceConnected runs its checks again and answers the same listener once
                // more.
                mSetupDone = false;
                mService = null;
            }
        };
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bind.setPackage("com.android.vending");
        // On a failed bind the connection is dropped so dispose does not unbind it, and the
        // listener is answered before startSetup returns.
        if (!mContext.bindService(bind, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not available"));
        }
    }

    /** Unbinds the service; the helper is not used afterwards. */
    public void dispose() {
        mSetupDone = false;
        if (mServiceConn != null)
            mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /** Gives up the purchase flow in progress: a later activity result is not answered. */
    public void flagEndAsync() {
        mPurchaseListener = null;
    }

    /** Starts the Play Store's buy screen; the result arrives through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        if (!mSetupDone) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "In-app billing is not set up"), null);
            return;
        }
        try {
            // extraData travels with the purchase and comes back in its JSON, which Purchase reads
            // as developerPayload.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the screen starts so that handleActivityResult can match the result to
            // this flow.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        }
        catch (IntentSender.SendIntentException e) {
            // The listener was already stored, so it is cleared here to keep a stray activity
            // result from answering it a second time.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent"), null);
        }
        catch (RemoteException e) {
            // Only getBuyIntent throws this, before the listener is stored, so nothing needs
            // clearing.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Reads the buy screen's result. Returns false when the result is not the purchase flow's, so
     * that the activity handles it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // With no flow pending the result is not claimed; before any purchase mRequestCode is 0
        // and the listener null, so even request code 0 returns false.
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a listener that launches a new purchase keeps its
        // own pending state.
        mPurchaseListener = null;

        // Cancellation is checked first, so a cancel that carries no data reports the user
        // cancelling, not a bad response.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled"), null);
            return true;
        }
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result"), null);
            return true;
        }
        int response = getResponseCode(data.getExtras());
        // Any result code other than OK and CANCELED, such as an activity's own code, ends here.
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response"), null);
            return true;
        }
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item"), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // verify refuses a missing purchase string or a missing or empty signature as well as a
        // wrong one.
        if (!verify(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
            return true;
        }
        try {
            // Purchase's constructor throws JSONException when the data is not a JSON object,
            // which becomes a bad-response result.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, signature));
        }
        catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data"), null);
        }
        return true;
    }

    /** Lists the owned items; a purchase whose signature fails makes the query fail. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Each call starts its own thread with its own Inventory, so overlapping queries share
        // only the service fields.
        new Thread(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                final IabResult result = queryPurchases(inv);
                mHandler.post(new Runnable() {
                    public void run() {
                        // The inventory goes out only on success; items gathered before a failure
                        // are dropped.
                        listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
                    }
                });
            }
        }).start();
    }

    IabResult queryPurchases(Inventory inv) {
        // Read once into a local so a disconnect that clears mService during the paging loop does
        // not change the service this query uses.
        IInAppBillingService service = mService;
        if (!mSetupDone || service == null)
            return new IabResult(IABHELPER_NOT_SET_UP, "In-app billing is not set up");
        String continueToken = null;
        try {
            // The service returns purchases in pages; each answer's continuation token is sent
            // with the next request until none comes back.
            do {
                Bundle owned = service.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                int response = getResponseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK)
                    return new IabResult(response, "Error refreshing inventory");
                ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Data and signature lists must pair one-to-one, as both are read by the same
                // index.
                if (purchases == null || signatures == null || purchases.size() != signatures.size())
                    return new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase list");
                for (int i = 0; i < purchases.size(); i++) {
                    // One failed signature fails the whole query, even for items from earlier
                    // pages.
                    if (!verify(purchases.get(i), signatures.get(i)))
                        return new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
                    Purchase purchase = new Purchase(purchases.get(i), signatures.get(i));
                    // Keyed by SKU, so a later purchase of the same SKU replaces an earlier one.
                    inv.mPurchaseMap.put(purchase.getSku(), purchase);
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continueToken != null && continueToken.length() > 0);
        }
        catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory");
        }
        catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed");
    }

    /** Consumes a purchase so that the item can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                final IabResult result = consume(purchase);
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    IabResult consume(Purchase purchase) {
        IInAppBillingService service = mService;
        if (!mSetupDone || service == null)
            return new IabResult(IABHELPER_NOT_SET_UP, "In-app billing is not set up");
        // Purchase fills the token with optString, which gives an empty string when purchaseToken
        // is absent, hence the length check.
        if (purchase.mToken == null || purchase.mToken.length() == 0)
            return new IabResult(IABHELPER_BAD_RESPONSE, "Purchase has no token");
        try {
            int response = service.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
            return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Consumed " + purchase.getSku() : "Error consuming " + purchase.getSku());
        }
        catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming");
        }
    }

    /** True only when signature is a valid SHA1withRSA signature of data under the public key. */
    boolean verify(String data, String signature) {
        if (data == null || signature == null || signature.length() == 0)
            return false;
        try {
            // The key is decoded from mPublicKey on every call; a malformed key throws here and so
            // makes every verification return false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the UTF-8 bytes of the string exactly as received, so the raw
            // JSON text is checked, not a re-serialized object.
            sig.update(data.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (Exception e) {
            // Bad Base64, an unknown algorithm or a bad key all end here as a refusal, never as an
            // exception to the caller.
            return false;
        }
    }

    /** RESPONSE_CODE of a service answer; absent means OK. */
    static int getResponseCode(Bundle b) {
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        // A null bundle counts as absent, and a value that is not a Number also counts as OK;
        // Integer and Long values are both read through Number.
        return o instanceof Number ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Codes outside the listed ones keep their number with an Unknown label, e.g. 9 gives
     * "9:Unknown".
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "0:OK";
            case 1: return "1:User Canceled";
            case 2: return "2:Service Unavailable";
            case 3: return "3:Billing Unavailable";
            case 4: return "4:Item Unavailable";
            case 5: return "5:Developer Error";
            case 6: return "6:Error";
            case 7: return "7:Item Already Owned";
            case 8: return "8:Item Not Owned";
            case IABHELPER_REMOTE_EXCEPTION: return "-1001:Remote exception";
            case IABHELPER_BAD_RESPONSE: return "-1002:Bad response";
            case IABHELPER_VERIFICATION_FAILED: return "-1003:Signature verification failed";
            case IABHELPER_SEND_INTENT_FAILED: return "-1004:Send intent failed";
            case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "-1006:Unknown purchase response";
            case IABHELPER_NOT_SET_UP: return "-1007:Not set up";
            default: return code + ":Unknown";
        }
    }
}
