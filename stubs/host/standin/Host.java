/*
 * The host's part of a run (a device and its launcher, not the app): it starts the game-server
 * stand-in and points the app's server setting at it, gives the package the signing certificate
 * a device always has, launches activities and drives their lifecycle as the system would, runs
 * the main looper in step with real time, taps views, and saves a screenshot and the texts of a
 * screen.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class Host {

    public static final String PACKAGE = "com.evdelin.prodeargentino";

    private static GameServer server;

    private static final Map<Activity, ActivityController<? extends Activity>> started = new HashMap<>();

    /** The game-server stand-in, started once; the app's server setting points at it. */
    public static synchronized GameServer server() throws IOException {
        if (server == null) {
            server = new GameServer(0);
            System.setProperty("prode.server", server.url());
        }
        return server;
    }

    /** Gives the app's package a signing certificate, as every installed package has on a device. */
    private static void signPackage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(PACKAGE);
        info.signatures = new Signature[] {new Signature("prode host certificate".getBytes("UTF-8"))};
    }

    /** Launches the manifest's launcher activity of the signed package, as the home screen does. */
    public static Activity launch() throws Exception {
        signPackage();
        started.clear();
        return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PACKAGE));
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        started.put(controller.get(), controller);
        return controller.get();
    }

    /** Drives a started activity's lifecycle, as the system does when the user leaves or returns. */
    public static ActivityController<? extends Activity> lifecycle(Activity activity) {
        return started.get(activity);
    }

    /** Runs the main looper for that many milliseconds, its clock in step with real time. */
    public static void run(long millis) throws InterruptedException {
        runUntil(() -> false, millis);
    }

    /** Runs the main looper until the condition holds or the time is up; tells whether it held. */
    public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Waits for the app to start an activity and launches it as the system would; null if none. */
    public static Activity followNext(long millis) throws Exception {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        return next[0] == null || next[0].getComponent() == null ? null : start(next[0]);
    }

    public static View find(Activity activity, String idName) {
        return find(activity.getWindow().getDecorView(), idName);
    }

    /** The view under root with that id name of the app's package. */
    public static View find(View root, String idName) {
        return root.findViewById(root.getResources().getIdentifier(idName, "id", PACKAGE));
    }

    public static void tap(Activity activity, String idName) {
        find(activity, idName).performClick();
    }

    public static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the shown text views under that view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
