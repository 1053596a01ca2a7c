/*
 * Finds an image's orientation or type by asking a list of ImageHeaderParser objects in order and
 * returning the first answer that is not unknown. Each public method wraps its source in an
 * OrientationReader or TypeReader that runs one parser and then puts the source back at its start,
 * so every parser reads the same bytes. getOrientationInternal and getTypeInternal drive the
 * parsers through that reader. A file descriptor source is reopened through its rewinder for each
 * parser, an InputStream is marked once and reset after each parser, and a ByteBuffer is rewound.
 * An exception from a parser ends the loop and propagates, but only after the source has been
 * restored.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class a_2 {

    /**
     * Every parser gets its own RecyclableBufferedInputStream over the rewinder's file descriptor.
     * The rewinder's rewindAndGet() is called again after each parser, whether it returned or threw.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, ParcelFileDescriptorRewinder fileDescriptorRewinder, final ArrayPool byteArrayPool) throws IOException {
        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream is = null;
                int orientation;
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(fileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    orientation = parser.getOrientation(is, byteArrayPool);
                } catch (Throwable th) {
                    // is stays null if rewindAndGet or a constructor threw, so release runs only
                    // on a wrapper that was built.
                    if (is != null) {
                        is.release();
                    }
                    fileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                // release hands the wrapper's buffer back to byteArrayPool; the rewinder is then
                // called again so the descriptor is restored for the next parser or the caller.
                is.release();
                fileDescriptorRewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        // A null stream skips every parser and reports UNKNOWN_ORIENTATION.
        if (is == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }
        // Replaying the stream for each parser needs mark and reset, so streams without mark
        // support are wrapped in a pool-backed RecyclableBufferedInputStream.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        final InputStream toOrient = is;
        // Each parser starts reading from the marked position
        toOrient.mark(5242880);
        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(toOrient, byteArrayPool);
                } finally {
                    // Resetting in finally returns the stream to the mark even when the parser
                    // throws, so the caller gets it back at the marked position.
                    toOrient.reset();
                }
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> parsers, ByteBuffer buffer, final ArrayPool byteArrayPool) throws IOException {
        // A null buffer skips every parser and reports UNKNOWN_ORIENTATION.
        if (buffer == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }
        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(buffer, byteArrayPool);
                } finally {
                    // Rewinding in finally sets the position back to zero after each parser,
                    // whether it returned or threw.
                    ByteBufferUtil.rewind(buffer);
                }
            }
        });
    }

    private static int getOrientationInternal(List<ImageHeaderParser> parsers, OrientationReader orientationReader) throws IOException {
        // The first parser that reports a known orientation wins, and later parsers are never run:
        // for parsers [A, B], where A returns UNKNOWN_ORIENTATION and B returns 6, the result is
        // 6. An empty list returns UNKNOWN_ORIENTATION.
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            int orientation = orientationReader.getOrientationAndRewind(parsers.get(i));
            if (orientation != ImageHeaderParser.UNKNOWN_ORIENTATION) {
                return orientation;
            }
        }
        return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, ParcelFileDescriptorRewinder fileDescriptorRewinder, final ArrayPool byteArrayPool) throws IOException {
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream is = null;
                ImageHeaderParser.ImageType type;
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(fileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    // getType takes only the stream; byteArrayPool is used here just to back the
                    // buffered wrapper.
                    type = parser.getType(is);
                } catch (Throwable th) {
                    if (is != null) {
                        is.release();
                    }
                    fileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                is.release();
                fileDescriptorRewinder.rewindAndGet();
                return type;
            }
        });
    }

    /**
     * A null stream returns UNKNOWN. Otherwise the mark and reset rules of getOrientation for an
     * InputStream apply.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        final InputStream inputStream = is;
        // Each parser starts reading from the marked position
        inputStream.mark(5242880);
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(inputStream);
                } finally {
                    inputStream.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, ByteBuffer buffer) throws IOException {
        // A null buffer skips every parser and reports ImageType.UNKNOWN.
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(buffer);
                } finally {
                    ByteBufferUtil.rewind(buffer);
                }
            }
        });
    }

    /**
     * This follows getOrientationInternal: the first type other than UNKNOWN is returned, and an
     * empty list or all-UNKNOWN answers give UNKNOWN.
     */
    private static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> parsers, TypeReader typeReader) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType type = typeReader.getTypeAndRewind(parsers.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * An implementation runs one parser and must leave its source back at the start before
     * returning or throwing, because the loops reuse that source for the next parser.
     */
    private interface OrientationReader {
        int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    private interface TypeReader {
        ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
