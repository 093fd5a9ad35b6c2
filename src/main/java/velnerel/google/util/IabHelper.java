package velnerel.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

// SKELETON (to be replaced): compile-level placeholder only.
public class IabHelper {
    public boolean mDebugLog = false;

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }

    public IabHelper(Context ctx, String base64PublicKey) { }
    public void startSetup(OnIabSetupFinishedListener listener) { }
    public void dispose() { }
    public void flagEndAsync() { }
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) { }
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) { }
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) { }
    public static String getResponseDesc(int code) { return String.valueOf(code); }
}
