/*
 * Falls back to a fixed JSON string when an asset is absent, otherwise delegates to an
 * AssetJsonFile on the same path; equality adds the fallback text to the wrapped file's.
 */
package com.amazon.firecard.arcus;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An asset {@link JsonFile} that returns constant default file contents if the file doesn't exist.
 * It does this by proactively opening the asset.
 */
public final class OptionalAssetJsonFile extends DecoratedJsonFile {
    private final String defaultValue;
    private final String filePath;

    public OptionalAssetJsonFile(String relativeFilePath, String parentDirectory, String defaultFileContents) {
        // Example: relativeFilePath "a.json" with parentDirectory "arcus_configs" gives
        // "arcus_configs/a.json" where the separator is '/'.
        this(parentDirectory + File.separator + relativeFilePath, defaultFileContents);
    }

    private OptionalAssetJsonFile(String filePathFromAssets, String backupValue) {
        super(new AssetJsonFile(filePathFromAssets));
        this.filePath = filePathFromAssets;
        this.defaultValue = backupValue;
    }

    @Override
    public JSONObject value(Context context) throws IOException, JSONException {
        try {
            // Opening and closing the asset only probes that it exists; only FileNotFoundException
            // selects the fallback, and other IOExceptions propagate.
            context.getResources().getAssets().open(this.filePath).close();
        } catch (FileNotFoundException e) {
            // The fallback string is parsed anew on every call, so a malformed default surfaces as
            // JSONException here.
            return new JSONObject(defaultValue);
        }

        return super.value(context);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;

        // The cast holds because super.equals already required the same class; defaultValue must
        // be non-null here and in hashCode.
        OptionalAssetJsonFile that = (OptionalAssetJsonFile) o;

        return defaultValue.equals(that.defaultValue);
    }

    @Override
    public int hashCode() {
        int result = defaultValue.hashCode();
        result = 31 * result + super.hashCode();
        return result;
    }
}
