/*
 * Exercises MainActivity's Google Play Games calls: sign-in, logout, auto-connect, achievements
 * and the leaderboard. The tests check the callback messages sent to Unity and the screens started
 * for a result. signIn plays the sign-in screen: it starts GooglePlusLogin, sets the player that
 * GoogleApiClient will report, then delivers the activity result. Calls made before sign-in are
 * expected to leave the static lists on Games and UnityPlayer untouched.
 */
package velnerel.game.PuzzleRoad.Google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class PlayGamesTest extends GameTestBase {
    /** Plays the sign-in screen that GooglePlusLogin starts. */
    private void signIn(String player, int result) {
        activity.GooglePlusLogin();
        idle();
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 9001 marks the sign-in screen, and the player is set before the result is
        // delivered so the connection that follows finds it.
        assertEquals(9001, screen.requestCode);
        GoogleApiClient.signedInPlayer = player;
        shadowOf(activity).receiveResult(screen.intent, result, null);
        idle();
    }

    @Test
    public void signInLogoutAndAutoConnect() {
        activity.GooglePlusInit();
        idle();
        // Init with no saved login starts no sign-in screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        signIn("p1", Activity.RESULT_OK);
        // Success sends CB_GGLoginCompleted with the player prefixed by GGP_ and saves the login,
        // which makes readLoginInfo true.
        assertEquals(Arrays.asList("_SceneManager.CB_GGLoginCompleted(GGP_p1)"), UnityPlayer.messages);
        assertTrue(activity.GooglePlusIsLoggedin());
        assertTrue(activity.readLoginInfo());
        // Logout clears the signed-in player and the saved flag.
        activity.GooglePlusLogout();
        assertFalse(activity.GooglePlusIsLoggedin());
        assertNull(GoogleApiClient.signedInPlayer);
        assertFalse(activity.readLoginInfo());
        // With the saved flag back on and a player present, init connects without a screen. The
        // message lands at index 1, which shows logout sent none.
        activity.saveLoginInfo(true);
        GoogleApiClient.signedInPlayer = "p2";
        activity.GooglePlusInit();
        idle();
        assertTrue(activity.GooglePlusIsLoggedin());
        assertEquals("_SceneManager.CB_GGLoginCompleted(GGP_p2)", UnityPlayer.messages.get(1));
    }

    @Test
    public void cancelledSignIn() {
        signIn(null, Activity.RESULT_CANCELED);
        // A cancelled sign-in reports an empty argument and shows an alert dialog.
        assertEquals(Arrays.asList("_SceneManager.CB_GGLoginCompleted()"), UnityPlayer.messages);
        assertFalse(activity.GooglePlusIsLoggedin());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void achievements() {
        activity.GooglePlusInit();
        // Unlocking before any connection records nothing.
        activity.Call_GGP_Achievement_Completed("3");
        assertTrue(Games.Achievements.unlocked.isEmpty());
        activity.Call_GGP_Achievement(); // not connected: no screen, and signIn's comes next
        signIn("p1", Activity.RESULT_OK);
        activity.Call_GGP_Achievement_Completed("3");
        // Of these two calls, just one id ends up unlocked.
        activity.Call_GGP_Achievement_AlreadyCompleted("99");
        assertEquals(Collections.singletonList("CgkItPPB4d4IEAIQBA"), Games.Achievements.unlocked);
        activity.Call_GGP_Achievement();
        // Once connected, the achievements screen starts with request code 9002.
        assertEquals(9002, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void leaderboard() {
        // Neither call may start a screen here, or signIn would read that screen instead of the
        // sign-in one.
        activity.Call_GGP_LeaderBoard_SubmitScore(10);
        activity.Call_GGP_Leaderboeard();
        signIn("p1", Activity.RESULT_OK);
        activity.Call_GGP_LeaderBoard_SubmitScore(1234);
        // A submission is recorded as leaderboard id=score.
        assertEquals(Collections.singletonList("CgkItPPB4d4IEAIQAA=1234"), Games.Leaderboards.submitted);
        activity.Call_GGP_Leaderboeard();
        assertEquals(9003, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
