/*
 * Drives the app under Robolectric from its launcher intent and records what it shows. The loop in
 * start builds each activity the app asks for, sleeps, idles the main looper, then takes the next
 * started intent until eight seconds pass. Then print lists each screen's visible texts, and the
 * last screen, with any showing dialog dimmed over it, is saved as PNG.
 */
package com.brivirio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.brivirio.TestSupport;

/**
 * The start (not a test; left out of the default test run): Robolectric plays the host. It starts
 * the stand-in server, starts the manifest's launcher intent, follows the screens it opens, waits
 * for the server's replies, prints the texts on screen and saves target/start.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-w800dp-h450dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = TestSupport.start();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> screens = new ArrayList<>();
        Activity activity = null;
        // The loop runs on wall-clock time rather than ending when no intent is left, because work
        // done on other threads during a sleep only runs at the next idle(); 100 ms sleeps give
        // about 80 passes.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; ) {
            if (intent != null) {
                System.out.println("== start " + intent.getComponent().getShortClassName());
                // setup() takes the activity through create, start and resume and makes it
                // visible; activity ends as the last screen built, the one drawn below.
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                screens.add(activity);
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // Gives null when no start is recorded and takes one intent per pass, so a second
            // screen started at once is built 100 ms later.
            intent = shadowOf(app).getNextStartedActivity();
        }
        for (Activity shown : screens) {
            System.out.println("== " + shown.getClass().getSimpleName() + (shown.isFinishing() ? " (closed)" : ""));
            print(shown.getWindow().getDecorView());
        }
        // If no launch intent was found, no screen was built and activity is still null here.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            View top = dialog.getWindow().getDecorView();
            print(top);
            // Alpha 128 of 255 dims the screen by half before the dialog is drawn centred: a
            // 400x200 dialog on this 800x450 configuration is offset by (200, 125).
            canvas.drawARGB(128, 0, 0, 0);
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/start.png");
    }

    private static void print(View view) {
        // Returning on a view that is not visible skips its whole subtree, so a visible child of a
        // hidden parent prints nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
