/*
 * Reads a JSON object from an app asset by file name; equality and hashing use the file name
 * alone.
 */
package com.amazon.firecard.arcus;

import android.content.Context;

import com.amazon.firecard.utility.FileUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * (Internal) JsonFile representation that's in the asset folder of the application.
 */

public final class AssetJsonFile implements JsonFile {
    
    private final String filename;
    
    public AssetJsonFile(String filename) {
        this.filename = filename;
    }
    
    @Override
    public JSONObject value(Context context) throws IOException,
            JSONException {
    	String baselineFileContents = FileUtils.getAssetFileContents(context, filename);
    	// Empty file contents give an empty object instead of being parsed.
    	return baselineFileContents.isEmpty() ?
    		new JSONObject() : new JSONObject(baselineFileContents);
    } 
    
    @Override
    public boolean equals(Object o) {
    	if (this == o) {
    		return true;
    	}
    	
    	if (o != null && AssetJsonFile.class == o.getClass()) {
    		AssetJsonFile jfo = (AssetJsonFile)o;
    		// Two files are equal when their names match exactly; filename must not be null here
    		// or in hashCode.
    		return filename.equals(jfo.filename);
    	}
    	
    	return false;
    }
    
    @Override
    public int hashCode() {
    	return filename.hashCode();
    }
}
