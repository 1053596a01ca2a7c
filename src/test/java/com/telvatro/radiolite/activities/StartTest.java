/*
 * Robolectric tests of SplashScreenActivity. Each test picks the catalogue source with
 * TestSupport.useDatabase, builds the splash, waits until it finishes and checks the HomeActivity
 * intent it started. One test follows the auto-start preference into the should_auto_start extra;
 * the other lets the first load fail, then switches the source to the sample file before tapping
 * retry.
 */
package com.telvatro.radiolite.activities;

import static com.telvatro.radiolite.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.radioindonesia.radiojakarta.radioonlineindonesia.R;
import com.telvatro.radiolite.TestSupport;
import com.telvatro.radiolite.managers.PlaybackController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLoadsTheCatalogueAndOpensHomeWithTheAutoStartSetting() throws Exception {
        TestSupport.useDatabase("stubs/sample-database.json");
        // apply() updates the in-memory preferences at once, so the splash built next reads the
        // value as true.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key_auto_start_player", true).apply();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idleUntil(splash::isFinishing);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("should_auto_start", false));
        // Beyond starting Home, a successful load leaves the playback controller ready to play.
        assertTrue(PlaybackController.getInstance().isReadyToPlay());
    }

    @Test
    public void aFailedLoadShowsRetryWhichTriesAgain() throws Exception {
        TestSupport.useDatabase("no-such-database.json");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        View failure = splash.findViewById(R.id.splash_ll_failure);
        idleUntil(() -> failure.getVisibility() == View.VISIBLE);

        TestSupport.useDatabase("stubs/sample-database.json");
        // The source is switched before the tap, so the retried load succeeds and the splash
        // finishes.
        splash.findViewById(R.id.splash_button_retry).performClick();
        idleUntil(splash::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
