/*
 * Tests PodcastManager's episode loading and cache, resume positions, PodcastDownloader's
 * reporting of downloads, and AdsManager's rewarded window. The episodes helper runs the
 * asynchronous loadContent until onLoaded fires, then reads the cached list. The neighbour lookups
 * and the download listener work on the objects in that list. Downloads are simulated by
 * broadcasting DownloadManager completion intents with chosen ids, and by removing a row from
 * Robolectric's DownloadManager.
 */
package com.telvatro.radiolite.managers;

import static com.telvatro.radiolite.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.telvatro.radiolite.TestSupport;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.PodcastHead;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PodcastAndAdsManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void loadCatalogue() throws Exception {
        TestSupport.loadCatalogue(context);
    }

    private List<?> episodes(PodcastHead head) throws Exception {
        // A one-element array lets the anonymous callback change a flag that the lambda below can
        // read, since captured locals must be effectively final.
        boolean[] loaded = new boolean[1];
        PodcastManager.getInstance().loadContent(context, head, head.getCode(), new LoadCallback() {
            public void onLoaded() { loaded[0] = true; }
            public void onEmpty() { }
            public void onError() { }
        });
        // Only onLoaded ends this wait; onEmpty and onError leave the flag false.
        idleUntil(() -> loaded[0]);
        // The episodes are taken from the cache keyed by head and code, not passed through the
        // callback.
        return PodcastManager.getInstance().getCachedPodcasts(head, head.getCode());
    }

    @Test
    public void episodesComeWithTheirHeadsDataAndNeighbours() throws Exception {
        PodcastManager podcasts = PodcastManager.getInstance();
        // The first country podcast head is expected to have three episodes in the stub data.
        PodcastHead morning = (PodcastHead) podcasts.getCountryPodcasts().get(0);
        List<?> list = episodes(morning);
        assertEquals(3, list.size());
        Podcast second = (Podcast) list.get(1);
        assertEquals("Morning Show", second.getName());
        // Each episode carries its head's image URL.
        assertEquals(morning.getImageURL(), second.getImageURL());
        // Neighbours follow list position: the middle episode's next is _3 and its previous is _1,
        // while the last one has no next and returns null.
        assertEquals("morning_show_3", podcasts.getNextPodcast(second).getCode());
        assertEquals("morning_show_1", podcasts.getPreviousPodcast(second).getCode());
        assertNull(podcasts.getNextPodcast((Podcast) list.get(2)));

        // Content version 1 is kept in preferences: a new process finds it without the database.
        TestSupport.useDatabase("no-such-database.json");
        assertEquals(3, episodes(morning).size());
    }

    @Test
    public void resumePositionsAreKeptPerEpisode() throws Exception {
        Podcast episode = (Podcast) episodes((PodcastHead) PodcastManager.getInstance().getCountryPodcasts().get(0)).get(0);
        // The position is saved as 42, then the in-memory value is zeroed so that the next read
        // must come from storage.
        episode.setResumePositionInSec(42);
        PodcastManager.getInstance().saveResumePosition(context, episode);
        episode.setResumePositionInSec(0);
        assertEquals(42, PodcastManager.getInstance().getResumePosition(context, episode));
        // getResumePosition also writes the stored 42 back onto the episode object.
        assertEquals(42, episode.getResumePositionInSec());
    }

    @Test
    public void aDownloadStartedFromAResultIsFollowedAndARemovedOneFails() throws Exception {
        // External storage is reported as mounted for the downloader in this test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<?> list = episodes((PodcastHead) PodcastManager.getInstance().getCountryPodcasts().get(0));
        PodcastDownloader downloader = PodcastDownloader.getInstance();
        List<String> told = new ArrayList<>();
        // Each result starts the next episode's download, as the listener may.
        downloader.setListener(new PodcastDownloader.DownloadListener() {
            // Each result is recorded and then starts the next episode from inside the callback,
            // so the downloader must accept a new start while it is reporting one.
            public void onDownloadComplete(Podcast podcast) { told.add("done " + podcast.getCode()); next(podcast); }
            public void onDownloadFailed(Podcast podcast) { told.add("failed " + podcast.getCode()); next(podcast); }
            private void next(Podcast podcast) {
                int i = list.indexOf(podcast) + 1;
                // After the third episode i equals 3, so the chain stops there.
                if (i < list.size()) downloader.startDownload(context, (Podcast) list.get(i));
            }
        });
        // The test takes the three enqueued requests to be numbered 0, 1 and 2, in order.
        downloader.startDownload(context, (Podcast) list.get(0));
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Idling delivers the id 0 broadcast: _1 is reported done and the listener starts _2 as id
        // 1.
        shadowOf(Looper.getMainLooper()).idle();
        // The second is cancelled from its notification: its row is gone.
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).remove(1L);
        // No broadcast is sent for id 1. Advancing the clock three seconds is what lets the
        // downloader see the missing row and report _2 failed, which starts _3 as id 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 2L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("done morning_show_1", "failed morning_show_2", "done morning_show_3"), told);
        // Once it has completed, the third episode no longer counts as downloading.
        assertFalse(downloader.isDownloading((Podcast) list.get(2)));
    }

    /**
     * Backdates the rewarded timestamp by storing now minus millis as a string under
     * key_rewarded_ad.
     */
    private void rewardedAgo(long millis) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("key_rewarded_ad", String.valueOf(System.currentTimeMillis() - millis)).apply();
    }

    @Test
    public void adConfigAndTheRewardedHour() {
        AdsManager ads = AdsManager.getInstance();
        // The ads key comes from the catalogue loaded in setUp.
        assertTrue(ads.getAdsKey().isValid());
        assertFalse(ads.isRewardedActive(context));
        // Without a reward, the time left is an empty string.
        assertEquals("", ads.getRewardedTimeLeft(context));
        ads.markRewardedAd(context);
        assertTrue(ads.isRewardedActive(context));
        // Half an hour and a bit later, 29 whole minutes and some seconds are left.
        rewardedAgo(1830000L);
        // 1,830,000 ms is 30.5 minutes, so 29 minutes 30 seconds of the hour remain, and they show
        // as "30".
        assertEquals("30", ads.getRewardedTimeLeft(context));
        // After an hour the window is over and cleared.
        rewardedAgo(3600001L);
        // 3,600,001 ms is one millisecond past the hour. The check reports inactive and also
        // empties the stored key, as the next line asserts.
        assertFalse(ads.isRewardedActive(context));
        assertEquals("", PreferenceHelper.getStringPref(context, "key_rewarded_ad"));
    }
}
