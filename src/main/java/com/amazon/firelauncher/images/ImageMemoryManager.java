package com.amazon.firelauncher.images;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.images.imagesource.ImageGroup;
import com.amazon.firelauncher.images.imagesource.ImageSource;
import com.amazon.firelauncher.images.util.ImageUtils;
import com.amazon.firelauncher.images.util.SicsImagePriority;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.SicsException;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsOperationProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Decides which images SICS keeps decoded in memory (Available) or on disk (Downloaded). Each
 * image source is placed at a priority: 0 for what the user sees now, 1 for what is one step away,
 * 2 or more for the rest, and below 0 for sources that are not shown at all. On each
 * {@link #updateSicsCache} the images of the visible part of each source (or of its first
 * {@link ImageSourceConfig#getDefaultAtfPreloadCount()} items when no view shows it) are requested
 * in one SICS transaction:
 * <ul>
 * <li>priority 0: the visible items and {@link ImageSourceConfig#getOffscreenPreloadCount()} items
 * on each side become Available; a preloaded source counts as priority 0;</li>
 * <li>priority 1: the above-the-fold images become Available;</li>
 * <li>priority 2 and more: the above-the-fold images are only Downloaded.</li>
 * </ul>
 * Images no longer wanted drop back to Downloaded. While {@link #shouldSuppressImageDownload()}
 * holds, only images already on disk are requested. Changes of the sources' data and of the views'
 * visible positions schedule a new update on the main thread.
 */
public abstract class ImageMemoryManager {
    private static final String TAG = FireLog.getTag(ImageMemoryManager.class);
    /** Coalesces the bursts of updates a scroll or a data reload sends. */
    private static final long UPDATE_DELAY_MS = 100;
    private static final List<Integer> NO_GROUPS = Collections.emptyList();

    /**
     * Ties an {@link ImageSource} to the page (target) that shows it and says how many of its items
     * to load ahead.
     */
    public interface ImageSourceConfig<DataType, GroupType extends ImageGroup> {
        /** The target (page) id whose view shows the source. */
        String target();

        ImageSource<DataType, GroupType> getImageSource();

        /** Items loaded when no view shows the source. */
        int getDefaultAtfPreloadCount();

        /** Items loaded on each side of the visible ones. */
        int getOffscreenPreloadCount();

        void setUp();

        void clear();
    }

    protected final Context context;
    protected final LauncherSicsCache sicsCache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger tokens = new AtomicInteger();
    private final Map<ImageSourceConfig<?, ? extends ImageGroup>, Integer> priorities = new LinkedHashMap<>();
    private final Set<ImageSourceConfig<?, ? extends ImageGroup>> preloads = new HashSet<>();
    private final Map<ImageSource<?, ?>, ImageSource.Listener> sourceListeners = new HashMap<>();
    private final Set<VisibleView> observedViews = new HashSet<>();
    private Map<IFileIdentifier, ISicsImage> heldImages = new HashMap<>();
    private View mainView;

    private final Runnable scheduledUpdate = new Runnable() {
        @Override
        public void run() {
            updateSicsCache("updateSicsCache-changed", generateToken());
        }
    };

    private final VisibleView.ViewHierarchyChangeListener viewListener = new VisibleView.ViewHierarchyChangeListener() {
        @Override
        public void onViewHierarchyChanged(final VisibleView view) {
            scheduleUpdate();
        }
    };

    private final ComponentCallbacks2 trimCallbacks = new ComponentCallbacks2() {
        @Override
        public void onTrimMemory(final int level) {
            if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
                evictAll();
            } else if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
                    || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
                if (sicsCache.isReady()) {
                    try {
                        sicsCache.trimMemory();
                    } catch (SicsException e) {
                        FireLog.w(TAG, "Cannot trim SICS memory", e);
                    }
                }
            }
        }

        @Override
        public void onConfigurationChanged(final Configuration newConfig) {
            scheduleUpdate();
        }

        @Override
        public void onLowMemory() {
            evictAll();
        }
    };

    protected ImageMemoryManager(final Context context, final LauncherSicsCache sicsCache) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.sicsCache = sicsCache;
    }

    public void setMainView(final View mainView) {
        this.mainView = mainView;
    }

    public View getMainView() {
        return mainView;
    }

    /** Tokens tie the log lines of one update to the event that caused it. */
    protected int generateToken() {
        return tokens.incrementAndGet();
    }

    /** Places a source at a priority; takes effect on the next {@link #updateSicsCache}. A null config is ignored. */
    protected <DataType, GroupType extends ImageGroup> void putImageSourceAtPriority(
            final ImageSourceConfig<DataType, GroupType> imageSourceConfig, final int priority) {
        if (imageSourceConfig == null) {
            return;
        }
        priorities.put(imageSourceConfig, priority);
    }

    protected void removeImageSource(final ImageSourceConfig<?, ? extends ImageGroup> imageSourceConfig, final int token) {
        if (imageSourceConfig == null) {
            return;
        }
        priorities.remove(imageSourceConfig);
        preloads.remove(imageSourceConfig);
        updateSicsCache("updateSicsCache-removeImageSource", token);
    }

    protected boolean isImageSourceInPriority(final ImageSource<?, ? extends ImageGroup> imageSource, final int priority) {
        for (Map.Entry<ImageSourceConfig<?, ? extends ImageGroup>, Integer> entry : priorities.entrySet()) {
            if (entry.getKey().getImageSource() == imageSource && entry.getValue() == priority) {
                return true;
            }
        }
        return false;
    }

    /** Loads a source as if it were shown, e.g. while a tap on its page is pending. */
    protected void preload(final ImageSourceConfig<?, ? extends ImageGroup> imageSourceConfig, final int token) {
        if (imageSourceConfig != null && preloads.add(imageSourceConfig)) {
            updateSicsCache("updateSicsCache-preload", token);
        }
    }

    protected void cancelPreload(final ImageSourceConfig<?, ? extends ImageGroup> imageSourceConfig, final int token) {
        if (imageSourceConfig != null && preloads.remove(imageSourceConfig)) {
            updateSicsCache("updateSicsCache-cancelPreload", token);
        }
    }

    /** The view showing the target now, or null. */
    protected abstract VisibleView getVisibleView(String target);

    /** True while no new image downloads should start. */
    protected abstract boolean shouldSuppressImageDownload();

    public void addImmCallbacksToContext(final Context context) {
        context.registerComponentCallbacks(trimCallbacks);
    }

    /** Called when the activity goes: its views are forgotten, so no pending update reads them. */
    public void removeImmCallbacksFromContext(final Context context) {
        context.unregisterComponentCallbacks(trimCallbacks);
        setMainView(null);
    }

    private void scheduleUpdate() {
        mainHandler.removeCallbacks(scheduledUpdate);
        mainHandler.postDelayed(scheduledUpdate, UPDATE_DELAY_MS);
    }

    /** What one update wants of an image: the highest state and priority any source asks for. */
    private static final class Want {
        SicsImageState state;
        int priority;

        void raise(final SicsImageState newState, final int newPriority) {
            if (state == null || newState.ordinal() > state.ordinal()) {
                state = newState;
            }
            priority = Math.max(priority, newPriority);
        }
    }

    /** Requests the images all sources need now, and lets go of the others. Call on the main thread. */
    protected void updateSicsCache(final String transactionName, final int token) {
        mainHandler.removeCallbacks(scheduledUpdate);
        if (!sicsCache.isReady()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                ImageUtils.iLog(TAG, transactionName + ": SICS not ready, skipping", token);
            }
            return;
        }
        final int orientation = context.getResources().getConfiguration().orientation;
        final Map<IFileIdentifier, Want> wanted = new LinkedHashMap<>();
        final Set<ImageSource<?, ?>> liveSources = new HashSet<>();
        final Set<VisibleView> liveViews = new HashSet<>();

        for (Map.Entry<ImageSourceConfig<?, ? extends ImageGroup>, Integer> entry : priorities.entrySet()) {
            final ImageSourceConfig<?, ? extends ImageGroup> config = entry.getKey();
            final int priority = preloads.contains(config) ? 0 : entry.getValue();
            final ImageSource<?, ? extends ImageGroup> source = config.getImageSource();
            if (source == null) {
                continue;
            }
            liveSources.add(source);
            final VisibleView view = priority >= 0 ? getVisibleView(config.target()) : null;
            if (view != null) {
                liveViews.add(view);
            }
            if (priority < 0) {
                continue;
            }
            final int size = source.size();
            final List<Integer> apart = new ArrayList<>();
            final IndexRange screen = visibleRange(view, size, apart);
            if (screen.isEmpty()) {
                screen.set(0, Math.min(size, Math.max(0, config.getDefaultAtfPreloadCount())));
            }
            if (priority == 0) {
                collect(source, screen.getStart(), screen.getEnd(), apart, orientation, wanted, SicsImageState.Available,
                        preloads.contains(config) && view == null ? SicsImagePriority.PRELOAD : SicsImagePriority.VISIBLE,
                        SicsImageState.Available, SicsImagePriority.SELECTED_PAGE);
                final int offscreen = Math.max(0, config.getOffscreenPreloadCount());
                collect(source, Math.max(0, screen.getStart() - offscreen), screen.getStart(), NO_GROUPS, orientation, wanted,
                        SicsImageState.Available, SicsImagePriority.PRELOAD, SicsImageState.Downloaded, SicsImagePriority.PRELOAD);
                collect(source, screen.getEnd(), Math.min(size, screen.getEnd() + offscreen), NO_GROUPS, orientation, wanted,
                        SicsImageState.Available, SicsImagePriority.PRELOAD, SicsImageState.Downloaded, SicsImagePriority.PRELOAD);
            } else if (priority == 1) {
                collect(source, screen.getStart(), screen.getEnd(), apart, orientation, wanted, SicsImageState.Available,
                        SicsImagePriority.NEIGHBOUR_PAGE, SicsImageState.Downloaded, SicsImagePriority.NEIGHBOUR_PAGE);
            } else {
                collect(source, screen.getStart(), screen.getEnd(), apart, orientation, wanted, SicsImageState.Downloaded,
                        SicsImagePriority.OTHER_PAGE, SicsImageState.Downloaded, SicsImagePriority.OTHER_PAGE);
            }
        }
        observe(liveSources, liveViews);
        request(transactionName, token, wanted);
    }

    /**
     * The range of the source's items the view shows. A visible position the view maps to a negative index stands
     * for a group the source keeps apart from its items (the For You feature rotator is -999): it goes to apart.
     */
    private IndexRange visibleRange(final VisibleView view, final int size, final List<Integer> apart) {
        final IndexRange range = new IndexRange();
        if (view == null) {
            return range;
        }
        final int first = view.getFirstVisiblePosition();
        final int last = view.getLastVisiblePosition();
        if (first < 0 || last < first) {
            return range;
        }
        int min = Integer.MAX_VALUE;
        int max = -1;
        for (int position = first; position <= last; position++) {
            final int index = view.mapPositionToIndex(position);
            if (index >= 0 && index < size) {
                min = Math.min(min, index);
                max = Math.max(max, index);
            } else if (index < 0) {
                apart.add(index);
            }
        }
        return max < 0 ? range : range.set(min, max + 1);
    }

    private void collect(final ImageSource<?, ? extends ImageGroup> source, final int start, final int end,
                         final List<Integer> apart, final int orientation, final Map<IFileIdentifier, Want> wanted,
                         final SicsImageState atfState, final int atfPriority,
                         final SicsImageState btfState, final int btfPriority) {
        final List<IFileIdentifier> atf = new ArrayList<>();
        final List<IFileIdentifier> btf = new ArrayList<>();
        final List<Integer> indices = new ArrayList<>(apart);
        for (int index = start; index < end; index++) {
            indices.add(index);
        }
        for (final int index : indices) {
            final ImageGroup group = source.acquire(index);
            if (group == null) {
                continue;
            }
            try {
                group.populateImages(context, orientation, false, atf, btf);
            } finally {
                group.release();
            }
        }
        for (IFileIdentifier id : atf) {
            want(wanted, id).raise(atfState, atfPriority);
        }
        for (IFileIdentifier id : btf) {
            want(wanted, id).raise(btfState, btfPriority);
        }
    }

    private static Want want(final Map<IFileIdentifier, Want> wanted, final IFileIdentifier id) {
        Want want = wanted.get(id);
        if (want == null) {
            want = new Want();
            wanted.put(id, want);
        }
        return want;
    }

    private void request(final String transactionName, final int token, final Map<IFileIdentifier, Want> wanted) {
        final boolean suppress = shouldSuppressImageDownload();
        final Map<IFileIdentifier, ISicsImage> oldHeld = heldImages;
        final Map<IFileIdentifier, ISicsImage> newHeld = new HashMap<>(wanted.size());
        int requested = 0;
        try {
            sicsCache.startTransaction(transactionName);
            for (Map.Entry<IFileIdentifier, Want> entry : wanted.entrySet()) {
                ISicsImage image = oldHeld.remove(entry.getKey());
                if (image == null) {
                    image = sicsCache.get(entry.getKey());
                }
                newHeld.put(entry.getKey(), image);
                final SicsImageState target = effectiveState(image);
                if (suppress && target == SicsImageState.NotLoaded) {
                    newHeld.remove(entry.getKey());
                    image.release();
                    continue;
                }
                final Want want = entry.getValue();
                if (image.getPriority(SicsOperationProgress.Pending) != want.priority) {
                    image.requestPriority(want.priority);
                }
                if (target != want.state) {
                    image.requestImageState(want.state);
                    requested++;
                }
            }
            for (java.util.Iterator<ISicsImage> it = oldHeld.values().iterator(); it.hasNext(); ) {
                final ISicsImage image = it.next();
                if (effectiveState(image) == SicsImageState.Available) {
                    image.requestImageState(SicsImageState.Downloaded);
                }
                it.remove();
                image.release();
            }
            sicsCache.commitTransaction();
        } catch (SicsException e) {
            FireLog.w(TAG, "[" + token + "] " + transactionName + " failed", e);
            newHeld.putAll(oldHeld);
            try {
                sicsCache.cancelAllTransactions();
            } catch (SicsException ignored) {
            }
        }
        heldImages = newHeld;
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            ImageUtils.dLog(TAG, transactionName + ": holding " + newHeld.size() + " images, " + requested
                    + " state requests" + (suppress ? ", downloads suppressed" : ""), token);
        }
    }

    /** The state the image is in, or on its way to. */
    private static SicsImageState effectiveState(final ISicsImage image) {
        final SicsImageState pending = image.getImageState(SicsOperationProgress.Pending);
        return pending != null ? pending : image.getImageState(SicsOperationProgress.Current);
    }

    /** Listens to the sources and views in use, and stops listening to the others. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void observe(final Set<ImageSource<?, ?>> liveSources, final Set<VisibleView> liveViews) {
        for (java.util.Iterator<Map.Entry<ImageSource<?, ?>, ImageSource.Listener>> it = sourceListeners.entrySet().iterator();
             it.hasNext(); ) {
            final Map.Entry<ImageSource<?, ?>, ImageSource.Listener> entry = it.next();
            if (!liveSources.contains(entry.getKey())) {
                ((ImageSource) entry.getKey()).unregisterListener(entry.getValue());
                it.remove();
            }
        }
        for (ImageSource<?, ?> source : liveSources) {
            if (!sourceListeners.containsKey(source)) {
                final ImageSource.Listener listener = new SourceListener();
                ((ImageSource) source).registerListener(listener);
                sourceListeners.put(source, listener);
            }
        }
        for (java.util.Iterator<VisibleView> it = observedViews.iterator(); it.hasNext(); ) {
            final VisibleView view = it.next();
            if (!liveViews.contains(view)) {
                view.unregisterViewHierarchyChangeListener(viewListener);
                it.remove();
            }
        }
        for (VisibleView view : liveViews) {
            if (observedViews.add(view)) {
                view.registerViewHierarchyChangeListener(viewListener);
            }
        }
    }

    @SuppressWarnings("rawtypes")
    private final class SourceListener implements ImageSource.Listener {
        @Override
        public void onAdded(final ImageSource imageSource, final int index) {
            postUpdate();
        }

        @Override
        public void onUpdated(final ImageSource imageSource, final int index, final int mappedIndex, final ImageSource oldSource) {
            postUpdate();
        }

        @Override
        public void onRemoved(final ImageSource imageSource, final int index, final ImageSource oldSource) {
            postUpdate();
        }

        @Override
        public void onReloaded(final ImageSource newSource) {
            postUpdate();
        }

        private void postUpdate() {
            // Sources may report from any thread; updates run on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    scheduleUpdate();
                }
            });
        }
    }

    /** Drops every decoded image; the next update asks again for the ones still needed. */
    private void evictAll() {
        if (!sicsCache.isReady()) {
            return;
        }
        try {
            sicsCache.evictAllAvailableAndTrim(SicsImageState.Downloaded);
        } catch (SicsException e) {
            FireLog.w(TAG, "Cannot evict SICS memory", e);
        }
        scheduleUpdate();
    }

    /** Stops listening and lets go of every image held. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tearDown() {
        mainHandler.removeCallbacks(scheduledUpdate);
        for (Map.Entry<ImageSource<?, ?>, ImageSource.Listener> entry : sourceListeners.entrySet()) {
            ((ImageSource) entry.getKey()).unregisterListener(entry.getValue());
        }
        sourceListeners.clear();
        for (VisibleView view : observedViews) {
            view.unregisterViewHierarchyChangeListener(viewListener);
        }
        observedViews.clear();
        if (sicsCache.isReady() && !heldImages.isEmpty()) {
            try {
                sicsCache.startTransaction("ImageMemoryManager-tearDown");
                for (java.util.Iterator<ISicsImage> it = heldImages.values().iterator(); it.hasNext(); ) {
                    final ISicsImage image = it.next();
                    if (effectiveState(image) == SicsImageState.Available) {
                        image.requestImageState(SicsImageState.Downloaded);
                    }
                    it.remove();
                    image.release();
                }
                sicsCache.commitTransaction();
            } catch (SicsException e) {
                FireLog.w(TAG, "Cannot release images on tearDown", e);
                // A failed release leaves the other images to be released.
                for (ISicsImage image : heldImages.values()) {
                    try {
                        image.release();
                    } catch (SicsException ignored) {
                    }
                }
            }
        }
        heldImages = new HashMap<>();
        priorities.clear();
        preloads.clear();
        mainView = null;
    }
}
