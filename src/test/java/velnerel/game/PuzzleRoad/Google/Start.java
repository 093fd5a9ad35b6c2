/*
 * Launches the app's launcher activity the way Android would, then drives it by reflection from
 * the -Dcalls property. After each call it prints the return value and what followed: messages to
 * Unity, toasts, dialogs and started activities. report keeps counters of what it has already
 * printed, so each print covers only what is new since the previous report.
 */
package velnerel.game.PuzzleRoad.Google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (not part of the test run): launches the app as Android does, then plays Unity's part
 * for each call in -Dcalls, e.g. mvn -q test -Dtest=Start -Dcalls='getVersionName; doPurchase 4':
 * it invokes the running activity's public method of that name with the words that follow as its
 * arguments (the last argument takes the rest of the line), runs the main looper and prints what
 * came of it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and the installStandIns setup come before the activity is built, so its
        // launch already runs with them.
        GameTestBase.grantManifestPermissions();
        GameTestBase.installStandIns(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the manifest's launch intent rather than named, and
        // setup() runs create, start and resume.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("started " + activity.getClass().getName());
        report(activity);

        // Calls are split on semicolons, and blank entries, such as the one after a trailing ';',
        // are skipped.
        for (String call : System.getProperty("calls", "").split(";")) {
            call = call.trim();
            if (call.isEmpty())
                continue;
            // The first word is the method name and the rest stays whole, e.g. 'doPurchase 4'
            // gives the name doPurchase and the rest '4'.
            String[] words = call.split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            System.out.println("> " + call);
            Object result = null;
            Method method = null;
            // The first public method, inherited ones included, whose name and parameter count fit
            // is invoked. Among overloads with the same count, the order of getMethods decides.
            for (Method m : activity.getClass().getMethods()) {
                int n = m.getParameterTypes().length;
                // Splitting into at most n pieces lets the last argument keep its spaces, so 'a b
                // c' for two parameters gives 'a' and 'b c'. An empty rest still yields one empty
                // word, so a one-parameter method gets "".
                String[] args = n == 0 ? new String[0] : rest.split("\\s+", n);
                // A zero-parameter method matches only when nothing follows the name, and fewer
                // words than parameters match nothing.
                if (m.getName().equals(words[0]) && (n == 0 ? rest.isEmpty() : args.length == n)) {
                    method = m;
                    // An exception from the invoked method propagates and ends the whole run.
                    result = m.invoke(activity, convert(m.getParameterTypes(), args));
                    break;
                }
            }
            // With no match, a notice is printed and the remaining calls still run.
            if (method == null)
                System.out.println("  no public method " + words[0] + " takes those arguments");
            else if (method.getReturnType() != void.class)
                System.out.println("  returns " + result);
            report(activity);
        }
    }

    /**
     * Only int, long and boolean are parsed, and every other parameter gets the word as a String.
     * parseBoolean yields true only for 'true' in any case, while a non-number for int or long
     * throws NumberFormatException.
     */
    private static Object[] convert(Class<?>[] types, String[] args) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class)
                values[i] = Integer.parseInt(args[i]);
            else if (types[i] == long.class)
                values[i] = Long.parseLong(args[i]);
            else if (types[i] == boolean.class)
                values[i] = Boolean.parseBoolean(args[i]);
            else
                values[i] = args[i];
        }
        return values;
    }

    /**
     * Counts of messages, toasts and dialogs already printed, kept across reports.
     */
    private int messages;
    private int toasts;
    private int dialogs;

    /** Runs the main looper a while (other threads may answer) and prints what is new. */
    private void report(Activity activity) throws InterruptedException {
        // Ten rounds of idling with 50 ms sleeps give about half a second for work on other
        // threads to post back to the main looper.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        for (; messages < UnityPlayer.messages.size(); messages++)
            System.out.println("  to Unity: " + UnityPlayer.messages.get(messages));
        // Only the latest toast's text is printed, even when several appeared since the last
        // report.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            Dialog dialog = shown.get(dialogs);
            if (dialog instanceof AlertDialog)
                System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage());
            else
                System.out.println("  dialog: " + dialog.getClass().getName());
        }
        // Drains every activity started through the activity's shadow; ones started through the
        // application are not read here.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
            System.out.println("  started: " + started + " " + started.getExtras());
    }
}
