/*
 * Robolectric tests for the podcast episodes screen and the search screens. Screens are opened the
 * way the app opens them: a static start method is called on a plain host activity, started()
 * takes the intent that start recorded on the application shadow, and launch() builds the target
 * activity from it, keeping the controller in last so a test can tear the screen down. row() lays
 * a list out before a holder is read, and current() reads back what PlaybackController has
 * selected. Episode data comes from the file named by the FirebaseDatabase.FILE_PROPERTY system
 * property, which a test can point at a missing file to force a failure.
 */
package com.telvatro.radiolite.activities;

import static com.telvatro.radiolite.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;
import com.telvatro.radiolite.TestSupport;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.player.DownloadStorage;

/** Podcast episodes screen (load, retry, play, download, delete) and the three station/podcast search screens. */
@RunWith(RobolectricTestRunner.class)
public class PodcastAndSearchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.loadCatalogue(app);
        TestSupport.bindRadioService();
    }

    /** The opening screen (the app's callers start these screens from an activity). */
    private Activity host() {
        // Built fresh on each call, so every start comes from its own host.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent started(Class<? extends Activity> type) {
        // Takes the next intent started anywhere in the application and fails unless it targets
        // the given class; each call consumes one intent, so calls must follow the order in which
        // the starts happened.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Controller of the activity most recently built by launch(), so a test can drive it through
     * pause, stop and destroy.
     */
    private ActivityController<?> last;

    private <T extends Activity> T launch(Class<T> type) {
        // Building from the recorded intent carries the extras the start method set into the
        // screen; if nothing was started, started() fails first.
        ActivityController<T> controller = Robolectric.buildActivity(type, started(type)).setup();
        last = controller;
        return controller.get();
    }

    private PodcastDetailActivity openEpisodes(String code) {
        // Starts the episodes screen for every head whose code matches; with no match nothing is
        // started and launch() fails, and duplicate codes would leave extra intents queued.
        for (Object head : PodcastManager.getInstance().getAllPodcasts()) {
            if (((PodcastHead) head).getCode().equals(code)) {
                PodcastDetailActivity.start(host(), (PodcastHead) head, code);
            }
        }
        return launch(PodcastDetailActivity.class);
    }

    /** Row i of the list, laid out afresh (the adapter may have been replaced or refreshed). */
    private View row(Activity activity, int list, int i) throws Exception {
        RecyclerView rv = activity.findViewById(list);
        // Waits until the list holds more than i rows, so position i exists before layout.
        idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > i);
        // Lays out afresh at 480 by 2000 on every call, so the holder returned reflects the
        // adapter's current contents; a position below that height has no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private Selectable current() {
        // The playable currently selected in PlaybackController, cast so its code can be read.
        return (Selectable) PlaybackController.getInstance().getPlayable(app);
    }

    @Test
    public void episodesLoadAfterRetryAndATapPlaysThemInThePodcastPlayer() throws Exception {
        // Pointing the property at a file that does not exist makes the first load fail, which
        // brings up the retry view.
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, "no-such-database.json");
        PodcastDetailActivity activity = openEpisodes("morning_show");
        View retry = activity.findViewById(R.id.podcast_detail_ll_tap_to_retry);
        idleUntil(() -> retry.getVisibility() == View.VISIBLE);

        // Switching the property to the sample file before the tap lets the retried load find the
        // episodes.
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, new File("stubs/sample-database.json").getAbsolutePath());
        activity.findViewById(R.id.podcast_detail_button_tap_to_retry).performClick();
        // Waiting for row 2 means all three episodes have arrived, matching the "3 segments" count
        // checked below.
        row(activity, R.id.podcast_detail_rv, 2);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals("3 segments", ((TextView) activity.findViewById(R.id.podcast_detail_tv_count)).getText());

        // Row 1 is the second episode, hence the code ending in _2.
        row(activity, R.id.podcast_detail_rv, 1).performClick();
        assertEquals("morning_show_2", current().getCode());
        started(Mp3PlayerActivity.class);
    }

    @Test
    public void aDownloadedEpisodeShowsDoneIsPlayedFromItsFileAndCanBeDeleted() throws Exception {
        // External storage is marked mounted before the screen opens, since the download goes to
        // the app's external Downloads directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PodcastDetailActivity activity = openEpisodes("morning_show");
        row(activity, R.id.podcast_detail_rv, 0).findViewById(R.id.podcast_item_ib_download).performClick();
        View progress = row(activity, R.id.podcast_detail_rv, 0).findViewById(R.id.podcast_item_pb);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // The system's DownloadManager writes the file, then says so.
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        // Tapping download queues exactly one DownloadManager request whose destination is
        // podcast/ plus the episode code under the external Downloads directory.
        assertEquals(1, shadow.getRequestCount());
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "podcast/morning_show_1");
        assertEquals(file.getAbsolutePath(), shadowOf(shadow.getRequest(0)).getDestination().getPath());
        // The shadow DownloadManager writes nothing, so the test creates the destination file
        // itself before announcing completion.
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        // The completion broadcast carries id 0 for the single queued request.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Idling the main looper delivers the broadcast and lets the screen post its toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download completed", ShadowToast.getTextOfLatestToast());

        View button = row(activity, R.id.podcast_detail_rv, 0).findViewById(R.id.podcast_item_ib_download);
        // The tag "downloaded" marks the finished state of the row's download button, and the
        // progress bar is hidden again.
        assertEquals("downloaded", button.getTag());
        assertEquals(View.GONE, row(activity, R.id.podcast_detail_rv, 0).findViewById(R.id.podcast_item_pb).getVisibility());
        // The first cached episode of the morning_show head resolves through DownloadStorage to
        // the file just created, so playback uses the local copy.
        Podcast episode = (Podcast) PodcastManager.getInstance().getCachedPodcasts(
                PodcastManager.getInstance().getPodcastHead(), "morning_show").get(0);
        assertEquals(file.toURI(), DownloadStorage.getPodcastUri(app, episode));

        // Tapping the button of a downloaded episode asks for confirmation; the positive button
        // deletes the file and shows a toast.
        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadEndedWhileTheScreenWasAwayIsReportedWhenItOpensAgain() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PodcastDetailActivity activity = openEpisodes("morning_show");
        row(activity, R.id.podcast_detail_rv, 0).findViewById(R.id.podcast_item_ib_download).performClick();
        // Destroying the screen before the broadcast makes the completion arrive while no episodes
        // screen is open.
        last.pause().stop().destroy();

        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "podcast/morning_show_1");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();

        // The reopened screen must still report the finished download and mark row 0, so the
        // completion has to be kept outside the destroyed activity.
        activity = openEpisodes("morning_show");
        assertEquals("Download completed", ShadowToast.getTextOfLatestToast());
        assertEquals("downloaded", row(activity, R.id.podcast_detail_rv, 0).findViewById(R.id.podcast_item_ib_download).getTag());
    }

    @Test
    public void stationSearchFiltersByTheQueryAndATapPlays() throws Exception {
        // false opens station search; the podcast search test passes true.
        SearchActivity.start(host(), false);
        SearchActivity activity = launch(SearchActivity.class);
        ((SearchView) activity.findViewById(R.id.search_sv)).setQuery("river", false);
        RecyclerView rv = activity.findViewById(R.id.search_rv_results);
        assertEquals(1, rv.getAdapter().getItemCount());
        row(activity, R.id.search_rv_results, 0).performClick();
        // The tap selects the station in PlaybackController and then starts the radio player.
        assertEquals("river_fm", current().getCode());
        started(RadioPlayerActivity.class);
    }

    @Test
    public void podcastSearchOpensTheEpisodesScreen() throws Exception {
        SearchActivity.start(host(), true);
        SearchActivity activity = launch(SearchActivity.class);
        ((SearchView) activity.findViewById(R.id.search_sv)).setQuery("science", false);
        row(activity, R.id.search_rv_results, 0).performClick();
        // The chosen head's code arrives under the "EXTRA" key, as it does when opened from the
        // home screen.
        assertEquals("science_hour", started(PodcastDetailActivity.class).getStringExtra("EXTRA"));
    }

    @Test
    public void addFavouritesTogglesAFavourite() throws Exception {
        AddFavoritesActivity activity = Robolectric.buildActivity(AddFavoritesActivity.class).setup().get();
        Button favourite = row(activity, R.id.search_rv_results, 0).findViewById(R.id.vertical_station_item_button_favorite);
        // The favourite button carries its Station as its tag, which tells the test which station
        // row 0 shows.
        Station first = (Station) favourite.getTag();
        // Each click flips the favourite state in RadioManager and the button text; two clicks
        // bring it back to not favourite.
        favourite.performClick();
        assertTrue(RadioManager.getInstance().isFavorite(app, first));
        assertEquals("FAVOURITE", favourite.getText().toString());
        favourite.performClick();
        assertFalse(RadioManager.getInstance().isFavorite(app, first));
    }

    @Test
    public void searchForResultReturnsTheChosenStation() throws Exception {
        SearchStationsActivity activity = Robolectric.buildActivity(SearchStationsActivity.class).setup().get();
        // Choosing row 0 sets RESULT_OK with the Station under "station_config" and finishes the
        // screen.
        row(activity, R.id.search_rv_results, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Station chosen = (Station) shadowOf(activity).getResultIntent().getSerializableExtra("station_config");
        assertEquals("Hill Live", chosen.getName());
        assertTrue(activity.isFinishing());
    }
}
