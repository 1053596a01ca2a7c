/*
 * Runs the app's launch path under Robolectric on a 360 × 640 dp screen with native graphics. It
 * selects the sample database, binds the service, builds the splash activity and idles until the
 * splash finishes. It then builds whichever activity the splash started, using the same intent.
 * After letting that screen settle, it prints the screen's class name and visible texts and
 * renders its window into a PNG.
 */
package com.telvatro.radiolite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvatro.radiolite.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): the host's part only. Starts the
 * launcher against the sample database, lets the splash finish, opens the screen it leads to, prints
 * that screen's texts and writes a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.useDatabase("stubs/sample-database.json");
        TestSupport.bindRadioService();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash starts the next screen and finishes itself, so waiting for isFinishing means
        // that start has happened.
        TestSupport.idleUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class comes from the started intent, so the screen shown is whichever one the splash
        // picks.
        Class<? extends android.app.Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class);
        android.app.Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        // One hundred rounds of idling with an already-true condition plus 20 ms of real sleep
        // give the screen about two seconds of real time, with the looper idled between sleeps.
        for (int i = 0; i < 100; i++) {
            TestSupport.idleUntil(() -> true);
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getSimpleName());
        printTexts(root);

        // The bitmap takes the root's laid-out size. With native graphics, drawing into it yields
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start-screen.png");
    }

    /**
     * Walks the tree depth-first. An invisible view is skipped together with all its children, and
     * a text is printed only if it is non-empty and shown.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
