/*
 * Accepts Uris whose scheme is exactly http or https and forwards them as UrlModel text to a
 * loader for UrlModel models. The factory obtains that loader from the registry for UrlModel to
 * InputStream.
 */
package image.loader;

import android.net.Uri;

import com.bumptech.glide.load.Options;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A {@link DataLoader} that hands http and https {@link Uri}s to the given wrapped
 * {@link DataLoader} as {@link UrlModel}s.
 */
public class HttpUriLoader implements DataLoader {
    private static final Set HTTP_SCHEMES =
            Collections.unmodifiableSet(
                    new HashSet<>(Arrays.asList("http", "https")));

    private final DataLoader loader;

    public HttpUriLoader(DataLoader loader) {
        this.loader = loader;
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
        // The UrlModel is built from the Uri's full string form. The wrapped loader's result,
        // including null, is returned unchanged.
        return loader.buildLoadData(new UrlModel(uri.toString()), width, height, options);
    }

    public boolean canHandlePath(Uri uri) {
        return HTTP_SCHEMES.contains(uri.getScheme());
    }

    public static class HttpUriLoaderFactory implements LoaderFactory {
        @Override
        public DataLoader build(LoaderRegistry multiFactory) {
            return new HttpUriLoader(multiFactory.build(UrlModel.class, InputStream.class));
        }
    }
}
