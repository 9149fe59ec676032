/*
 * Memoizes the parsed JSON of a wrapped JsonFile so the underlying read runs at most once per
 * instance. The first caller to win the compare-and-set on the shared AtomicReference runs the
 * FutureTask on its own thread, and every other caller waits up to ten seconds on that same
 * future. Equality and hashing come from DecoratedJsonFile and depend only on the wrapped file.
 */
package com.amazon.firecard.arcus;

import android.content.Context;

import com.amazon.firecard.utility.FireLog;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A wrapper for {@link JsonFile} that caches the file.
 */
public final class CachedJsonFile extends DecoratedJsonFile {
    private static final String TAG = FireLog.getTag(CachedJsonFile.class);

    /**
     * Holds null until the first call and never changes once set, so a read that failed stays
     * cached and later calls rethrow the same cause without reading again.
     */
    private final AtomicReference<Future<JSONObject>> cache = new AtomicReference<>();
    private final JsonFile jsonFile;

    public CachedJsonFile(JsonFile jsonFile) {
        super(jsonFile);
        this.jsonFile = jsonFile;
    }

    /**
     * Convenience form that caches an AssetJsonFile at the given asset path.
     */
    public CachedJsonFile(String relativeFilePath) {
        this(new AssetJsonFile(relativeFilePath));
    }

    /**
     * If multiple threads are in here at a time, only one will read the file; the rest will
     * grab it from the future object.
     */
    @Override
    public JSONObject value(final Context context) throws IOException, JSONException {
        Future<JSONObject> ret = this.cache.get();

        if (ret == null) {
            FutureTask<JSONObject> fileFuture = new FutureTask<>(new Callable<JSONObject>() {
                @Override
                public JSONObject call() throws Exception {
                    return jsonFile.value(context);
                }
            });
            ret = fileFuture;

            // Only the thread whose compare-and-set succeeds runs the task, synchronously, so its
            // own get below finds the result already there.
            if (this.cache.compareAndSet(null, ret)) {
                fileFuture.run();  // evaluate the value
            } else {
                // Losing threads discard their unrun task and take the winner's future instead.
                ret = this.cache.get();  // in case two FutureTasks are started.
            }
        }

        try {
            return ret.get(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException("Interrupted reading JSON from file", e);
        } catch (ExecutionException e) {
            // Unwraps the task's failure so callers see the same IOException or JSONException the
            // wrapped file threw; anything else becomes a RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof JSONException) {
                throw (JSONException) cause;
            } else if (cause instanceof IOException) {
                throw (IOException) cause;
            } else {
                throw new RuntimeException("Unexpected exception when reading from JSON file", cause);
            }
        } catch (TimeoutException e) {
            // A timeout is thrown unchecked, unlike an interrupt, which is reported as
            // IOException.
            throw new RuntimeException("Timeout reading JSON from file", e);
        }
    }
}
