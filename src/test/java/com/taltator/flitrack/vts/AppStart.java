/*
 * Finds the app's launcher activity and then repeatedly starts whatever activity the current one
 * asks to open. Each start goes through launch. Once no new activity appears, collectTexts walks
 * the final window's view tree depth-first into one shared builder, and the same root view is
 * measured, laid out and drawn to a bitmap.
 */
package com.taltator.flitrack.vts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.cartrack.vts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start command's launcher (run by start.sh, not by the test suite): starts the app the way
 * Android does, through the manifest's launcher activity, follows the screens it opens by
 * itself, then prints the screen reached (activity and visible texts) and saves a screenshot in
 * target/start-screen.png. The stand-in server runs as its own process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Asking the package manager for MAIN/LAUNCHER activities limited to this package mirrors
        // how a home screen picks the entry point.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Takes the first match only, and throws if the manifest declares no launcher activity;
        // the explicit class name is what launch later loads.
        Intent intent = new Intent(launcher).setClassName(found.get(0).activityInfo.packageName,
                found.get(0).activityInfo.name);

        Activity activity = launch(intent);
        // Follows at most 10 hops, so activities that keep redirecting cannot loop forever.
        for (int step = 0; step < 10; step++) {
            Intent next = null;
            // Each hop polls up to 100 times; with 100 ms of main-looper time per poll, that waits
            // up to 10 s of simulated time, plus about 2 s of real sleep.
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The real sleep gives work on other threads time to finish and post results back
                // to the main looper.
                Thread.sleep(20);
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) break;
            activity = launch(next);
        }

        StringBuilder texts = new StringBuilder();
        View root = activity.getWindow().getDecorView();
        collectTexts(root, texts);
        System.out.println("Screen reached: " + activity.getClass().getName());
        System.out.println("Visible texts:" + texts);

        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen.widthPixels, screen.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Relies on the intent naming its component class; the class is loaded by reflection and
        // must be an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and becoming visible before it
        // is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field falls back to its hint, so a blank input still reports its prompt.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) texts.append("\n  ").append(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
