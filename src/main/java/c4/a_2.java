package c4;

import android.net.Uri;

import b4.l_2;
import b4.q_2;
import b4.r_2;

import java.util.Map;

public final class a_2 implements r_2 {
    @Override
    public final l_2[] a() {
        return b_2.a();
    }

    @Override
    public l_2[] b(Uri uri, Map responseHeaders) {
        // Delegates to q_2.a with this instance, the URI and headers.
        return q_2.a(this, uri, responseHeaders);
    }
}
