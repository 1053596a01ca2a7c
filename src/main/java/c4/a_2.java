/*
 * An ExoPlayer ExtractorsFactory; the URI overload passes itself, the URI and the response headers
 * on to build its result.
 */
package c4;

import android.net.Uri;

import b4.q_2;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import java.util.Map;

public final class a_2 implements ExtractorsFactory {
    @Override
    public final Extractor[] createExtractors() {
        return b_2.a();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map responseHeaders) {
        return q_2.a(this, uri, responseHeaders);
    }
}
