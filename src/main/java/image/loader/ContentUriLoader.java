/*
 * Routes file, content and android.resource Uris to a fetcher. canHandlePath accepts a Uri only if
 * its scheme is in the supported set. buildLoadData pairs an ObjectKey of the Uri with a fetcher
 * from the injected UriFetcherFactory. Each of the three nested factories implements both
 * LoaderFactory and UriFetcherFactory, so build passes the factory itself to a new
 * ContentUriLoader, which later calls its createFetcher for each Uri. The Object overloads cast to
 * Uri, so a model of another type throws ClassCastException.
 */
package image.loader;

import android.content.ContentResolver;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.signature.ObjectKey;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A {@link DataLoader} for {@link Uri}s with the scheme
 * {@link ContentResolver#SCHEME_FILE}, {@link ContentResolver#SCHEME_CONTENT} or
 * {@link ContentResolver#SCHEME_ANDROID_RESOURCE}.
 */
public class ContentUriLoader implements DataLoader {

    /**
     * Lookups compare the Uri's scheme string exactly, so a relative Uri, whose scheme is null, is
     * rejected. The set cannot be modified after it is built.
     */
    private static final Set SUPPORTED_SCHEMES =
            Collections.unmodifiableSet(
                    new HashSet<>(
                            Arrays.asList(
                                    ContentResolver.SCHEME_FILE,
                                    ContentResolver.SCHEME_CONTENT,
                                    ContentResolver.SCHEME_ANDROID_RESOURCE)));

    /**
     * Decides which fetcher each load gets; the loader's own logic is the same whichever factory
     * is supplied.
     */
    private final UriFetcherFactory factory;

    public ContentUriLoader(UriFetcherFactory factory) {
        this.factory = factory;
    }

    @Override
    public boolean canHandlePath(Object model) {
        return canHandlePath((Uri) model);
    }

    @Override
    public DataLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        return buildLoadData((Uri) model, width, height, options);
    }

    public DataLoader.LoadData buildLoadData(Uri uri, int width, int height, Options options) {
        // The cache key depends only on the Uri, so requests that differ in width, height or
        // options share one key. None of those three values reaches the fetcher.
        return new DataLoader.LoadData(new ObjectKey(uri), factory.createFetcher(uri));
    }

    public boolean canHandlePath(Uri uri) {
        return SUPPORTED_SCHEMES.contains(uri.getScheme());
    }

    public interface UriFetcherFactory {
        DataFetcher createFetcher(Uri uri);
    }

    public static final class ResourceFetcherFactory implements LoaderFactory, UriFetcherFactory {
        private final ContentResolver contentResolver;

        public ResourceFetcherFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public DataFetcher createFetcher(Uri uri) {
            return new com.bumptech.glide.load.data.a_2(contentResolver, uri);
        }

        @Override
        public DataLoader build(LoaderRegistry multiFactory) {
            // The factory passes itself in, so every loader it builds creates fetchers through
            // this same factory and ContentResolver.
            return new ContentUriLoader(this);
        }
    }

    public static class MediaStoreFetcherFactory implements LoaderFactory, UriFetcherFactory {
       private final ContentResolver contentResolver;

        public MediaStoreFetcherFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public DataFetcher createFetcher(Uri uri) {
            return new com.bumptech.glide.load.data.i_2(contentResolver, uri);
        }

        @Override
        public DataLoader build(LoaderRegistry multiFactory) {
            return new ContentUriLoader(this);
        }
    }


    public static class ContentUriFetcherFactory implements LoaderFactory, UriFetcherFactory {
        private final ContentResolver contentResolver;

        public ContentUriFetcherFactory(ContentResolver contentResolver) {
           this.contentResolver = contentResolver;
        }

        @Override
        public DataFetcher createFetcher(Uri uri) {
            return new com.bumptech.glide.load.data.n_2(contentResolver, uri);
        }

        @Override
        public DataLoader build(LoaderRegistry multiFactory) {
           return new ContentUriLoader(this);
        }
    }

}
