/*
 * Robolectric test that hosts VideosFragment in a bare PlayerBaseActivity. It first points
 * FirebaseDatabase.FILE_PROPERTY at a file that does not exist, so the fragment shows its retry
 * button. It then restores the property and clicks retry so the sources load. Finally it taps a
 * source's play button and builds YouTubePlayerActivity from the started intent to check the
 * loaded URL and the now-playing mark.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;
import com.telvatro.radiolite.TestSupport;
import com.telvatro.radiolite.activities.PlayerBaseActivity;
import com.telvatro.radiolite.activities.YouTubePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The videos page (no pager slot opens it: a plain player host does) and the YouTube screen. */
@RunWith(RobolectricTestRunner.class)
public class VideosFragmentTest {

    public static class Host extends PlayerBaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that it applies to the views created
            // afterwards; commitNow attaches the fragment before setup returns.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VideosFragment()).commitNow();
        }
    }

    @Test
    public void listsTheSourcesAfterARetryAndOpensOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.loadCatalogue(context);
        // The original value is saved so it can be restored before the retry.
        String database = System.getProperty(FirebaseDatabase.FILE_PROPERTY);
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, new File("no-such-database.json").getAbsolutePath());

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Runs the pending main-looper work, so the failed load has finished before the retry
        // button is checked.
        shadowOf(Looper.getMainLooper()).idle();
        View retry = host.findViewById(R.id.videos_refresh_button);
        assertEquals(View.VISIBLE, retry.getVisibility());

        System.setProperty(FirebaseDatabase.FILE_PROPERTY, database);
        retry.performClick();
        RecyclerView list = host.findViewById(R.id.videos_recycler_view);
        // Waits until the list shows three children; the source checked below is the child at
        // index 1.
        TestSupport.idleUntil(() -> list.getChildCount() == 3);
        assertEquals(View.GONE, host.findViewById(R.id.videos_refresh_ll_main).getVisibility());
        assertEquals("Weather Now", ((TextView) list.getChildAt(1).findViewById(R.id.youtube_item_title)).getText().toString());

        list.getChildAt(1).findViewById(R.id.youtube_item_play).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), started.getComponent().getClassName());

        // The screen plays the chosen source and marks it in its list.
        YouTubePlayerActivity screen = Robolectric.buildActivity(YouTubePlayerActivity.class, started).setup().get();
        // The WebView's last URL is the embed address of the chosen source, with autoplay on.
        assertEquals("https://www.youtube.com/embed/weatherNow1?autoplay=1",
                shadowOf((android.webkit.WebView) screen.findViewById(R.id.youtube_player_wv)).getLastLoadedUrl());
        RecyclerView sources = screen.findViewById(R.id.youtube_player_rv);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, sources.getChildAt(1).findViewById(R.id.youtube_item_now_playing).getVisibility());
    }
}
