// Stand-in for the SICS image cache library (com.amazon.sics), written from the launcher's calls.
package com.amazon.sics;

import java.io.File;

/** Configuration of a cache, made by {@link SicsConfigs.Builder}. */
public interface ISicsConfig {
    File getDlCacheDir();
}
