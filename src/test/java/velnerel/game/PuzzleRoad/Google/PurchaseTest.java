/*
 * Tests in-app purchase flows on MainActivity. Each purchase is handed straight to
 * showPurchaseDialog, skipping doPurchase, and then follows the buy screen, the store's result and
 * the game server's answer. The flows finish off the test thread, so tests poll with await on
 * MainActivity's static nPurchaseState and on dialogs. That state is 2 after a cancel or refusal
 * and 1 after a completion. The store object signs purchases with a key of its own, so the app's
 * signature check fails them.
 */
package velnerel.game.PuzzleRoad.Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.PlayStoreStandIn;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import velnerel.lib.StoreProxy;

/** Purchases behind doPurchase's root check, against the Play Store and game server stand-ins. */
public class PurchaseTest extends GameTestBase {
    /** Hands on the StoreProxy that doPurchase builds for item n, as doPurchase does. */
    void handOn(int n) {
        // The static item type is set first, and the id and price come from the parallel arrays at
        // the same index n.
        MainActivity.nPurchaseItemType = n;
        StoreProxy obj = new StoreProxy();
        obj.strPID = MainActivity.strItemID[n];
        obj.nPrice = MainActivity.nItemPrice[n];
        activity.showPurchaseDialog(obj);
    }

    Intent buyScreen(int n) throws Exception {
        handOn(n);
        Application app = RuntimeEnvironment.getApplication();
        // The buy intent is started through the application, not the activity, and only later, so
        // the test waits until one is queued.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    void assertRefused(int message) throws Exception {
        // Both the state and the alert are awaited before the message is compared with the given
        // string resource.
        await(() -> MainActivity.nPurchaseState == 2 && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void runsToBuyScreenAndCancelEndsInStateTwoWithoutDialog() throws Exception {
        Intent screen = buyScreen(2);
        assertEquals(PlayStoreStandIn.BUY_SCREEN, screen.getAction());
        // Item 2's sku reaches the buy screen, and the developer payload is the proxy's item name.
        assertEquals("puzzleroad_2013_014", screen.getStringExtra("sku"));
        assertEquals(activity.vproxy.strItemName, screen.getStringExtra("payload"));
        // Request code 10001 is the buy flow's, and a cancel ends in state 2 without any dialog.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        await(() -> MainActivity.nPurchaseState == 2);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void purchaseWithBadSignatureIsRefused() throws Exception {
        // store.buy pays and returns a signed result that the app refuses, because the key is not
        // its own; dialog id 1 is shown.
        activity.onActivityResult(10001, Activity.RESULT_OK, store.buy(buyScreen(3)));
        await(() -> MainActivity.nPurchaseState == 2);
        assertEquals(Integer.valueOf(1), shadowOf(activity).getLastShownDialogId());
    }

    @Test
    public void unreachableServerShowsErrorNetwork2() throws Exception {
        // Binding port 0 takes a free port, and closing it at once leaves nothing listening there,
        // so the connection fails.
        try (ServerSocket unused = new ServerSocket(0)) {
            System.setProperty("velnerel.server.port", "" + unused.getLocalPort());
        }
        handOn(1);
        assertRefused(R.string.ErrorNetwork2);
    }

    @Test
    public void refusedReceiptShowsErrorNetwork1() throws Exception {
        buyScreen(1);
        // The receipt and its Base64 signature go straight to the proxy, and the server's refusal
        // shows ErrorNetwork1.
        activity.vproxy.onItemPurchaseComplete("{\"productId\":\"puzzleroad_2013_013\"}", "c2lnbmF0dXJl");
        assertRefused(R.string.ErrorNetwork1);
    }

    @Test
    public void completedPurchaseHidesProgressAndOnlyItem4RemovesAds() throws Exception {
        activity.showAdMobBanner(true);
        activity.showProgressbar();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The banner depends on connectivity, so the test picks mAdView or mMyAdView by isConNet
        // to match.
        View banner = activity.isConNet() ? activity.mAdView : activity.mMyAdView;
        MainActivity.nPurchaseItemType = 1;
        // Completing item 1 hides the progress dialog and sets state 1 but keeps ads.
        new StoreProxy().onItemPurchaseComplete();
        await(() -> !progress.isShowing());
        assertEquals(1, activity.getPurchaseState());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(activity.isEnabledAd());
        MainActivity.nPurchaseItemType = 4;
        // Completing item 4 hides the banner and disables ads, and the asserts follow with no
        // await.
        new StoreProxy().onItemPurchaseComplete();
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(activity.isEnabledAd());
    }

    @Test
    public void doPurchaseOnThisRootedMachineShowsToastAndCancels() {
        // This machine counts as rooted, so doPurchase toasts strRooting, sets state 2 and starts
        // no buy screen.
        activity.doPurchase(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.strRooting), ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.getPurchaseState());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
