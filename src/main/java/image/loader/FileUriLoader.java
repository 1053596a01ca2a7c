/*
 * Converts a String model into a Uri and delegates the load to a wrapped Uri loader chosen by data
 * type. canHandlePath accepts every String, so rejection happens only in buildLoadData, which
 * returns null when parsing yields nothing or the wrapped loader refuses the Uri. The three
 * factories fetch the wrapped loader from the registry for InputStream, AssetFileDescriptor and
 * ParcelFileDescriptor data respectively.
 */
package image.loader;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.bumptech.glide.load.Options;

import java.io.File;
import java.io.InputStream;

/**
 * Turns String models into Uris (plain paths become file Uris) and hands them to a Uri loader.
 */
public class FileUriLoader implements DataLoader {
    private final DataLoader modelLoader;

    private static Uri parseUri(String model) {
        if (TextUtils.isEmpty(model)) {
            return null;
        }

        // An absolute path skips parsing and becomes a file Uri directly, e.g. "/sdcard/a.jpg"
        // becomes a file Uri for that path.
        if (model.charAt(0) == '/') {
            return toFileUri(model);
        }

        Uri uri = Uri.parse(model);
        if (uri.getScheme() == null) {
            uri = toFileUri(model);
        }
        return uri;
    }

    private static Uri toFileUri(String path) {
        return Uri.fromFile(new File(path));
    }

    public FileUriLoader(DataLoader modelLoader) {
        this.modelLoader = modelLoader;
    }

    @Override
    public boolean canHandlePath(Object model) {
        return canHandlePath((String) model);
    }

    @Override
    public DataLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        return buildLoadData((String) model, width, height, options);
    }

    public DataLoader.LoadData buildLoadData(String model, int width, int height, Options options) {
        Uri uri = parseUri(model);
        // Returns null instead of throwing, so callers must handle a null LoadData for an empty
        // String or a Uri whose scheme the wrapped loader refuses.
        if (uri == null || !modelLoader.canHandlePath(uri)) {
            return null;
        }
        return modelLoader.buildLoadData(uri, width, height, options);
    }

    public boolean canHandlePath(String model) {
        return true;
    }

    public static class StreamFactory implements LoaderFactory {
        @Override
        public DataLoader build(LoaderRegistry multiFactory) {
            return new FileUriLoader(multiFactory.build(Uri.class, InputStream.class));
        }
    }

    public static final class AssetFileDescriptorFactory implements LoaderFactory {
        @Override
        public DataLoader build(LoaderRegistry multiFactory) {
            return new FileUriLoader(multiFactory.build(Uri.class, AssetFileDescriptor.class));
        }
    }

    public static class ParcelFileDescriptorFactory implements LoaderFactory {
        @Override
        public DataLoader build(LoaderRegistry multiFactory) {
            return new FileUriLoader(multiFactory.build(Uri.class, ParcelFileDescriptor.class));
        }
    }
}
