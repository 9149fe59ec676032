package com.amazon.firecard.utility;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utility methods for working with files.
 */
public final class FileUtils {

    /**
     * Retrieves the contents of a given asset as UTF-8 text, with its lines joined without
     * line separators.
     *
     * @param context the context whose assets are read
     * @param fileUri the asset path
     * @return the asset contents
     * @throws IOException if the asset cannot be read
     */
    public static String getAssetFileContents(Context context, String fileUri)
            throws IOException {
        // Both the stream and the reader close even when reading throws.
        try (InputStream inputStream = context.getAssets().open(fileUri);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {

            StringBuilder fileContentBuilder = new StringBuilder();
            String line;
            // readLine strips line terminators, so "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                fileContentBuilder.append(line);
            }

            return fileContentBuilder.toString();
        }
    }

    private FileUtils() {}
}
