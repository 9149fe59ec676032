package com.amazon.firelauncher.cardproducer.utils.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * HttpUtils contains a collection of methods that are frequently used
 * for an HTTP request.
 */
final public class HttpUtils {

    private HttpUtils() { }

    /**
     * Checks network connectivity status
     * @param context application context
     * @return true if connected to the network, false otherwise
     */
    public static boolean isNetworkConnected(final Context context) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as not connected. A network that is still
        // connecting counts as connected.
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null &&
                activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Utility method for reading the given input stream into a string.
     * Line breaks are dropped and the given input stream is closed.
     * @param inputStream the stream to be read
     * @return the string representation of the data read
     * @throws IOException
     */
    public static String readStreamToString(final InputStream inputStream) throws IOException {
        // Uses the platform default charset. Line separators are removed, so "a\nb" comes back as
        // "ab". Closing the reader also closes the given stream.
        try (final BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(inputStream)))) {
            final StringBuilder strBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                strBuilder.append(line);
            }
            return strBuilder.toString();
        }
    }

}
