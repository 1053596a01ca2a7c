/*
 * Stand-in for ExoPlayer's OkHttp extension (com.google.android.exoplayer:extension-okhttp), which the
 * package registry does not serve at 2.19.1. Only the Factory members the app calls are here; the data
 * sources it makes are ExoPlayer's own DefaultHttpDataSource (exoplayer-core), given the user agent,
 * request headers and transfer listener set here and the OkHttpClient's timeouts and redirect policy.
 */
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public final class OkHttpDataSource {

    private OkHttpDataSource() {
    }

    public static final class Factory implements HttpDataSource.Factory {

        private final DefaultHttpDataSource.Factory delegate = new DefaultHttpDataSource.Factory();

        public Factory(Call.Factory callFactory) {
            if (callFactory instanceof OkHttpClient) {
                OkHttpClient client = (OkHttpClient) callFactory;
                delegate.setConnectTimeoutMs(client.connectTimeoutMillis())
                        .setReadTimeoutMs(client.readTimeoutMillis())
                        .setAllowCrossProtocolRedirects(client.followSslRedirects());
            }
        }

        public Factory setUserAgent(String userAgent) {
            delegate.setUserAgent(userAgent);
            return this;
        }

        public Factory setTransferListener(TransferListener transferListener) {
            delegate.setTransferListener(transferListener);
            return this;
        }

        @Override
        public Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
            delegate.setDefaultRequestProperties(defaultRequestProperties);
            return this;
        }

        @Override
        public HttpDataSource createDataSource() {
            return delegate.createDataSource();
        }
    }
}
