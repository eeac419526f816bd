/*
 * Finds an image's orientation or format by offering one source, a file descriptor, stream or
 * buffer, to each header parser in list order. Each public method wraps its source in a g_2 or h_2
 * callback, and d or h walks the parsers and returns the first answer that is not the not-found
 * value, -1 or UNKNOWN. Every callback rewinds its source after a parser reads it, so the next
 * parser starts from the same position.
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

public abstract class ImageHeaderParserUtils {
    public static int getOrientation(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool arrayPool) throws IOException {
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream bufferedStream = null;
                try {
                    // A new buffered stream is opened on the rewound descriptor for each parser,
                    // borrowing its buffer from arrayPool.
                    bufferedStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    return imageHeaderParser.getOrientation(bufferedStream, arrayPool);
                } finally {
                    if (bufferedStream != null) {
                        // Releasing returns the borrowed buffer to the pool; this finally block
                        // also runs when the parser throws.
                        bufferedStream.release();
                    }
                    // Rewinds again so the descriptor is left at its start for the next parser or
                    // caller.
                    parcelFileDescriptorRewinder.rewindAndGet();
                }
            }
        });
    }

    public static int getOrientation(final List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool arrayPool) throws IOException {
        // A null stream yields -1 without consulting any parser.
        if (inputStream == null) {
            return -1;
        }
        if (!inputStream.markSupported()) {
            // Parsers rely on mark and reset to re-read the header, so a stream without them is
            // wrapped in a pooled buffered stream.
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        final InputStream inputStream2 = inputStream;
        // The read limit is 5 MiB (5 * 1024 * 1024 = 5242880 bytes); a parser reading past it can
        // make reset fail with IOException.
        inputStream2.mark(5242880);
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(inputStream2, arrayPool);
                } finally {
                    // Resetting to the mark lets the next parser see the same bytes the previous
                    // one consumed.
                    inputStream2.reset();
                }
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> list, final ByteBuffer byteBuffer, final ArrayPool arrayPool) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(byteBuffer, arrayPool);
                } finally {
                    // Rewinding puts the buffer back to its start so each parser reads the whole
                    // header.
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Returns the first orientation other than -1, in list order; an empty list or all parsers
     * answering -1 gives -1, and an IOException stops the loop. For example, with parsers
     * answering -1 then 6, the result is 6 and later parsers are never called.
     */
    public static int d(List<ImageHeaderParser> list, g_2 orientationReader) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int orientation = orientationReader.a(list.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool arrayPool) throws IOException {
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream bufferedStream = null;
                try {
                    bufferedStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    return imageHeaderParser.getType(bufferedStream);
                } finally {
                    if (bufferedStream != null) {
                        bufferedStream.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool arrayPool) throws IOException {
        // A null stream is UNKNOWN; otherwise the stream is buffered and marked exactly as in the
        // orientation lookup.
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        final InputStream inputStream2 = inputStream;
        inputStream2.mark(5242880);
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(inputStream2);
                } finally {
                    inputStream2.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(byteBuffer);
                } finally {
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Same first-match walk as d, with UNKNOWN as the not-found value; for example, UNKNOWN then
     * JPEG gives JPEG.
     */
    public static ImageHeaderParser.ImageType h(List<ImageHeaderParser> list, h_2 typeReader) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType imageType = typeReader.a(list.get(i));
            if (imageType != ImageHeaderParser.ImageType.UNKNOWN) {
                return imageType;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public interface h_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    public interface g_2 {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
