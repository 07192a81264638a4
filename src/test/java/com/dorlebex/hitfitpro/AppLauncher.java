/*
 * Boots the app inside Robolectric with local stub servers, starts one activity and records what
 * it shows. The single test takes the activity from the launch.activity property or from the
 * manifest's launcher intent. It builds that activity and follows one redirect if the activity
 * finishes after starting another. It then lays out the decor view if needed, prints its tree
 * through the recursive print helper and draws it into a PNG. main runs the same test through
 * JUnitCore, so no IDE runner is needed.
 */
package com.dorlebex.hitfitpro;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric: the replacement account, weather and Strava servers (stubs/) on this
 * machine, Application.onCreate, the app's server URLs pointed at them, then the manifest's launcher
 * activity (or -Dlaunch.activity=.some.Activity), following the screen it routes to when it finishes;
 * prints the view tree and saves a PNG screenshot
 * (-Dlaunch.shot=, default target/screenshots/launch.png). Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    public static void main(String[] args) {
        // Running the class through JUnit keeps the Robolectric runner and configuration from the
        // annotations; the exit status is 0 only when the test passed.
        Result r = JUnitCore.runClasses(AppLauncher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The servers start first so the app's URLs already point at them when the activity is
        // created.
        TestSupport.startServers();
        String name = System.getProperty("launch.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) {
                System.out.println("launch: the manifest names no launcher activity yet; nothing started");
                return;
            }
        } else {
            // A leading dot is taken relative to the package, so .main.MainActivity becomes the
            // package name followed by .main.MainActivity; any other value is used as a full class
            // name.
            intent = new Intent().setComponent(new ComponentName(app.getPackageName(),
                    name.startsWith(".") ? app.getPackageName() + name : name));
        }
        String cls = intent.getComponent().getClassName();
        Class<? extends Activity> type;
        // A missing class prints a message and ends the test normally; a class that is not an
        // Activity makes asSubclass throw, which fails the test.
        try {
            type = Class.forName(cls).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("launch: could not start " + cls + ": it is not in the build yet");
            return;
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs whatever the activity posted to the main looper during setup, such as a route to
        // another screen.
        ShadowLooper.idleMainLooper();
        System.out.println("launch: started " + cls);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // Only one hop is followed; if the routed screen routes on again, it is shown as it
        // stands.
        if (activity.isFinishing() && next != null && next.getComponent() != null) {
            cls = next.getComponent().getClassName();
            activity = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
            System.out.println("launch: routed to " + cls);
        }
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth(), h = decor.getHeight();
        // The decor can still measure 0 after setup. It is then laid out at the display size,
        // 720x1280 pixels for 360x640 dp at xhdpi, so the bitmap never gets a zero dimension.
        if (w == 0 || h == 0) {
            w = activity.getResources().getDisplayMetrics().widthPixels;
            h = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        print(decor, "");
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File(System.getProperty("launch.shot", "target/screenshots/launch.png"));
        // The absolute path is used because a bare file name has no parent directory.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("launch: screenshot " + out.getAbsolutePath() + " " + w + "x" + h);
    }

    /**
     * Prints one line per view, depth-first, indented two spaces per level. Each line gives the
     * id's resource name, or the raw number if the name lookup throws, a TextView's text, and
     * (hidden) when the view's own visibility is not VISIBLE.
     */
    private static void print(View v, String indent) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                id = " #" + v.getId();
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String shown = v.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + shown);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
