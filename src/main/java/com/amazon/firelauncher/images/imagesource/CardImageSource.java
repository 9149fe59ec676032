package com.amazon.firelauncher.images.imagesource;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.images.extractor.ImageData;
import com.amazon.firecard.view.images.extractor.ImageExtractorFactory;
import com.amazon.firelauncher.images.imagelocator.ImageLocator;
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCard;
import com.amazon.firelauncher.templatedatasources.ChildCardTarget;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.sics.IFileIdentifier;

import java.util.List;
import java.util.Objects;

/**
 * An {@link ImageSource} backed by a {@link DataSource} holding a list of
 * {@link LauncherCard}.
 *
 * <p>Each index corresponds with a {@link LauncherCard} and has one image group.</p>
 */
// Source to retrieve and populate image data into a card
public class CardImageSource extends BaseImageSource<LauncherCard, AggregateImageGroup<LauncherCard>> implements AggregateImageGroup<LauncherCard> {
    private static final String TAG = FireLog.getTag(CardImageSource.class);

    /** The child card image source pool for reduced memory overhead. */
    private static final SimplePool<CardImageSource> CHILD_SOURCE_POOL = new SimplePool<>(64);

    /** The pool that this source was acquired from, or null if it is the root. */
    private final Pool<CardImageSource> pool;

    // All mutable data is encapsulated here
    private DataSource<LauncherCard> dataSource;
    /**
     * Set only on child sources; the root built by create() has no card.
     */
    private LauncherCard card;
    private ImageLocator imageLocator;
    private ImageExtractorFactory imageExtractorFactory;
    private String targetId;
    private String description;

    /**
     * A listener that maintains the internal references of this card to be consistent
     * with its wrapped data source.
     */
    private final DataSource.DataSourceListener<LauncherCard> dataSourceListener = new DataSource.DataSourceListener<LauncherCard>() {
        @Override
        public void onReloaded(final DataSource<LauncherCard> source, final List<LauncherCard> oldData, final List<LauncherCard> newData) {
            notifyReloaded();
        }

        @Override
        public void onAdded(final DataSource<LauncherCard> source, final LauncherCard newItem, final int index) {
            notifyAdded(index);
        }

        @Override
        public void onRemoved(final DataSource<LauncherCard> source, final LauncherCard oldItem, final int index) {
            notifyRemoved(index, oldItem);
        }

        @Override
        public void onUpdated(final DataSource<LauncherCard> source, final LauncherCard oldItem, final LauncherCard newItem, final int oldIndex, final int newIndex) {
            notifyUpdated(oldIndex, newIndex, oldItem);
        }
    };

    /**
     * Creates a new {@link CardImageSource} from the given {@link DataSource} and {@link ImageLocator}.
     *
     * @param dataSource The {@link DataSource} of {@link LauncherCard}s acting as the underlying data.
     * @param imageLocator The {@link ImageLocator} used to resolve {@link ImageData} for each card.
     *
     * @return A new {@link CardImageSource} from the given parameters.
     */
    public static CardImageSource create(final String targetId, final DataSource<LauncherCard> dataSource, final ImageLocator imageLocator) {
        return create(targetId, dataSource, imageLocator, ImageExtractorFactory.DEFAULT);
    }

    /**
     * @see #create(String, DataSource, ImageLocator)
     *
     * @param imageExtractorFactory The {@link ImageExtractorFactory} used to get the correct kind
     *                              of image extractor for a given {@link Template}.
     */
    /* package */ static CardImageSource create(final String targetId, final DataSource<LauncherCard> dataSource, final ImageLocator imageLocator, final ImageExtractorFactory imageExtractorFactory) {
        // A root has no pool, so its release() never puts it into the shared child pool.
        CardImageSource source = new CardImageSource(null);
        source.init(targetId, null, dataSource, imageLocator, imageExtractorFactory);
        return source;
    }

    private CardImageSource(final Pool<CardImageSource> pool) {
        this.pool = pool;
    }

    /**
     * @see #create(String, DataSource, ImageLocator, ImageExtractorFactory)
     */
    protected void init(final String targetId, final DataSource<LauncherCard> dataSource, final ImageLocator imageLocator, final ImageExtractorFactory imageExtractorFactory) {
        // Both target and data source are required on this path.
        Objects.requireNonNull(targetId);
        Objects.requireNonNull(dataSource);
        init(targetId, null, dataSource, imageLocator, imageExtractorFactory);
    }

    /**
     * @param card           The card to acquire image data from.
     * @param imageExtractorFactory The {@link ImageExtractorFactory} used to get the correct kind
     *                              of image extractor for a given {@link Template}.
     */
    protected void init(final AggregateLauncherCard card, final ImageLocator imageLocator, final ImageExtractorFactory imageExtractorFactory) {
        String childTarget = ChildCardTarget.getChildTarget(card);
        Objects.requireNonNull(card);
        init(childTarget, card, card, imageLocator, imageExtractorFactory);
    }

    private void init(final String targetId, final LauncherCard card, final DataSource<LauncherCard> dataSource, final ImageLocator imageLocator, final ImageExtractorFactory imageExtractorFactory) {
        // If warnOrDie only warns, initialization continues with the given values.
        if (card == null && dataSource == null) {
            RuntimeUtils.warnOrDie(TAG, "Tried to initialize with no source data");
        }
        if (targetId == null && dataSource != null) {
            RuntimeUtils.warnOrDie(TAG, "Tried to initialize with a data source and no target");
        }
        this.targetId = targetId;
        this.card = card;
        this.dataSource = dataSource;
        // Locator and factory are always required.
        this.imageLocator = Objects.requireNonNull(imageLocator);
        this.imageExtractorFactory = Objects.requireNonNull(imageExtractorFactory);
        this.description = this.getClass().getSimpleName() + "(" + targetId + ")";
        // Only sources with a data source listen; a child for a plain card has none and stays at
        // size 0.
        if (dataSource != null) {
            this.dataSource.registerListener(dataSourceListener);
        }
    }

    @Override
    public String toString() {
        return description;
    }

    @Override
    public int size() {
        // A source without a data source, such as a leaf card, reports no children.
        return dataSource == null ? 0 : dataSource.getCount();
    }

    @Override
    public void populateImages(
            final Context context,
            final int orientation,
            final boolean compressTextures,
            final List<? super IFileIdentifier> atfImages,
            final List<? super IFileIdentifier> btfImages) {

        // A source without a card, such as the root, has no images of its own.
        if (card == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Tried to populate from a card with no data");
            }
            return;
        }

        populateImages(card, context, orientation, compressTextures, atfImages, btfImages);
    }

    private void populateImages(
            final LauncherCard card,
            final Context context,
            final int orientation,
            final boolean compressTextures,
            final List<? super IFileIdentifier> atfImages,
            final List<? super IFileIdentifier> btfImages) {

        Template template = card.getFirstTemplate();
        List<ImageData> imageData = this.imageExtractorFactory.get(template).getImages(orientation, template, context, card.getUniqueId());

        populateImages(imageData, compressTextures, atfImages, btfImages);
        // The extracted list is recycled once resolved; it must not be kept past this call.
        ImageData.recycle(imageData);
    }

    /**
     * Resolves each image and adds it to the above-the-fold or below-the-fold list.
     */
    private void populateImages(final List<ImageData> imageData, final boolean compressTextures, final List<? super IFileIdentifier> atfImages, final List<? super IFileIdentifier> btfImages) {
        for (int i = 0; i < imageData.size(); i++) {
            ImageData data = imageData.get(i);
            IFileIdentifier fileId = imageLocator.resolveImageLocation(data, compressTextures);

            // An image that cannot be resolved is skipped and logged; the rest of the card still
            // populates.
            if (fileId == null) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "FileID null for image: " + data + " for Card: " + RuntimeUtils.obscure(card.getCardId()));
                }
                continue;
            }

            // Each resolved image goes into exactly one list, chosen by isAboveTheFold.
            if (data.isAboveTheFold()) {
                atfImages.add(fileId);
            } else {
                btfImages.add(fileId);
            }
        }
    }

    @Override
    public AggregateImageGroup<LauncherCard> acquire(final int index) {
        // Without a data source any index throws. With one, an out-of-range index returns the
        // shared empty group instead.
        if (dataSource == null) {
            throw new IndexOutOfBoundsException("size: " + 0 + ", index: " + index);
        } else if (index >= dataSource.getCount() || index < 0) {
            return EmptyAggregateImageGroup.instance();
        }
        return acquire(dataSource.getItem(index));
    }

    @Override
    public AggregateImageGroup<LauncherCard> acquire(final LauncherCard item) {
        String childTarget = null;
        AggregateLauncherCard aggregateCard = null;

        // Reuses a pooled instance when one is free; a new one is tied to the pool so release()
        // returns it. SimplePool keeps at most 64 and drops the rest.
        CardImageSource child = CHILD_SOURCE_POOL.acquire();
        if (child == null) {
            child = new CardImageSource(CHILD_SOURCE_POOL);
        }

        // Only aggregate cards get a child target and act as the child's data source. Plain cards
        // get neither.
        if (item instanceof AggregateLauncherCard) {
            aggregateCard = (AggregateLauncherCard) item;

            // An aggregate card must target this source; otherwise null is returned.
            if (!targetId.equals(item.getTarget())) {
                if (item.getCardId() != null)
                    RuntimeUtils.warnOrDie(TAG, String.format("Can't allocate a child ImageSource for a card targeted to a different parent ImageSource (parent: %s, child: %s) (child card id = %s) ", targetId, item.getTarget(), item.getCardId()));
                else
                    RuntimeUtils.warnOrDie(TAG, String.format("Can't allocate a child ImageSource for a card targeted to a different parent ImageSource (parent: %s, child: %s) (child card id is null) ", targetId, item.getTarget()));
                return null;
            }

            childTarget = ChildCardTarget.getChildTarget(aggregateCard);
        }

        child.init(childTarget, item, aggregateCard, this.imageLocator, this.imageExtractorFactory);
        return child;
    }

    @Override
    public void release() {
        // Unregister before clearing so no callback reaches an instance that may be handed out
        // again.
        if (dataSource != null) {
            dataSource.unregisterListener(dataSourceListener);
            dataSource = null;
        }
        card = null;
        targetId = null;
        imageLocator = null;
        imageExtractorFactory = null;
        description = null;
        // Pooled instances are reused after this call; callers must not touch a source once
        // released.
        if (pool != null) {
            pool.release(this);
        }
    }
}
