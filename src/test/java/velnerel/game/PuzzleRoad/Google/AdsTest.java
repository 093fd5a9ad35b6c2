/*
 * Checks MainActivity's ad features against the shared state GameTestBase resets: the AdMob banner
 * when a network is active, the image banner when none is, interstitial counting through
 * InterstitialAd.shown, the ads-off setting across a relaunch with its release popup, and reward
 * videos reporting to Unity through UnityPlayer.messages.
 */
package velnerel.game.PuzzleRoad.Google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AdsTest extends GameTestBase {
    private void banner(boolean show) {
        activity.showAdMobBanner(show);
        // The looper is idled so any work showAdMobBanner posts has run before the views are
        // checked.
        idle();
    }

    private static int gravity(View view) {
        return ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
    }

    @Test
    public void adMobBannerWhenConnected() {
        banner(true);
        assertEquals(View.VISIBLE, activity.mAdView.getVisibility());
        assertEquals(Gravity.BOTTOM, gravity(activity.mAdView));
        assertFalse(activity.mAdView.paused);
        banner(false);
        assertEquals(View.GONE, activity.mAdView.getVisibility());
        // Hiding also pauses the AdMob view, and with a network the image banner is never created.
        assertTrue(activity.mAdView.paused);
        assertNull(activity.mMyAdView);
        launchWithAdsDisabled();
        banner(true);
        // Once ads are disabled, a relaunched activity creates no AdMob view at all.
        assertNull(activity.mAdView);
    }

    @Test
    public void imageBannerWhenNotConnected() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The activity is rebuilt after the network is removed so that it starts up with no active
        // network.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        banner(true);
        assertNull(activity.mAdView);
        assertEquals(View.VISIBLE, activity.mMyAdView.getVisibility());
        assertEquals(Gravity.BOTTOM, gravity(activity.mMyAdView));
        activity.mMyAdView.performClick();
        // Tapping the image banner opens a store details page through an activity intent.
        assertEquals(Uri.parse("market://details?id=velnerel.game.rs.Google"), shadowOf(activity).getNextStartedActivity().getData());
        banner(false);
        assertEquals(View.GONE, activity.mMyAdView.getVisibility());
    }

    @Test
    public void interstitialShowsOnlyWhenLoadedAndEnabled() {
        activity.AD_Init();
        activity.displayInterstitial();
        idle();
        // One display after AD_Init shows one ad; a second display without nextInterstitial leaves
        // the count at 1.
        assertEquals(1, InterstitialAd.shown);
        activity.displayInterstitial();
        idle();
        assertEquals(1, InterstitialAd.shown);
        activity.nextInterstitial();
        activity.disableAd();
        activity.displayInterstitial();
        idle();
        assertEquals(1, InterstitialAd.shown);
    }

    /**
     * disableAd is called on the old activity and read by the rebuilt one, so the setting must
     * outlast the activity.
     */
    private void launchWithAdsDisabled() {
        activity.disableAd();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void removingAds() {
        assertTrue(activity.isEnabledAd());
        launchWithAdsDisabled();
        assertFalse(activity.isEnabledAd());
        activity.SetAdsReleaseTexts("{\"title\":\"Ads\",\"text\":\"Watch?\",\"cancel\":\"No\",\"ok\":\"Yes\"}");
        activity.createAdsReleasePopup();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Watch?", shadowOf(popup).getMessage());
        // The ok text from the JSON is expected on the negative button, and clicking it sends
        // ReleaseAds to Unity.
        assertEquals("Yes", popup.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        popup.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("_SceneManager.ReleaseAds()"), UnityPlayer.messages);
    }

    @Test
    public void rewardVideo() {
        activity.showRewardVideo();
        idle();
        // Before initRewardVideo no video is ready, so showing one only raises a toast.
        assertEquals("더 이상 시청할 수 있는 동영상 광고가 없습니다.", ShadowToast.getTextOfLatestToast());
        activity.initRewardVideo();
        assertTrue(activity.isRewardVideo());
        activity.showRewardVideo();
        // After init, showing a video reports UnityAdsCompleted(NO) with no idle call needed.
        assertEquals(Arrays.asList("_SceneManager.UnityAdsCompleted(NO)"), UnityPlayer.messages);
    }
}
