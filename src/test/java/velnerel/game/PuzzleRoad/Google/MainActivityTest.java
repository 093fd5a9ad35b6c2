/*
 * Drives MainActivity under Robolectric and checks what reaches the Unity player and what leaves
 * the activity. It covers lifecycle and input forwarding, device and app facts, the handler's
 * message codes, sharing, and the exit and quit dialogs. Each test works on the activity and
 * controller that GameTestBase provides. The helpers send a Message or click a view and then idle
 * the main looper, so posted work has run before the asserts. Started intents are taken off the
 * activity's shadow one at a time, so each read consumes the intent the step before it started.
 */
package velnerel.game.PuzzleRoad.Google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import velnerel.game.closing.QuitDialogWithIcons;
import velnerel.game.closing.R;

public class MainActivityTest extends GameTestBase {
    /**
     * Reads the player through MainActivity's static field rather than from the view tree.
     */
    private UnityPlayer player() {
        return MainActivity.mUnityPlayer;
    }

    /**
     * Removes the next started intent from the shadow's queue, so a second call returns a later
     * intent or null.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void click(android.view.View view) {
        view.performClick();
        // Idling lets any work the click posted to the main looper run before the test asserts.
        shadowOf(activity.getMainLooper()).idle();
    }

    private void send(int what, Object obj) {
        // The message is obtained against the activity's own handler, so its what code and obj
        // reach that handler.
        activity.handler.sendMessage(Message.obtain(activity.handler, what, obj));
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void launchHostsTheUnityPlayerAndForwardsTheLifecycle() {
        UnityPlayer player = player();
        // The player must be the first child of the content view, so the activity hosts it
        // directly.
        assertSame(player, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // Launch resumed the player once, and pausing the controller adds one pause.
        assertEquals(1, player.resumes);
        controller.pause();
        assertEquals(1, player.pauses);
        activity.onWindowFocusChanged(true);
        assertTrue(player.windowFocus);
        Configuration config = new Configuration();
        activity.onConfigurationChanged(config);
        assertSame(config, player.configuration);
        // Stopping and destroying the activity makes it quit the player.
        controller.stop().destroy();
        assertTrue(player.quit);
    }

    @Test
    public void inputReachesTheUnityPlayer() {
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        activity.dispatchKeyEvent(key);
        activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        MotionEvent touch = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 2, 0);
        activity.onTouchEvent(touch);
        MotionEvent motion = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 2, 0);
        activity.onGenericMotionEvent(motion);
        // Key down, key up, touch and hover motion each reach the player in that order, which puts
        // the hover at index 3.
        assertEquals(4, player().events.size());
        assertSame(key, player().events.get(0));
        // The touch is checked to carry the touchscreen source once onTouchEvent has handled it.
        assertEquals(InputDevice.SOURCE_TOUCHSCREEN, touch.getSource());
        assertSame(motion, player().events.get(3));
    }

    @Test
    public void deviceAndAppFacts() {
        assertEquals(4, activity.getMarket());
        assertEquals("1.0", activity.getVersionName());
        assertEquals("1", activity.getVersionCode());
        // isKoreaLanguage follows the default locale at call time, and getLanguage gives the bare
        // language code, "en" for Locale.US.
        Locale.setDefault(Locale.KOREA);
        assertTrue(activity.isKoreaLanguage());
        Locale.setDefault(Locale.US);
        assertEquals("en", activity.getLanguage());
        assertFalse(activity.isKoreaLanguage());
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // With an empty SIM country the network country is used; once the SIM reports "id", that
        // value wins over "kr".
        shadowOf(tm).setSimCountryIso("");
        shadowOf(tm).setNetworkCountryIso("kr");
        assertEquals("kr", activity.getCountry());
        shadowOf(tm).setSimCountryIso("id");
        assertEquals("id", activity.getCountry());
        // getUUID gives the same value on repeated calls for one context.
        assertEquals(MainActivity.getUUID(activity), MainActivity.getUUID(activity));
        // The app's own package counts as installed, and an unknown name does not.
        assertTrue(MainActivity.isInstalledPackage(activity.getPackageName()));
        assertFalse(MainActivity.isInstalledPackage("no.such.app"));
        assertTrue(activity.isConNet());
    }

    @Test
    public void showSimpleDialogToasts() {
        activity.showSimpleDialog("hello");
        // The looper is idled first so that any toast posted by the call has been shown.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void handlerOpensStoresUrlsAndCalls() {
        // With the default market, GO_DOWNLOAD opens the market details page for the package in
        // obj, and GO_SEARCH ignores obj and searches the publisher.
        send(MainActivity.GO_DOWNLOAD, "velnerel.game.other");
        assertEquals(Uri.parse("market://details?id=velnerel.game.other"), started().getData());
        send(MainActivity.GO_SEARCH, null);
        assertEquals(Uri.parse("market://search?q=pub:VELNEREL"), started().getData());
        send(MainActivity.GO_URL, "http://studio.example/");
        assertEquals(Uri.parse("http://studio.example/"), started().getData());
        // CALL starts ACTION_CALL with a tel: URI built from obj, rather than opening a dialer.
        send(MainActivity.CALL, "0101234");
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:0101234"), call.getData());
        // Switching the target market changes both store URIs; the finally block puts Google Play
        // back so later tests see the default even if an assert fails.
        def.TargetMarket = def.BT_SamSungApps;
        try {
            send(MainActivity.GO_DOWNLOAD, "velnerel.game.other");
            assertEquals(Uri.parse("samsungapps://ProductDetail/velnerel.game.other"), started().getData());
            send(MainActivity.GO_SEARCH, null);
            assertEquals(Uri.parse("samsungapps://MainPage/"), started().getData());
        } finally {
            def.TargetMarket = def.BT_GooglePlay;
        }
        // QDIALOG shows obj as a question with an OK button; after the negative button dismisses
        // it, a second QDIALOG shows the new text.
        send(MainActivity.QDIALOG, "q");
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("q", shadowOf(question).getMessage());
        assertEquals("OK", question.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        click(question.getButton(AlertDialog.BUTTON_NEGATIVE));
        send(MainActivity.QDIALOG, "q2");
        assertEquals("q2", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        // FT_DIALOG shows obj as a message whose positive button closes it.
        send(MainActivity.FT_DIALOG, "news");
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("news", shadowOf(message).getMessage());
        click(message.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(message.isShowing());
        // DESTROY_GAME quits the player while the activity itself is never destroyed.
        send(MainActivity.DESTROY_GAME, null);
        assertTrue(player().quit);
    }

    @Test
    public void shareOpensTheChooser() {
        activity.share("my score", "/sdcard/shot.png");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("my score", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("퍼즐로드", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.parse("file:///sdcard/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private AlertDialog exitDialog() {
        activity.exitGameDialog();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void exitGameDialogWithItsTextsAndButtons() throws Exception {
        // The second call has no cancel or ok, yet the dialog shows Stay and Go, so absent keys
        // keep the earlier texts. The title key does not reach the dialog, whose title stays
        // fixed.
        activity.setQuitTexts("{\"title\":\"T\",\"text\":\"Leave?\",\"cancel\":\"Stay\",\"ok\":\"Go\"}");
        activity.setQuitTexts("{\"title\":\"T2\",\"text\":\"Really?\"}");
        AlertDialog dialog = exitDialog();
        assertEquals("퍼즐로드", shadowOf(dialog).getTitle());
        assertEquals("Really?", shadowOf(dialog).getMessage());
        assertEquals("Stay", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals("Go", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("More Games", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        // Cancel resumes the player again, for a count of 2 after launch's resume, and leaves the
        // activity running.
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(2, player().resumes);
        assertFalse(activity.isFinishing());
        // More Games opens the publisher search and finishes the activity.
        click(exitDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(Uri.parse("market://search?q=pub:VELNEREL"), started().getData());
        assertTrue(activity.isFinishing());
        // launch() is called again because the current activity is already finishing before OK is
        // tested.
        launch();
        click(exitDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    private QuitDialogWithIcons back() {
        // A back key down is enough to open the quit dialog with icons.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return (QuitDialogWithIcons) ShadowDialog.getLatestDialog();
    }

    @Test
    public void backOpensTheQuitDialog() {
        QuitDialogWithIcons dialog = back();
        assertTrue(dialog.isShowing());
        // The back key is not passed on to the player.
        assertTrue(player().events.isEmpty());
        click(dialog.findViewById(R.id.Cancel));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog = back();
        // The first icon slot shows icon_card_sam, checked by its resource id, and the ninth slot
        // opens the publisher search.
        assertEquals(R.drawable.icon_card_sam, shadowOf(((ImageView) dialog.findViewById(R.id.app1)).getDrawable()).getCreatedFromResId());
        click(dialog.findViewById(R.id.app9));
        assertEquals(Uri.parse("market://search?q=pub:VELNEREL"), started().getData());
        // OK finishes the activity, and running the rest of the lifecycle then quits the player.
        click(dialog.findViewById(R.id.OK));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(player().quit);
    }

    @Test
    public void exitMessageOpensTheQuitDialog() {
        // The EXIT message opens the same quit dialog as the back key.
        send(MainActivity.EXIT, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof QuitDialogWithIcons);
    }

    @Test
    public void kakaoLinkWithoutAndWithKakaoTalk() {
        // While nothing resolves the kakaolink scheme, the handler shows a message dialog and
        // starts no activity.
        send(MainActivity.KAKAO_LINK, "hello");
        assertEquals("카카오톡이 설치되지 않았습니다.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertNull(started());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kakaolink://sendurl"));
        ResolveInfo kakaoTalk = new ResolveInfo();
        kakaoTalk.activityInfo = new android.content.pm.ActivityInfo();
        kakaoTalk.activityInfo.packageName = "com.kakao.talk";
        kakaoTalk.activityInfo.name = "Link";
        // Registering a resolver for the kakaolink VIEW intent lets the next KAKAO_LINK start a
        // link intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(link, kakaoTalk);
        send(MainActivity.KAKAO_LINK, "hello");
        Uri sent = started().getData();
        assertEquals("kakaolink", sent.getScheme());
        assertEquals("hello", sent.getQueryParameter("msg"));
        // The url parameter points back into this package with the device UUID as a query.
        // metainfo is JSON text holding the install URL, with its slashes written as \/, and an
        // ios entry.
        assertEquals("VELNEREL://velnerel.game.PuzzleRoad.Google?uuid=" + MainActivity.getUUID(activity), sent.getQueryParameter("url"));
        String meta = sent.getQueryParameter("metainfo");
        assertTrue(meta.contains("\"installurl\":\"market:\\/\\/details?id=velnerel.game.PuzzleRoad.Google\""));
        assertTrue(meta.contains("\"os\":\"ios\""));
    }
}
