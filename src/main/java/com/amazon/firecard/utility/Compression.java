package com.amazon.firecard.utility;

import android.util.Log;

import androidx.core.util.Pools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Utility class for String compression
 */
public final class Compression {
    private static final String TAG = FireLog.getTag(Compression.class);
    // max amount of memory resource allocation for the compression buffer
    private static final int MAX_COMPRESSION_BUFFER_SIZE = 1000000;
    // size of the pooled, reusable decompression buffers
    private static final int MIN_COMPRESSION_BUFFER_SIZE = 100000;
    // keeps up to 4 buffers for reuse to avoid unnecessary memory allocation
    private static final Pools.Pool<byte[]> BUFFER_POOL = new Pools.SynchronizedPool<>(4);

    /**
     * Provides a pre-allocated byte buffer, from an available pool if existing, or creates one.
     * @param maxUncompressedSize is the maximum expected size of the decompressed data
     * @return buffer to use for decompression
     */
    private static byte[] getDecompressionBuffer(int maxUncompressedSize) {
        // Use a standard size buffer where possible, otherwise allocate the size needed.
        byte[] buffer;
        // Sizes up to 100000 share pooled arrays of exactly 100000 bytes. Larger sizes get a
        // one-off array of the exact size, which is never pooled.
        if (maxUncompressedSize <= MIN_COMPRESSION_BUFFER_SIZE) {
            // An empty pool gives null here, so a fresh standard-size array is made instead.
            buffer = BUFFER_POOL.acquire();
            if (buffer == null) {
                buffer = new byte[MIN_COMPRESSION_BUFFER_SIZE];
            }
        } else {
            Log.w(TAG, "Uncompressed text size exceeded pre-allocated buffer, size = "
                    + maxUncompressedSize);
            buffer = new byte[maxUncompressedSize];
        }
        return buffer;
    }

    /**
     * Compresses the input string and returns a byte array
     * @param inputString to compress
     * @return compressed data, or null for a null or empty input
     */
    public static byte[] compress(String inputString) throws IOException {
        // Empty input gives null, not an empty gzip stream, so compressing "" and then
        // decompressing gives null rather than "".
        if (inputString == null || inputString.isEmpty())
            return null;
        // create a buffer with initial capacity equal to input size
        ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream(inputString.length());
        // Closing the gzip stream writes its trailer (CRC and size). toByteArray must come after
        // the close, or the output is truncated.
        try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayStream)) {
            // The platform default charset encodes here and also decodes in decompress, so both
            // ends must run with the same default.
            gzipOutputStream.write(inputString.getBytes());
        }
        return byteArrayStream.toByteArray();
    }

    /**
     * Decompresses the String from the given byte array
     * @param byteArrayData to decompress
     * @return decompressed string, or null if the input is null or the uncompressed size exceeds
     * the maximum allocation size
     * @throws IOException if compressed data is corrupted or contains invalid header information.
     */
    public static String decompress(byte[] byteArrayData) throws IOException {
        if (byteArrayData == null)
            return null;
        // Last 4 bytes of gzip stream hold the uncompressed size in little-endian form
        // little-endian bytes in the form  n=(byte0 | byte1 << 8 | byte2 << 16 | byte3 << 24)
        if (byteArrayData.length < 4)
            throw new IOException("Decompression stream corrupt, invalid GZIP format");
        // The & 0xFF stops bytes of 0x80 and above from sign-extending. For example, trailer bytes
        // 10 27 00 00 (hex) give 0x2710 = 10000.
        int uncompressedSize =
                ((byteArrayData[byteArrayData.length - 4] & 0xFF)) |
                        ((byteArrayData[byteArrayData.length - 3] & 0xFF) << 8) |
                        ((byteArrayData[byteArrayData.length - 2] & 0xFF) << 16) |
                        ((byteArrayData[byteArrayData.length - 1] & 0xFF) << 24);
        // Oversized data returns null instead of throwing, so callers must handle null for
        // non-null input too.
        if (uncompressedSize > MAX_COMPRESSION_BUFFER_SIZE) {
            Log.e(TAG, "Uncompressed text size exceeded maximum allocation size, size = "
                    + uncompressedSize);
            return null;
        }

        byte[] decompressionBuffer = getDecompressionBuffer(uncompressedSize);

        // Read the whole stream into a single buffer, which is reused through the pool unless
        // a large allocation was needed.
        String resultString;
        try (GZIPInputStream gzipInputStream =
                     new GZIPInputStream(new ByteArrayInputStream(byteArrayData))) {
            int totalReadLength = 0;
            int readLength;
            // Each read asks only for the bytes still expected. Once the total reaches the trailer
            // size, the length passed is 0, read returns 0, and the loop ends.
            while ((readLength = gzipInputStream.read(
                    decompressionBuffer,
                    totalReadLength,
                    uncompressedSize - totalReadLength))
                    > 0) {
                totalReadLength += readLength;
                if (totalReadLength > uncompressedSize) {
                    throw new IOException("Decompression stream corrupt, invalid size for " +
                            "returned stream length");
                }
            }
            // Only the bytes read are decoded. The rest of a pooled buffer still holds data from
            // earlier calls.
            resultString = new String(decompressionBuffer, 0, totalReadLength);
        } finally {
            // recycle buffer unless large allocation occurred
            if (decompressionBuffer.length == MIN_COMPRESSION_BUFFER_SIZE) {
                // This runs on exceptions too, so a pooled buffer is always handed back. A pool
                // that already holds 4 buffers drops it.
                BUFFER_POOL.release(decompressionBuffer);
            }
        }
        return resultString;
    }

    // disable constructor
    private Compression() {}
}
