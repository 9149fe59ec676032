package com.amazon.firelauncher.images.launcherscheme;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.sics.DownloadSchemeResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ContentSchemeResolver extends BaseSchemeResolver {

    private static final String TAG = FireLog.getTag(ContentSchemeResolver.class);
    /**
     * Volatile so the unsynchronized first check in getInstance never sees a half-built object.
     */
    private static volatile ContentSchemeResolver instance = null;

    /**
     * One lock object per provider authority, shared by all instances, so permission requests to
     * one producer run one at a time while different producers proceed in parallel.
     */
    private static ConcurrentHashMap<String, Object> locks = new ConcurrentHashMap<>();
    private final Context context;
    private final ContentResolver resolver;
    /**
     * The contentImages folder under the files dir; each copied image gets a file inside it named
     * from its URI.
     */
    private final File imageDir;

    private final DownloadSchemeResolver downloadSchemeResolver;

    /**
     * Double-checked lazy creation: only the first caller's context is used, and later contexts
     * are ignored.
     */
    public static ContentSchemeResolver getInstance(Context context){
        if (instance == null){
            synchronized (ContentSchemeResolver.class){
                if (instance == null){
                    instance = new ContentSchemeResolver(context);
                }
            }
        }
        return  instance;
    }
    ContentSchemeResolver(final Context context) {
        super();
        this.context = context.getApplicationContext();
        this.imageDir = new File(context.getFilesDir(), "contentImages");
        this.resolver = context.getContentResolver();
        // The download step: validate, create imageDir on first use, secure read access, then copy
        // into the file that getDownloadedPath looks for, and return its absolute path.
        this.downloadSchemeResolver = new DefaultDownloadSchemeResolver(imageDir) {
            @Override
            public String download(String uri) throws Exception {
                if(!validateUrl(uri)) {
                    throw new Exception("Unrecognized scheme for uri: " + uri);
                }
                // Same file that getDownloadedPath checks, so the two always agree on where a
                // URI's copy lives.
                final String imagePath = getExpectedDownloadFile(uri).getAbsolutePath();

                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }

                // Check permission and request
                requestFileProviderPermissionIfNeeded(uri);

                // Copy content image from external file source into firelauncher folder. A copy
                // that fails leaves no file behind, so no later lookup takes it as downloaded.
                if (!writeToFile(uri, imagePath)) {
                    new File(imagePath).delete();
                    throw new Exception("Failed to copy content image for uri: " + uri);
                }

                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Image has downloaded to: " + imagePath);
                }
                return imagePath;
            }
        };
    }

    @Override
    public DownloadSchemeResolver getDownloadSchemeResolver() {
        return downloadSchemeResolver;
    }

    /**
     * Width and height are ignored because the image is copied whole, so a valid URI is its own
     * encoding; anything validateUrl rejects gives null.
     */
    @Override
    public String encodeUrl(String originalUrl, Integer width, Integer height) {
        if(validateUrl(originalUrl)) {
            return originalUrl;
        }
        return null;
    }

    /**
     * Encoding is the identity, so parsing returns the same string for a valid URI and null
     * otherwise.
     */
    @Override
    public String parseUrl(String encodedUrl) {
        if(validateUrl(encodedUrl)) {
            return encodedUrl;
        }
        return null;
    }

    /**
     * Does nothing once a persisted grant exists for the image's folder; otherwise it requests and
     * persists one while holding the lock for that authority. A refused grant is logged, not
     * thrown.
     */
    protected void requestFileProviderPermissionIfNeeded(String uri) {
        // Media urls never need a permission grant
        if(uri.startsWith("content://media")) {
            return;
        }

        final String parentFolderPath = getParentFolderPath(uri);

        final String contentProviderAuthority = getPermissionProviderAuthority(parentFolderPath);

        // Acquired before the grant check, so each exit path below must release it; it is null
        // when no provider has that authority, and then the call is skipped and only
        // takePersistableUriPermission is tried.
        final ContentProviderClient contentProvider = getPermissionContentProvider(contentProviderAuthority);

        // If the permission has previously been granted, return early
        if (isGrantedUriPermission(parentFolderPath)) {
            if (contentProvider != null) {
                contentProvider.release();
            }
            return;
        }

        // Create a lock specifically for the provider authority.
        final Object frsLock = new Object();
        // putIfAbsent returns the lock already stored, or null when this call's new object was
        // stored, so every thread for one authority synchronizes on the same object.
        Object lock = locks.putIfAbsent(contentProviderAuthority, frsLock);

        if (lock == null) {
            lock = frsLock;
        }

        synchronized (lock) {
            // Check permission again. Another thread might have already taken the permission and
            // set the flag.
            if (!isGrantedUriPermission(parentFolderPath)) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "No permission granted. Requesting producer to give access.");
                }
                try {
                    Bundle extras = new Bundle();
                    if (contentProvider != null) {
                        // The returned Bundle is not read; success shows only as a persisted grant
                        // that isGrantedUriPermission finds later.
                        contentProvider.call("RequestFileProviderReadPermission",
                                parentFolderPath,
                                extras);
                    }

                    // Persist the read permission the producer granted on the shared folder.
                    resolver.takePersistableUriPermission(Uri.parse(parentFolderPath), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (RemoteException e) {
                    // Failures are logged, not rethrown, so download still goes on to attempt the
                    // copy without the grant.
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        Log.wtf(TAG, String.format("Failed to request file provider permission for image url %s", uri), e);
                    }
                }catch (SecurityException e){
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        Log.wtf(TAG, String.format("Failed to take persistable permission for image url %s", uri), e);
                    }
                }finally {
                    if (contentProvider != null) {
                        contentProvider.release();
                    }
                }
            } else {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Another thread has already taken permission for %s.", parentFolderPath));
                }
                if (contentProvider != null) {
                    contentProvider.release();
                }
            }
        }
    }

    private boolean isGrantedUriPermission(String sharedFolderUrl) {
        boolean isPermitted = false;
        List<UriPermission> uriPermissions = resolver.getPersistedUriPermissions();
        for(UriPermission uriPermission : uriPermissions){
            if(uriPermission.getUri().toString().equals(sharedFolderUrl)){
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Permission granted: %s", uriPermission));
                }
                isPermitted = true;
                break;
            }
        }
        return isPermitted;
    }

    /**
     * An unstable client, so the producer's process dying does not kill this one; the result is
     * null when no provider is registered under the authority.
     */
    private ContentProviderClient getPermissionContentProvider(final String contentProviderAuthority) {
        return resolver.acquireUnstableContentProviderClient(
                new Uri.Builder().scheme("content").authority(contentProviderAuthority).build()
        );
    }

    /**
     * Copies in 1 KB chunks. Open, read and write errors are logged, not thrown, and a partly
     * written file may stay at path. Both streams are closed in finally. Returns whether the whole
     * stream was copied.
     */
    private boolean writeToFile(final String url, String path) {
        InputStream input = null;
        OutputStream output = null;
        boolean copied = false;
        try {
            input = resolver.openInputStream(Uri.parse(url));
            output = new FileOutputStream(path);
            byte buffer[] = new byte[1024];
            int len;
            // This inner catch covers read and write errors and the outer one covers failures to
            // open either stream; copied becomes true only if the loop finishes without an
            // exception.
            try {
                while ((len = input.read(buffer)) > 0) {
                    output.write(buffer, 0, len);
                }
                copied = true;
            } catch (IOException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e( TAG, String.format("Failed to write image url %s into local dir %s.", url, path), e);
                }
            }
        } catch (IOException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format("Failed to write image url %s into local dir %s.", url, path), e);
            }
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, String.format( "Failed to close input stream during writing images for %s", url), e);
                    }
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, String.format( "Failed to close output stream during writing images for %s", url), e);
                    }
                }
            }
        }
        return copied;
    }

    private String getParentFolderPath(final String url) {
        return url.substring(0, url.lastIndexOf("/"));
    }

    protected String getPermissionProviderAuthority(final String sharedFolderUrl) {
        return Uri.parse(sharedFolderUrl).getAuthority() + ".IMAGE_ACCESS_AUTHORITY";
    }

    protected boolean validateUrl(final String uri){
        if(uri == null || Uri.parse(uri).getAuthority()==null) {
            return false;
        }
        String authority = Uri.parse(uri).getAuthority();
        return uri!=null && uri.toLowerCase().startsWith("content://")
                && authority.endsWith(".fileprovider");
    }

    @Override
    public String getScheme() {
        return "content://";
    }

}
