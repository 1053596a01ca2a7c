package app.player;

import android.content.Context;

import com.telvatro.radiolite.models.Podcast;

import r5.b0_2;
import r5.v_2;
import r5.w_2;

import s5.r_2;
import s5.t_2;

/**
 * DataSource Factory for Podcast player
 */
class PodcastPlayerFactory implements r5.o_2.a_2 {

    // maximum size of the podcast cache
    private static final long REQUIRED_DISK_SPACE_FOR_PODCAST = 1024 * 1024 * 150;

    private final Context context;
    private final Podcast podcast;
    private final w_2.a_2 dataSourceFactory;

    /**
     * cache of the podcast currently played, replaced for each new data source
     */
    private static t_2 cache;

    /**
     * The transfer listener is attached once here, so every data source built by a() reports
     * through the same listener.
     */
    PodcastPlayerFactory(final Context context, final v_2 transferListener, final r5.o_2.a_2 upstreamFactory, final Podcast podcast) {
        this.context = context;
        this.podcast = podcast;
        this.dataSourceFactory = new w_2.a_2(context, upstreamFactory)
                .c(transferListener);
    }

    @Override
    public r5.o_2 a() {

        // 1024 * 1024 * 150 = 157,286,400 bytes, the same limit used for the evictor and for the
        // cache sink below.
        r_2 evictor = new r_2(REQUIRED_DISK_SPACE_FOR_PODCAST);

        // The static cache is shared by every factory, so each call replaces the one made by the
        // previous call.
        if (cache != null) {
            cache.x();
        }
        cache = new t_2(DownloadStorage.getPodcastCacheFile(context, podcast.getCode()), evictor);

        return new s5.c_2(
                cache,
                dataSourceFactory.a(),
                new b0_2(),
                new s5.b_2(cache, REQUIRED_DISK_SPACE_FOR_PODCAST),
                3, null);
    }
}
