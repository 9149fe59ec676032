package com.amazon.firecard.cda.contract;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pools;

import com.amazon.firecard.utility.FireLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses and decompresses strings.
 */
@Deprecated
public class Compression {
    private Compression() {
    }

    /**
     * Keeps at most four spare 100000-byte buffers; any further released buffer is dropped.
     */
    private static final Pools.Pool<byte[]> BUFFER_POOL = new Pools.SynchronizedPool<>(4);

    private static final String TAG = FireLog.getTag(Compression.class);
    private static final int DECOMPRESSION_BUFFER_SIZE = 100000;
    private static final int MAX_ALLOCATION_SIZE = 1000000;

    @NonNull
    private static byte[] getDecompressionBuffer(final int uncompressedTextSize) {
        // Pre-allocate 100K buffers in hope we can reuse it again; otherwise allocate and throw
        // these buffers away. Any decompression size greater than MAX_ALLOCATION_SIZE will be
        // rejected early, saving a bunch of wasted allocations.
        if (uncompressedTextSize <= DECOMPRESSION_BUFFER_SIZE) {
            @Nullable byte[] recycledBuffer = BUFFER_POOL.acquire();
            if (recycledBuffer == null) {
                recycledBuffer = new byte[DECOMPRESSION_BUFFER_SIZE];
            }
            return recycledBuffer;
        } else {
            Log.w(TAG, "Uncompressed text size exceeded pre-allocated buffer, size = "
                    + uncompressedTextSize);
            // Buffers of any other length are never put back in the pool; see the length check in
            // decompress.
            return new byte[uncompressedTextSize];
        }
    }

    /**
     * Utility method to compress a string into gzip format
     *
     * @param rawText The raw characters we want to compress.
     * @return Compressed byte-encoded string. This returns null if the raw text string passed in
     * is null/empty.
     */
    @Nullable
    public static byte[] compress(@Nullable final String rawText) throws IOException {
        // Empty input yields null rather than an empty gzip stream, so decompressing the result
        // gives null, not "".
        if (rawText == null || rawText.isEmpty()) {
            return null;
        }

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(rawText.length());
        // The stream must be closed before toByteArray, because closing writes the gzip trailer
        // that decompress reads the size from.
        try (GZIPOutputStream zipStream = new GZIPOutputStream(byteStream)) {
            zipStream.write(rawText.getBytes());
        }
        return byteStream.toByteArray();
    }

    /**
     * Utility method to decompress gzip'ped bytes into an expanded, human readable string
     *
     * @param compressedBytes The compressed byte-encoded characters we want to obtain an expanded
     *                        String for.
     * @return Raw String data read from the raw bytes input.
     */
    @Nullable
    public static String decompress(@Nullable final byte[] compressedBytes) throws IOException {
        // Fewer than 4 bytes cannot hold the size trailer.
        if (compressedBytes == null || compressedBytes.length < 4) {
            return null;
        }
        // While it's entirely possible to get an uncompressed length in GZip format from the
        // compressed stream itself, we can definitely get it from the last 4 bytes of the file
        // which is set by design by the maker of the stream.
        int footerStart = compressedBytes.length - 4;
        // The trailer is little-endian: array bytes 10 27 00 00 (hex) give 0x2710 = 10000.
        int uncompressedTextSize = ((compressedBytes[footerStart + 3] & 0xFF) << 24 |
                (compressedBytes[footerStart + 2] & 0xFF) << 16 |
                (compressedBytes[footerStart + 1] & 0xFF) << 8 |
                (compressedBytes[footerStart] & 0xFF));
        if (uncompressedTextSize > MAX_ALLOCATION_SIZE) {
            Log.wtf(TAG, "Uncompressed text size exceeded maximum allocation size, size = "
                    + uncompressedTextSize);
            return null;
        }
        // A size up to 100000 gets a pooled buffer that may be longer than needed; reads are
        // bounded by the declared size, not by the buffer length.
        byte[] largeBuffer = getDecompressionBuffer(uncompressedTextSize);
        try {
            int bytesReadTotal = 0;
            try (
                    GZIPInputStream deflaterStream =
                            new GZIPInputStream(new ByteArrayInputStream(compressedBytes))
            ) {
                while (true) {
                    // The length requested shrinks to zero once the declared size is read, so read
                    // returns 0 and the loop ends; it also ends on -1 at end of stream. Output
                    // beyond the declared size is never read.
                    int readBytes = deflaterStream.read(
                            largeBuffer, bytesReadTotal, uncompressedTextSize - bytesReadTotal);

                    if (readBytes > 0) {
                        bytesReadTotal += readBytes;
                        if (bytesReadTotal > uncompressedTextSize) {
                            throw new IOException("Decompression stream corrupt,"
                                    + " invalid size for returned stream length");
                        }
                    } else {
                        break;
                    }
                }
            }

            // The String copies the bytes, so the buffer can go back to the pool in finally.
            return new String(largeBuffer, 0, bytesReadTotal);
        } finally {
            // Runs on success and on exception; only buffers of the pooled size are returned,
            // one-off larger buffers are left to the garbage collector.
            if (largeBuffer.length == DECOMPRESSION_BUFFER_SIZE) {
                BUFFER_POOL.release(largeBuffer);
            }
        }
    }
}
