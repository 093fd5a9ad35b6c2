/*
 * Drives MainActivity's Facebook calls against GraphService, which knows one user per test by
 * default: login, logout and a cached login, failed and cancelled logins, high scores, and wall
 * posts. Sessions are opened directly with access tokens instead of through the login screen, and
 * await polls the main looper because the user and score requests finish on other threads.
 */
package velnerel.game.PuzzleRoad.Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import velnerel.standin.GraphService;

public class FacebookTest extends GameTestBase {
    @Before
    public void graph() {
        // Clears users and scores left by earlier tests, then registers the token tokA for user
        // 101.
        GraphService.reset();
        GraphService.addUser("tokA", "101", "Ann");
    }

    /** Plays Facebook's login screen: the active session opens with the token. */
    void open(String token, String... permissions) {
        // Opening the active session with a prebuilt token skips the login UI; the permissions
        // become the token's granted ones.
        Session.getActiveSession().open(AccessToken.createFromExistingAccessToken(token, null, null,
                AccessTokenSource.TEST_USER, Arrays.asList(permissions)), null);
    }

    @Test
    public void knownTokenLoadsUserUntilLogout() throws Exception {
        open("tokA");
        await(() -> activity.FB_IsLogin());
        assertEquals(100, activity.FB_GetState());
        assertEquals("101", activity.FB_GetFacebookMyID());
        activity.FB_Logout();
        // The state reads 100 both after the login and after the logout, so login is asserted
        // through FB_IsLogin.
        assertEquals(100, activity.FB_GetState());
        assertFalse(activity.FB_IsLogin());
        // Logout clears the user ID to an empty string rather than null.
        assertEquals("", activity.FB_GetFacebookMyID());
        // Another account's token is cached, so the next login opens without the login screen.
        GraphService.addUser("tokB", "102", "Ben");
        new Session(activity).open(AccessToken.createFromExistingAccessToken("tokB", null, null,
                AccessTokenSource.TEST_USER, null), null);
        activity.FB_Login();
        await(() -> activity.FB_IsLogin());
        assertEquals("102", activity.FB_GetFacebookMyID());
        activity.FB_Logout(); // the SDK's token cache outlives the test
    }

    @Test
    public void unknownTokenOrCancelledLoginFails() throws Exception {
        open("nobody");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A token GraphService does not know ends in a login-failed alert rather than a logged-in
        // user.
        assertEquals("Facebook login failed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(activity.FB_IsLogin());
        activity.FB_Login();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // While the login activity is pending the state is 1; cancelling its result moves it to
        // 99.
        assertEquals(1, activity.FB_GetState());
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        await(() -> activity.FB_GetState() == 99);
        assertFalse(activity.FB_IsLogin());
    }

    @Test
    public void scores() throws Exception {
        open("tokA");
        await(() -> activity.FB_IsLogin());
        activity.FB_SendHighScore(0);
        activity.FB_SendHighScore(-5);
        activity.FB_ReqScoreList();
        await(() -> activity.FB_GetScoreListState() == 1);
        // After scores of 0 and -5 the list is still empty.
        assertEquals("{\"data\":[]}", activity.FB_GetJsonData());
        activity.FB_SendHighScore(40);
        // The 40 is checked on GraphService itself, since sending it finishes on another thread.
        await(() -> Integer.valueOf(40).equals(GraphService.score("101")));
        activity.FB_ReqScoreList();
        await(() -> activity.FB_GetScoreListState() == 1);
        assertEquals("{\"data\":[{\"id\":\"101\"}]}", activity.FB_GetJsonData());
        activity.FB_Logout();
        activity.FB_ReqScoreList();
        // After logout the list request ends in state -1.
        await(() -> activity.FB_GetScoreListState() == -1);
    }

    @Test
    public void postWall() throws Exception {
        activity.FB_PostWall("Puzzle Road", "cap", "desc");
        shadowOf(activity.getMainLooper()).idle();
        // Without a session, posting starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        open("tokA");
        await(() -> activity.FB_IsLogin());
        activity.FB_PostWall("Puzzle Road", "cap", "desc");
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A fresh session replaces the one waiting on that LoginActivity result before reopening
        // with publish_actions.
        Session.setActiveSession(new Session(activity));
        open("tokA", "publish_actions");
        activity.FB_PostWall("Puzzle Road", "cap", "desc");
        await(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
        WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Feeding the dialog's WebViewClient a success redirect with a post id completes the post,
        // which sends FB_reward to Unity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fbconnect://success?post_id=7_8");
        assertTrue(UnityPlayer.messages.contains("_SceneManager.FB_reward()"));
    }

    /**
     * Depth-first search that returns the first WebView under view, or null when there is none.
     */
    static WebView find(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = find(((ViewGroup) view).getChildAt(i));
            if (web != null) return web;
        }
        return null;
    }
}
