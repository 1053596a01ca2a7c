/*
 * Copies an InputStream into a file through a buffer borrowed from a shared ArrayPool. It reports
 * success as a boolean instead of throwing; encode casts its data to InputStream and delegates to
 * writeStream.
 */
package image.loader;

import android.util.Log;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes an InputStream to the given File.
 */
public class StreamFileEncoder implements Encoder {
    private final ArrayPool byteArrayPool;

    public StreamFileEncoder(ArrayPool byteArrayPool) {
        this.byteArrayPool = byteArrayPool;
    }

    @Override
    public boolean encode(Object data, File file, Options options) {
        return writeStream((InputStream) data, file, options);
    }

    public boolean writeStream(InputStream inputStream, File file, Options options) {
        boolean z = false;
        // The loop writes only the count returned by each read, so a partly filled buffer never
        // writes stale bytes.
        byte[] bArr = this.byteArrayPool.get(ArrayPool.STANDARD_BUFFER_SIZE_BYTES, byte[].class);
        OutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            while (true) {
                int read = inputStream.read(bArr);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(bArr, 0, read);
            }
            // Closing inside the try means a failed close counts as failure. True is returned only
            // after all bytes are written and the stream is closed.
            fileOutputStream.close();
            z = true;
        } catch (IOException e) {
            // Level 3 is Log.DEBUG. An IOException leaves the result false, and any bytes already
            // written stay in the file.
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            // The stream is closed again here; a second close is harmless and its failure is ignored.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException unused) {
                }
            }
            // Because this runs in finally, the buffer goes back to the pool on every exit path
            // and must not be used afterwards.
            this.byteArrayPool.put(bArr);
        }
        return z;
    }
}
