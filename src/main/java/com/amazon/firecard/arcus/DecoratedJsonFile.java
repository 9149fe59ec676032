package com.amazon.firecard.arcus;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for implementors of the {@link JsonFile} wrapper to avoid overriding both
 * {@link JsonFile#equals(Object)} and {@link JsonFile#hashCode()}.
 */
abstract class DecoratedJsonFile implements JsonFile {
    /**
     * Equality and hash come only from this wrapped file.
     */
    private final JsonFile jsonFile;

    DecoratedJsonFile(JsonFile jsonFile) {
        this.jsonFile = jsonFile;
    }

    @Override
    public JSONObject value(Context context) throws IOException, JSONException {
        return jsonFile.value(context);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match keeps, say, a CachedJsonFile from equalling an
        // OptionalAssetJsonFile that wraps an equal file.
        if (o == null || getClass() != o.getClass()) return false;

        DecoratedJsonFile that = (DecoratedJsonFile) o;

        return jsonFile.equals(that.jsonFile);
    }

    @Override
    public int hashCode() {
        return jsonFile.hashCode();
    }
}
