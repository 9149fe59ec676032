/*
 * Supplies image groups for the apps grid home screen by shifting the inherited folder source's
 * indices by one. Index 0 yields a pooled DeliveriesImageGroup that turns Up Next cards into
 * above- and below-the-fold file ids. The next maxAtfCount indices yield an always-empty group,
 * and later indices go to the inherited folder source. setUp registers an orientation-tracking
 * configuration callback, an Up Next data source listener and carousel state listeners, and clear
 * must undo exactly those registrations. Data source changes become an update of index 0, while
 * carousel state changes become a full reload that is also broadcast through the Monitor
 * singleton.
 */
package com.amazon.firelauncher.images.imagesource;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.util.Pools;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.Wrapper;
import com.amazon.firecard.view.images.extractor.CarouselImageExtractor;
import com.amazon.firecard.view.images.extractor.CarouselImageState;
import com.amazon.firecard.view.images.extractor.CarouselStates;
import com.amazon.firecard.view.images.extractor.ImageData;
import com.amazon.firecard.view.images.extractor.ImageExtractorFactory;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.deliveries.UpNextBinder;
import com.amazon.firelauncher.appsgrid.deliveries.UpNextMainCarouselImageState;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.appsgrid.model.Folder;
import com.amazon.firelauncher.appsgrid.model.GridItem;
import com.amazon.firelauncher.images.ImageMemoryManager;
import com.amazon.firelauncher.images.imagelocator.ImageLocator;
import com.amazon.firelauncher.templatedatasources.AdsPreferredDataSource;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.sics.IFileIdentifier;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Image source for the apps grid home screen.
 *
 * Index 0 holds the Up Next delivery images, followed by the above the fold app slots (which
 * load nothing here) and then the remaining apps of the root folder.
 *
 * Changes to the deliveries data source are propagated as an update of index 0, and carousel
 * state changes are propagated as a reload (notifyReloaded).
 */
public class AppsGridBtfImageSource extends AppsFolderImageSource
        implements ImageMemoryManager.ImageSourceConfig<GridItem, ImageGroup> {
    private static final String TAG = FireLog.getTag(AppsGridBtfImageSource.class);

    /**
     * Pool of at most one spare deliveries group. acquireDeliveries takes from it or builds a new
     * group, and DeliveriesImageGroup.release puts the group back after clearing its references,
     * so a released group must not be used again by the caller that released it.
     */
    private static final Pools.SimplePool<DeliveriesImageGroup> IMAGE_GROUP_POOL = new Pools.SimplePool<DeliveriesImageGroup>(1);
    /**
     * Shared stateless group returned for every above-the-fold app slot; it adds no ids and its
     * release does nothing, so the same instance can be handed out any number of times.
     */
    private static final ImageGroup ATF_IMAGE_GROUP = new ImageGroup() {
        @Override
        public void release() {
            // Always empty
        }

        @Override
        public void populateImages(Context context, int orientation, boolean compressedTextures, List<? super IFileIdentifier> atf, List<? super IFileIdentifier> btf) {
            // Always empty
        }
    };

    private final String target;

    private final Context appContext;
    /**
     * Largest first page app count over both orientations, with and without deliveries; acquire
     * treats that many indices after index 0 as empty slots.
     */
    private final int maxAtfCount;

    private final DataSource<LauncherCard> upnextDataSource;
    /**
     * Holds the stashed deliveries data source so listeners of an index 0 update can acquire a
     * group for it.
     */
    private final OldDeliveriesSupplier oldDeliveriesSupplier = new OldDeliveriesSupplier();
    private final ImageExtractorFactory imageExtractorFactory;

    private static class GridConfig {
        public int maxDeliveries;
        public int appCountOtherPage;
    }
    /**
     * Grid settings keyed by Configuration orientation. get is overridden so that an unknown key,
     * if warnOrDie returns, falls back to the entry with the smallest key, which is portrait since
     * ORIENTATION_PORTRAIT is 1 and ORIENTATION_LANDSCAPE is 2. Readers lock on this array.
     */
    private final SparseArray<GridConfig> gridConfigs = new SparseArray<GridConfig>() {
        @Override
        public GridConfig get(int key) {
            GridConfig config = super.get(key);
            if (config == null) {
                RuntimeUtils.warnOrDie(TAG, "Tried to get a grid configuration for an unknown orientation: " + key);
                return super.valueAt(0);
            }

            return config;
        }
    };
    private final ImageLocator imageLocator;
    /**
     * Orientation from the last configuration seen; written by componentCallbacks and read by
     * getOffscreenPreloadCount.
     */
    private int currentOrientation;

    /**
     * Every kind of change to the Up Next data source, whether reload, add, remove or update, is
     * reduced to the same index 0 update.
     */
    private final DataSource.DataSourceListener<LauncherCard> dataSourceListener = new DataSource.DataSourceListener<LauncherCard>() {
        @Override
        public void onReloaded(DataSource<LauncherCard> dataSource,
                               List<LauncherCard> oldData,
                               List<LauncherCard> newData) {
            onDeliveriesChanged();
        }

        @Override
        public void onAdded(DataSource<LauncherCard> dataSource, LauncherCard added, int newIndex) {
            onDeliveriesChanged();
        }

        @Override
        public void onRemoved(DataSource<LauncherCard> dataSource,
                              LauncherCard removed,
                              int oldIndex) {
            onDeliveriesChanged();
        }

        @Override
        public void onUpdated(DataSource<LauncherCard> dataSource, LauncherCard oldItem,
                              LauncherCard newItem, int oldIndex, int newIndex) {
            onDeliveriesChanged();
        }

    };

    private final ComponentCallbacks componentCallbacks = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            currentOrientation = newConfig.orientation;
        }

        @Override
        public void onLowMemory() {
            // Do nothing.
        }
    };

    /**
     * Template ids whose carousel states setUp listens to and clear stops listening to; both loops
     * walk this one list so each registration is undone.
     */
    private final List<Integer> upNextTemplateIds = Arrays.asList(127, 128, 129);

    private final CarouselStates carouselStates;
    // Monitor for up next to notify image source that carousel state has updated.
    private final CarouselImageState.CarouselImageStateUpdateListener carouselImageStateUpdateListener = new CarouselImageState.CarouselImageStateUpdateListener() {
        @Override
        public void onUpdate() {
            // Carousel visible ranges decide which delivery images count as above the fold, so a
            // change reloads the whole source rather than one index; Monitor then forwards the
            // event to its own listeners.
            notifyReloaded();
            Monitor.getInstance().notifyUpdate();
        }
    };

    /**
     * Takes the extractor factory and carousel states explicitly, while the public constructor
     * supplies the defaults. Fixes the inherited folder id to -1 with no folder monitor, reads the
     * starting orientation, and reads both orientations' grid limits from resources once.
     */
    AppsGridBtfImageSource(Context context,
                                  String target,
                                  AppManager.AppManagerProvider appManagerProvider,
                                  DataSource<LauncherCard> upNextDataSource,
                                  ImageLocator imageLocator,
                                  ImageExtractorFactory imageExtractorFactory,
                                  CarouselStates carouselStates) {
        super(appManagerProvider, new Folder.FolderId(-1L), null);
        this.appContext = context.getApplicationContext();
        this.target = target;
        this.upnextDataSource = upNextDataSource;
        this.carouselStates = carouselStates;

        Resources res = context.getResources();

        this.currentOrientation = res.getConfiguration().orientation;

        // Determines the configuration for apps grid home.
        this.gridConfigs.put(Configuration.ORIENTATION_PORTRAIT, new GridConfig() {
            {
                // Both orientations use the same Up Next image count; only the number of apps on
                // the other pages differs.
                maxDeliveries = res.getInteger(R.integer.upnext_image_count);
                appCountOtherPage = res.getInteger(R.integer.app_count_other_page_portrait);
            }
        });

        this.gridConfigs.put(Configuration.ORIENTATION_LANDSCAPE, new GridConfig() {
            {
                maxDeliveries = res.getInteger(R.integer.upnext_image_count);
                appCountOtherPage = res.getInteger(R.integer.app_count_other_page_landscape);
            }
        });

        // Determine the maxAtfCount: the largest first page app count over both orientations,
        // with and without deliveries.
        {
            // Example: landscape first page counts of 10 with deliveries and 12 without, and
            // portrait counts of 9 and 11, give a maxAtfCount of 12, so indices 1 to 12 are empty
            // slots.
            int maxAtfHomeScreen =
                    Math.max(res.getInteger(R.integer.app_count_first_page_with_deliveries_landscape),
                    Math.max(res.getInteger(R.integer.app_count_first_page_no_deliveries_landscape),
                             res.getInteger(R.integer.app_count_first_page_with_deliveries_portrait)));
            this.maxAtfCount = Math.max(maxAtfHomeScreen, res.getInteger(R.integer.app_count_first_page_no_deliveries_portrait));
        }

        this.imageLocator = imageLocator;
        this.imageExtractorFactory = imageExtractorFactory;
    }

    public AppsGridBtfImageSource(Context context,
                                  String target,
                                  AppManager.AppManagerProvider appManagerProvider,
                                  DataSource<LauncherCard> upNextDataSource,
                                  ImageLocator imageLocator) {
        this(context, target, appManagerProvider, upNextDataSource, imageLocator,
                ImageExtractorFactory.DEFAULT, CarouselStates.getInstance());
    }

    /**
     * Stashes before notifying so the supplier handed to listeners already holds the data source;
     * notifyUpdated(0, 0, ...) reports index 0 as updated in place.
     */
    private void onDeliveriesChanged() {
        oldDeliveriesSupplier.stash(upnextDataSource);
        notifyUpdated(0, 0, oldDeliveriesSupplier);
    }

    @Override
    public String target() {
        return this.target;
    }

    /**
     * Index 0 is the deliveries group, and any index i of 1 or more is shifted to i - 1. Shifted
     * values below maxAtfCount get the empty group. Example: with maxAtfCount 12, index 5 becomes
     * 4 and is empty, while index 13 becomes 12 and is passed on as super.acquire(12), so the
     * inherited source's first 12 positions are never requested here.
     */
    @Override
    public ImageGroup acquire(int index) {
        if (index == 0) {
            return acquireDeliveries(this.upnextDataSource);
        }
        index--;

        if (index < this.maxAtfCount) {
            return ATF_IMAGE_GROUP;
        }

        return super.acquire(index);
    }

    /**
     * Reuses the pooled group when one is free; init must run on every acquisition because release
     * clears the data source and carousel states.
     */
    private DeliveriesImageGroup acquireDeliveries(DataSource<LauncherCard> datasource) {
        DeliveriesImageGroup group = IMAGE_GROUP_POOL.acquire();
        if (group == null) {
            group = new DeliveriesImageGroup(imageExtractorFactory, gridConfigs, imageLocator);
        }

        group.init(datasource, carouselStates);
        return group;
    }

    /**
     * One more than the inherited size, to account for the deliveries slot at index 0.
     */
    @Override
    public int size() {
        return super.size() + 1;
    }

    @Override
    public int getOffscreenPreloadCount() {
        // Locks on gridConfigs, as populateLists does, and reads the other-page app count for the
        // orientation last reported by componentCallbacks.
        synchronized (this.gridConfigs) {
            return this.gridConfigs.get(this.currentOrientation).appCountOtherPage;
        }
    }

    @Override
    public void setUp() {
        // Must be paired with clear, which unregisters the same callback, data source listener and
        // carousel listeners.
        this.appContext.registerComponentCallbacks(this.componentCallbacks);
        this.upnextDataSource.registerListener(this.dataSourceListener);

        // Looks up each Up Next template's carousel state, using the id both as a string key and
        // as a number, and listens for its updates.
        for (Integer id : this.upNextTemplateIds) {
            CarouselImageState.get(
                    this.carouselStates,
                    this.appContext,
                    String.valueOf(id),
                    id).
                    registerListener(this.carouselImageStateUpdateListener);
        }
    }

    @Override
    public void clear() {
        this.appContext.unregisterComponentCallbacks(this.componentCallbacks);
        this.upnextDataSource.unregisterListener(this.dataSourceListener);
        for (Integer id : this.upNextTemplateIds) {
            CarouselImageState.get(
                    this.carouselStates,
                    this.appContext,
                    String.valueOf(id),
                    id).
                    unregisterListener(this.carouselImageStateUpdateListener);
        }
    }

    @Override
    public int getDefaultAtfPreloadCount() {
        // This _should_ always be 0
        return 0;
    }

    @Override
    public ImageSource getImageSource() {
        return this;
    }

    /**
     * Pooled group that turns Up Next cards into image file ids. Its data source and carousel
     * states are set by init and cleared by release; the extractor factory, grid configurations
     * and image locator stay fixed for the life of the group.
     */
    static class DeliveriesImageGroup implements ImageGroup {
        private DataSource<LauncherCard> dataSource;
        private CarouselStates carouselStates;

        private final ImageExtractorFactory imageExtractorFactory;

        private final SparseArray<GridConfig> gridConfigs;
        private final ImageLocator imageLocator;

        DeliveriesImageGroup(
                ImageExtractorFactory imageExtractorFactory, SparseArray<GridConfig> gridConfigs,
                ImageLocator imageLocator) {
            this.imageExtractorFactory = Objects.requireNonNull(imageExtractorFactory);
            this.gridConfigs = Objects.requireNonNull(gridConfigs);
            this.imageLocator = Objects.requireNonNull(imageLocator);
        }

        private void init(DataSource<LauncherCard> dataSource, CarouselStates carouselStates) {
            this.dataSource = dataSource;
            this.carouselStates = carouselStates;
        }

        @Override
        public void release() {
            this.dataSource = null;
            this.carouselStates = null;
            // After release the group sits in the shared pool and may be handed to another caller.
            IMAGE_GROUP_POOL.release(this);
        }

        @Override
        public void populateImages(Context context, int orientation, boolean compressedTextures,
                List<? super IFileIdentifier> atf, List<? super IFileIdentifier> btf) {
            // A group used after release, or never initialised, has no data source; in that case
            // populateImages reports the problem and adds nothing.
            if (this.dataSource == null) {
                RuntimeUtils.warnOrDie(TAG, "populateImages called on uninitialized ImageGroup");
                return;
            }

            List<LauncherCard> cards = new ArrayList<>();
            final List<ImageData> batchedImageData = new ArrayList<>();
            this.collectCards(context, cards);

            // Above-the-fold is judged against the main Up Next carousel's visible range, not
            // against each section's own carousel state.
            final CarouselImageState state = UpNextMainCarouselImageState.get(this.carouselStates,
                    context, UpNextBinder.UP_NEXT_CAROUSEL_ID, 777);

            final CarouselImageExtractor.ImageLocator locator = new CarouselImageExtractor.ImageLocator();

            // i runs over the flattened list of cards from all sections, so the visible range test
            // compares positions in that combined order. Example: a visible range of 0 to 2 marks
            // the first three collected cards above the fold and every later one below it.
            for (int i = 0; i < cards.size(); i++) {
                LauncherCard card = cards.get(i);
                // Assumes each collected card's first template has at least one image and that the
                // first one is an ImageItem; otherwise the cast fails.
                ImageItem image = (ImageItem) card.getFirstTemplate().getImages().get(0);

                final String remotePath = locator.getRemotePath(image);
                final String localPath = locator.getLocalPath(image);

                // Every delivery image is requested at the Up Next template dimensions.
                CarouselProperties properties = CarouselProperties.TEMPLATE_UP_NEXT;
                final int width = properties.getImageDimension().getWidth(context);
                final int height = properties.getImageDimension().getHeight(context);
                final boolean aboveTheFold =
                        state.getVisibleRangeStart() <= i && i <= state.getVisibleRangeEnd();

                ImageData data = ImageData.obtain(remotePath, localPath, width, height, aboveTheFold);

                batchedImageData.add(data);
            }

            // No card is passed, so warnings about unresolved ids do not name a card.
            this.populateLists(orientation, compressedTextures, batchedImageData, atf, btf, null);
        }

        /**
         * Collects the cards of each Up Next section whose images need to be loaded.
         *
         * @param context Context used to look up the carousel state and the section limits.
         * @param collected List the collected cards are added to.
         */
        void collectCards(Context context, List<LauncherCard> collected) {
            // Work on a copy to defend against the data actually changing.
            List<LauncherCard> cards = new ArrayList<>(this.dataSource.getItems());

            // Entries that are not themselves data sources are logged and skipped; only aggregate
            // section cards contribute items.
            for (LauncherCard entry : cards) {
                if (!(entry instanceof DataSource)) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Up Next data source should contain aggregate cards.");
                    }

                    continue;
                }

                DataSource<LauncherCard> dataSource = (DataSource<LauncherCard>) entry;

                // Each section's carousel state is found by its first template id, used both as
                // the string key and as the numeric id.
                int templateId = entry.getFirstTemplate().getTemplateId();
                CarouselImageState state =
                        CarouselImageState.get(this.carouselStates, context, String.valueOf(templateId), templateId);

                // Get the number of up next cards we have to render.
                final int sectionsLimit = ((LauncherApp) context).getUpNextItemsPerSectionCache().getLimit(entry.getCardId());
                // The per-section limit counts the section card itself, so one is subtracted, and
                // the section's ad count is added on top.
                final int sectionsCount = sectionsLimit - 1/* for the card itself*/ + getAdsCount(dataSource);

                // Get the number of cards to actually render.
                int upNextCardsCount = Math.min(
                        // Render at least up to the end of the visible range.
                        Math.max(sectionsCount, state.getVisibleRangeEnd()) + 1,
                        dataSource.getCount());
                // upNextCardsCount covers at least the configured count and at least through the
                // end of the visible range, capped by the section size. Example: a limit of 5 with
                // 2 ads gives 6, and with a visible range end of 3, max(6, 3) + 1 is 7. A section
                // of 4 items then caps the count at 4.
                for (int i = 0; i < upNextCardsCount; i++) {
                    collected.add(dataSource.getItem(i));
                }
            }
        }

        /**
         * Returns 0 when the section does not wrap an AdsPreferredDataSource.
         */
        private int getAdsCount(DataSource<LauncherCard> dataSource) {
            final AdsPreferredDataSource adsCache =
                    Wrapper.Unwrapper.unwrap(AdsPreferredDataSource.class, dataSource);
            return adsCache == null ? 0 : adsCache.getAdsCount();
        }

        /**
         * Populates the ATF and BTF Image File Identifier lists.
         *
         * Returns early once the ATF + BTF >= the maxDeliveries (configured)
         * Recycles any resources from the list.
         */
        private void populateLists(
                int orientation,
                boolean compressedTextures,
                List<ImageData> imageData,
                List<? super IFileIdentifier> aboveTheFold, List<? super IFileIdentifier> belowTheFold,
                LauncherCard card) {
            // The finally block recycles every ImageData in the list, including entries left
            // unread after an early break, so callers must not use the list afterwards.
            try {
                for (int i = 0, n = imageData.size(); i < n; i++) {
                    ImageData data = imageData.get(i);
                    IFileIdentifier id = this.imageLocator.resolveImageLocation(data, compressedTextures);

                    // An image whose location cannot be resolved is logged and skipped, and it
                    // does not count toward the limit.
                    if (id == null) {
                        if (FireLog.isLoggable(TAG, Log.WARN)) {
                            String message = "FileID null for image: " + imageData;
                            if (card != null) {
                                message += " for Card: " + RuntimeUtils.obscure(card.getCardId());
                            }

                            FireLog.w(TAG, message);
                        }

                        continue;
                    }

                    if (data.isAboveTheFold()) {
                        aboveTheFold.add(id);
                    } else {
                        belowTheFold.add(id);
                    }

                    // The limit is read under the gridConfigs lock for the orientation passed in,
                    // not the current one; an unknown orientation falls back through the
                    // overridden get.
                    int maxDeliveries =0;
                    synchronized(this.gridConfigs) {
                        maxDeliveries = this.gridConfigs.get(orientation).maxDeliveries;
                    }

                    // The sizes include anything the lists held on entry, and the check runs only
                    // after an id has been added. Example: with maxDeliveries 4 and six images
                    // where the second is unresolved, ids from images one, three, four and five
                    // are added and the sixth is never resolved.
                    if (aboveTheFold.size() + belowTheFold.size() >= maxDeliveries) {
                        break;
                    }
                }
            } finally {
                // Don't leak
                ImageData.recycle(imageData);
            }
        }
    }

    /**
     * Acquires delivery image groups for a previously stashed Up Next data source.
     */
    private class OldDeliveriesSupplier implements ImageSource<GridItem, ImageGroup> {

        /**
         * Held weakly so stashing does not keep a data source alive. If the source has been
         * collected, acquire builds a group with a null source, and that group's populateImages
         * then warns and adds nothing.
         */
        private Reference<DataSource<LauncherCard>> prevDeliveries = new WeakReference<>(null);

        @Override
        public void release() {}

        private void stash(DataSource<LauncherCard> datasource) {
            this.prevDeliveries = new WeakReference<>(datasource);
        }


        @Override
        public ImageGroup acquire(int index) {

            DataSource<LauncherCard> datasource = this.prevDeliveries.get();
            // Only index 0 has a group; any other index gets null.
            if (index != 0) {
                return null;
            }

            return AppsGridBtfImageSource.this.acquireDeliveries(datasource);
        }

        @Override
        public int size() {
            // Reports the outer source's current size so index checks match it.
            return AppsGridBtfImageSource.this.size();
        }


        // These are not expected to be called
        @Override
        public void registerListener(Listener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void unregisterListener(Listener listener) {
            throw new UnsupportedOperationException();
        }

        // We cannot tie delivery image groups directly to grid items.
        @Override
        public ImageGroup acquire(GridItem data) {
            return null;
        }
    }

    /**
     * Process-wide singleton that fans carousel update events out to its registered listeners;
     * carouselImageStateUpdateListener calls notifyUpdate after reloading.
     */
    public static class Monitor {

        private static volatile Monitor instance;

        /**
         * Held in a HashSet, so a listener registered twice is called once, and the call order is
         * unspecified.
         */
        private final Set<CarouselImageState.CarouselImageStateUpdateListener> listeners = new HashSet<>();

        public static Monitor getInstance() {
            // Double-checked locking: the volatile field lets the unsynchronised first check see a
            // fully built instance, and the locked second check stops two threads from creating
            // two instances.
            if (instance == null) {
                synchronized (Monitor.class) {
                    if (instance == null) {
                        instance = new Monitor();
                    }
                }
            }

            return instance;
        }

        private Monitor() {}

        public void registerListener(CarouselImageState.CarouselImageStateUpdateListener listener) {
            this.listeners.add(listener);
        }

        public void deregisterListener(CarouselImageState.CarouselImageStateUpdateListener listener) {
            this.listeners.remove(listener);
        }

        public void notifyUpdate() {
            for (CarouselImageState.CarouselImageStateUpdateListener listener : this.listeners) {
                listener.onUpdate();
            }
        }
    }
}
