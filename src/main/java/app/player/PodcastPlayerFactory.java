package app.player;

import android.content.Context;

import com.telvatro.radiolite.models.Podcast;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

/**
 * DataSource Factory for Podcast player
 */
class PodcastPlayerFactory implements DataSource.Factory {

    // maximum size of the podcast cache
    private static final long REQUIRED_DISK_SPACE_FOR_PODCAST = 1024 * 1024 * 150;

    private final Context context;
    private final Podcast podcast;
    private final DefaultDataSource.Factory dataSourceFactory;

    /**
     * cache of the podcast currently played, replaced for each new data source
     */
    private static SimpleCache cache;

    /**
     * The transfer listener is attached once here, so every data source built by createDataSource() reports
     * through the same listener.
     */
    PodcastPlayerFactory(final Context context, final DefaultBandwidthMeter transferListener, final DataSource.Factory upstreamFactory, final Podcast podcast) {
        this.context = context;
        this.podcast = podcast;
        this.dataSourceFactory = new DefaultDataSource.Factory(context, upstreamFactory)
                .setTransferListener(transferListener);
    }

    @Override
    public DataSource createDataSource() {

        // 1024 * 1024 * 150 = 157,286,400 bytes, the same limit used for the evictor and for the
        // cache sink below.
        LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(REQUIRED_DISK_SPACE_FOR_PODCAST);

        // The static cache is shared by every factory, so each call replaces the one made by the
        // previous call.
        if (cache != null) {
            cache.release();
        }
        cache = new SimpleCache(DownloadStorage.getPodcastCacheFile(context, podcast.getCode()), evictor);

        return new CacheDataSource(
                cache,
                dataSourceFactory.createDataSource(),
                new FileDataSource(),
                new CacheDataSink(cache, REQUIRED_DISK_SPACE_FOR_PODCAST),
                3, null);
    }
}
