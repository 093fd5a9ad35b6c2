/*
 * Resets the static fields that tests read and write, grants manifest permissions, routes the
 * billing bind and the game-server address, then builds a MainActivity before each test.
 * Subclasses use idle for work posted to the main looper and await for work finished on other
 * threads.
 */
package velnerel.game.PuzzleRoad.Google;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.vending.billing.PlayStoreStandIn;
import com.facebook.Session;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.unity3d.ads.android.UnityAds;
import com.unity3d.player.UnityPlayer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import velnerel.server.GameServerStandIn;
import velnerel.standin.GraphService;

/** Launches MainActivity as installed (manifest permissions granted) with the stand-ins reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected PlayStoreStandIn store;
    /**
     * Static and created once, so every test class in the JVM shares one server; its port is read
     * back with getPort.
     */
    static GameServerStandIn server;

    @Before
    public void launch() throws Exception {
        // These static fields outlive a test, so each is reset before the new activity is built
        // and can read or write them.
        UnityPlayer.messages.clear();
        GoogleApiClient.signedInPlayer = null;
        Games.Achievements.unlocked.clear();
        Games.Leaderboards.submitted.clear();
        InterstitialAd.shown = 0;
        UnityAds.listener = null;
        Session.setActiveSession(null);
        MainActivity.nPurchaseState = 0;
        // Permissions are granted before the activity is built so that checks made during its
        // setup pass.
        grantManifestPermissions();
        store = installStandIns(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Runs the game server stand-in, points the app at it, binds the Play Store stand-in and makes
     * the Graph service stand-in answer the Facebook SDK.
     */
    static PlayStoreStandIn installStandIns(Application app) throws Exception {
        GraphService.install();
        if (server == null)
            server = new GameServerStandIn(0).start();
        // NetworkResponse reads these properties on each request, so requests go to the local
        // server instead of Network's fixed address.
        System.setProperty("velnerel.server.host", "127.0.0.1");
        System.setProperty("velnerel.server.port", "" + server.getPort());
        PlayStoreStandIn store = new PlayStoreStandIn(app);
        // IabHelper binds with exactly this action and package, so its bindService call reaches
        // the store object returned here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", PlayStoreStandIn.class.getName()), store);
        return store;
    }

    /** Grants what the manifest asks for, as an install does. */
    static void grantManifestPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
    }

    /** Runs what is posted to the main looper. */
    protected void idle() {
        shadowOf(activity.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads finish. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // A condition still false ten seconds after the call fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs callbacks that other threads posted to the main looper before the
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            // A short sleep gives worker threads time to run between checks.
            Thread.sleep(20);
        }
    }
}
