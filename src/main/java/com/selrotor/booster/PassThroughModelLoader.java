/*
 * Hands Glide's string model straight to the decoder: the fetcher returns the model itself as
 * data, so ApplicationIconDecoder receives the package name or path unchanged. One shared instance
 * is created lazily with double-checked locking, and each request gets a new fetcher.
 */
package com.selrotor.booster;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

class PassThroughModelLoader implements ModelLoader<String, String> {
    private static volatile PassThroughModelLoader instance = null;

    @Override
    public DataFetcher<String> getResourceFetcher(String model, int width, int height) {
        return buildFetcher(model, width, height);
    }

    static PassThroughModelLoader getInstance() {
        if (instance == null) {
            synchronized (PassThroughModelLoader.class) {
                if (instance == null) {
                    instance = new PassThroughModelLoader();
                }
            }
        }
        return instance;
    }

    private PassThroughModelLoader() {
    }

    /**
     * Width and height are ignored; nothing is opened or released, so cleanup and cancel have no
     * work to do.
     */
    public DataFetcher<String> buildFetcher(final String model, int width, int height) {
        return new DataFetcher<String>() {
            private String cachedId;

            @Override
            public String loadData(Priority priority) throws Exception {
                return model;
            }

            @Override
            public void cleanup() {
                // Do nothing.
            }

            @Override
            public String getId() {
                // The id is built once per fetcher from a constant prefix plus the model, so
                // different strings get different cache keys.
                if (cachedId == null) {
                    cachedId = "PassThroughString" + model;
                }
                return cachedId;
            }

            @Override
            public void cancel() {
                // Do nothing.
            }
        };
    }
}
