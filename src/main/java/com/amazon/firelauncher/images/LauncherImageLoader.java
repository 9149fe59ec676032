/*
 * Image loader built through the with factories, which reject null and pass on a context, an
 * activity or a fragment's activity. The constructor reads the display's real size when a
 * WindowManager is available and checks that the context leads to the LauncherApp, reporting
 * through RuntimeUtils.warnOrDie otherwise. Thumbnail loading is reported as unsupported and
 * background loading does nothing; other loading comes from DefaultImageLoader.
 */
package com.amazon.firelauncher.images;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.images.DefaultImageLoader;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firelauncher.LauncherApp;

import java.util.Objects;

public class LauncherImageLoader extends DefaultImageLoader {
    private static final String TAG = FireLog.getTag(LauncherImageLoader.class);

    LauncherImageLoader(final Context context) {
        final Object service = context.getSystemService(Context.WINDOW_SERVICE);
        // If the context yields no WindowManager, only a warning is logged.
        if (!(service instanceof WindowManager)) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Unable to determine device width for background scaling.");
            }
        } else {
            WindowManager windowManager = (WindowManager) service;
            Point size = new Point();
            windowManager.getDefaultDisplay().getRealSize(size);
        }

        if (findLauncherApp(context) == null) {
            RuntimeUtils.warnOrDie(TAG, "Could not find LauncherApp in context hierarchy.");
        }
    }

    /**
     * Activity and Service are checked before ContextWrapper because both are wrappers and their
     * Application leads straight to the app; Application also comes first so that an application
     * that is not a LauncherApp ends the walk instead of being unwrapped further. A null at any
     * step yields null.
     */
    private static LauncherApp findLauncherApp(final Context context) {
        if (context == null) {
            return null;
        }

        if (context instanceof LauncherApp) {
            return (LauncherApp) context;
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return findLauncherApp(activity.getApplication());
        } else if (context instanceof Service) {
            Service service = (Service) context;
            return findLauncherApp(service.getApplication());
        } else if (context instanceof Application) {
            // An application that is not a LauncherApp ends the search.
            return null;
        } else if (context instanceof ContextWrapper) {
            ContextWrapper contextWrapper = (ContextWrapper) context;
            return findLauncherApp(contextWrapper.getBaseContext());
        } else {
            return findLauncherApp(context.getApplicationContext());
        }
    }

    public static LauncherImageLoader with(final Context context) {
        Objects.requireNonNull(context, "Cannot create LauncherImageLoader with null context");
        return new LauncherImageLoader(context);
    }

    public static LauncherImageLoader with(final Activity activity) {
        Objects.requireNonNull(activity, "Cannot create LauncherImageLoader with null activity");
        return new LauncherImageLoader(activity);
    }

    public static LauncherImageLoader with(final FragmentActivity activity) {
        Objects.requireNonNull(activity, "Cannot create LauncherImageLoader with null activity");
        return new LauncherImageLoader(activity);
    }

    public static LauncherImageLoader with(final Fragment fragment) {
        Objects.requireNonNull(fragment, "Cannot create LauncherImageLoader with null fragment");
        // The fragment must be attached, since a detached fragment's getActivity returns null and
        // the constructor needs a context.
        return new LauncherImageLoader(fragment.getActivity());
    }

    public static LauncherImageLoader with(final androidx.fragment.app.Fragment fragment) {
        Objects.requireNonNull(fragment, "Cannot create LauncherImageLoader with null fragment");
        return new LauncherImageLoader(fragment.getActivity());
    }

    @Override
    public void loadThumbnail(final String imageLocation,
                              final ImageLoader.DrawableAcceptor acceptor,
                              final int width,
                              final int height,
                              final int maxWidth,
                              final int maxHeight,
                              final String placeholderId) {
        // The caller gets no image; the request is only reported.
        RuntimeUtils.warnOrDie(TAG, "Unsupported operation",
                new UnsupportedOperationException("glide loadThumbnail"));
    }

    @Override
    public void loadBackground(final String imageLocation,
                               final String fallbackImageLocation,
                               final ImageLoader.DrawableAcceptor acceptor) {
        // Backgrounds are not loaded here.
    }

}
