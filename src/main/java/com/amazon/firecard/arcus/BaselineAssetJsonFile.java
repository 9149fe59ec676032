package com.amazon.firecard.arcus;

import java.io.File;

/**
 * (Internal) Representation of a baseline.json file that defines the default values for the
 * app's remote settings.
 * 
 * The file is located in a directory sharing the name of its app under arcus_configs.
 */

public final class BaselineAssetJsonFile extends DecoratedJsonFile {
    
    public BaselineAssetJsonFile(String appName) {
    	// For appName "foo" on Android this is "arcus_configs/foo/baseline.json".
    	super(new CachedJsonFile("arcus_configs" + File.separator + appName
				+ File.separator + "baseline.json"));
    }
}
