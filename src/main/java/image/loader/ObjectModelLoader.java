/*
 * Passes a model through unchanged as its own data. buildLoadData keys the load by the model
 * object and wraps it in a fetcher that hands it straight back. The loader and its factory are
 * both stateless singletons, so every registry build returns the same shared loader.
 */
package image.loader;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.signature.ObjectKey;

/**
 * A simple model loader that uses the given model object itself as the resulting data.
 */
public class ObjectModelLoader implements DataLoader {

    private static final ObjectModelLoader INSTANCE = new ObjectModelLoader();

    public static ObjectModelLoader getInstance() {
        return INSTANCE;
    }

    @Override
    public DataLoader.LoadData buildLoadData(Object obj, int width, int height, Options options) {
        // Because canHandlePath accepts every model, this loader matches anything it is registered
        // for. The key relies on the model's equals and hashCode.
        return new DataLoader.LoadData(new ObjectKey(obj), new ObjectDataFetcher(obj));
    }

    @Override
    public boolean canHandlePath(Object obj) {
        return true;
    }

    private static class ObjectDataFetcher implements DataFetcher {
        private final Object object;

        ObjectDataFetcher(Object obj) {
            this.object = obj;
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataCallback callback) {
            // Delivers the data synchronously on the calling thread, so cancel and cleanup have
            // nothing to stop or release.
            callback.onDataReady(object);
        }

        @Override
        public void cleanup() {
            // Do nothing.
        }

        @Override
        public void cancel() {
            // Do nothing.
        }

        @Override
        public Class getDataClass() {
            // Reports the model's runtime class, e.g. a String model reports String.class.
            return object.getClass();
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }

    /**
     * Factory for producing {@link ObjectModelLoader}s from {@link Object}s.
     */
    public static class ObjectModelLoaderFactory implements LoaderFactory {

        private static final ObjectModelLoaderFactory INSTANCE = new ObjectModelLoaderFactory();

        public static ObjectModelLoaderFactory getInstance() {
            return INSTANCE;
        }

        @Override
        public DataLoader build(LoaderRegistry multiFactory) {
            return ObjectModelLoader.getInstance();
        }
    }
}
