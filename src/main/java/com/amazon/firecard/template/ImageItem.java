package com.amazon.firecard.template;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.metadata.Metadata;
import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.Copyable;
import com.amazon.firecard.template.utils.ReportableItem;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * An item containing an image, meant to be displayed in an image template.
 *
 * <p>
 * Instances may include a number of optional items, such as text and badges, that may be displayed
 * along with the image within the template. Builders for these instances <b>must</b>
 * specify an accompanying content description.
 *
 * <p>
 * Instances are immutable, and should be created using {@link ImageItem.Builder}.
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS)
public class ImageItem extends Item
                       implements Downloadable, AccessibleItem, ReportableItem
{
    /*
     *
     * S T A T I C  F I E L D S
     *
     */

    /** A marker/badge to be displayed. */
    public enum LabelBadge {
        /** An asset that is new to the product. */
        NEW,
        /** An asset that is a sample of the full version / title. */
        SAMPLE,
        /** An asset that the user has saved for later. */
        SAVED,
        /** An asset that the user has consumed. */
        READ
    }

    /** A state marker/badge to be displayed. */
    public enum StateBadge {
        /** An asset that is audibly available. */
        AUDIBLE,
        /** An asset that is readable. */
        READABLE
    }

    /** Suggested aspect ratio hint for the item. */
    public enum AspectRatioHint {
        /** A square aspect ratio. */
        SQUARE,
        /** A wide aspect ratio. */
        WIDE,
        /** A tall aspect ratio. */
        TALL
    }

    /** Preferences for how the background image will be scaled for templates supporting background images. */
    public enum ScaleType {
        /**
         * A large image will be scaled down to fit the scene.
         */
        SCALE_DOWN_IF_LARGE,

        /**
         * A large image will be center-cropped to fit the scene.
         */
        CENTER_CROP_IF_LARGE,
    }

    @Deprecated
    public static final String DOWNLOAD_STATE_DOWNLOADED = "downloaded";
    @Deprecated
    public static final String DOWNLOAD_STATE_RETRY = "retry";
    @Deprecated
    public static final String DOWNLOAD_STATE_CANCEL = "cancel";
    @Deprecated
    public static final String DOWNLOAD_STATE_ALERT = "alert";

    /*
     *
     * F I E L D S
     *
     */

    private Location largeImageLocation;
    private Location mediumImageLocation;
    private Location smallImageLocation;

    private String backgroundImagePath;
    private String fallbackBackgroundImagePath;
    private ScaleType backgroundScaleType;
    private String contentDescription;
    private AspectRatioHint aspectRatioHint;
    private Metadata metadata;

    private LabelBadge labelBadge;
    private StateBadge stateBadge;
    private boolean hasHdBadge;
    private boolean hasPrimeBadge;
    private Progress progress;
    private String countText;
    private String overlayText;
    private boolean isReadyToUse;
    private boolean hasSponsoredLabel;

    private Action playAction;
    private boolean hasPlayBadge;
    private ActivityCountBadge activityCountBadge;

    private DownloadInformation downloadInformation;

    private boolean stretchToFit;

    private boolean isOnDeck;

    private long numberOfViews;

    private long duration;

    private MetricReportingInfo metricReportingInfo;

    // Deprecated Fields
    private String largeImagePath;
    private String mediumImagePath;
    private String smallImagePath;



    /*
     *
     * C O N S T R U C T O R S
     *
     */

    /**
     * Creates an uninitialized instance. Used by Jackson when deserializing.
     */
    protected ImageItem()
    {
    }

    /**
     * Creates a new instance.
     *
     * @param builder
     *            Builder to create item from.
     */
    ImageItem(BaseBuilder<? extends ImageItem, ? extends BaseBuilder> builder)
    {
        super(builder);
        this.metadata = builder.metadata;
        this.playAction = builder.playAction;
        this.labelBadge = builder.labelBadge;
        this.stateBadge = builder.stateBadge;
        this.hasPlayBadge = builder.hasPlayBadge;
        this.activityCountBadge = builder.activityCountBadge;
        this.hasHdBadge = builder.hasHdBadge;
        this.hasPrimeBadge = builder.hasPrimeBadge;
        this.progress = builder.progress;
        this.countText = builder.countText;
        this.overlayText = builder.overlayText;
        this.isReadyToUse = builder.isReadyToUse;
        this.hasSponsoredLabel = builder.hasSponsoredLabel;
        this.downloadInformation = builder.downloadInformation;
        this.largeImageLocation = builder.largeImageLocation;
        this.mediumImageLocation = builder.mediumImageLocation;
        this.smallImageLocation = builder.smallImageLocation;
        this.backgroundImagePath = builder.backgroundImagePath;
        this.fallbackBackgroundImagePath = builder.fallbackBackgroundImagePath;
        this.backgroundScaleType = builder.backgroundScaleType;
        this.contentDescription = builder.contentDescription;
        this.aspectRatioHint = builder.aspectRatioHint;
        this.stretchToFit = builder.stretchToFit;
        this.isOnDeck = builder.isOnDeck;
        this.numberOfViews = builder.numberOfViews;
        this.duration = builder.duration;
        this.metricReportingInfo = builder.metricReportingInfo;
    }

    /**
     * Copy constructor.
     *
     * @param other
     *            Item to make a copy of.
     */
    ImageItem(ImageItem other) {
        super(other);

        this.largeImageLocation = CopyUtils.copy(other.largeImageLocation);
        this.mediumImageLocation = CopyUtils.copy(other.mediumImageLocation);
        this.smallImageLocation = CopyUtils.copy(other.smallImageLocation);
        this.backgroundImagePath = other.backgroundImagePath;
        this.fallbackBackgroundImagePath = other.fallbackBackgroundImagePath;
        this.backgroundScaleType = other.backgroundScaleType;
        this.contentDescription = other.contentDescription;
        this.aspectRatioHint = other.aspectRatioHint;
        this.downloadInformation = CopyUtils.copy(other.downloadInformation);
        this.metadata = other.metadata;
        this.labelBadge = other.labelBadge;
        this.stateBadge = other.stateBadge;
        this.hasHdBadge = other.hasHdBadge;
        this.hasPrimeBadge = other.hasPrimeBadge;
        this.progress = CopyUtils.copy(other.progress);
        this.countText = other.countText;
        this.overlayText = other.overlayText;
        this.isReadyToUse = other.isReadyToUse;
        this.hasSponsoredLabel = other.hasSponsoredLabel;
        this.hasPlayBadge = other.hasPlayBadge;
        this.playAction = CopyUtils.copy(other.playAction);
        this.activityCountBadge = CopyUtils.copy(other.activityCountBadge);
        this.stretchToFit = other.stretchToFit;
        this.isOnDeck = other.isOnDeck;
        this.largeImagePath = other.largeImagePath;
        this.mediumImagePath = other.mediumImagePath;
        this.smallImagePath = other.smallImagePath;
        this.numberOfViews   = other.numberOfViews;
        this.duration = other.duration;
        this.metricReportingInfo = CopyUtils.copy(other.metricReportingInfo);
    }

    @Override
    public ImageItem copy() {
        return new ImageItem(this);
    }

    public Item copyWithNewMetricReportingInfo(MetricReportingInfo metricReportingInfo) {
        ImageItem copy = copy();
        copy.metricReportingInfo = metricReportingInfo;
        return copy;
    }

    /*
     *
     * G E T T E R S
     *
     */

    /**
     * Gets the large image location of the image item.
     *
     * @return Location of the large image.
     */
    public Location getLargeImageLocation() {
        return largeImageLocation;
    }

    /**
     * Gets the medium image location of the image item, which may be null.
     *
     * @return Location of the medium image.
     */
    public Location getMediumImageLocation() {
        return mediumImageLocation;
    }

    /**
     * Gets the small image location of the image item, which may be null.
     *
     * @return Location of the small image.
     */
    public Location getSmallImageLocation() {
        return smallImageLocation;
    }

    /**
     * Gets the path to the background image of the image item, which may be null.
     *
     * @return Path to the background image.
     */
    public String getBackgroundImagePath() {
        return backgroundImagePath;
    }

    /**
     * Gets the path to the fallback background image of the image item, which may be null.
     *
     * @return Fallback path to the background image.
     */
    public String getFallbackBackgroundImagePath() {
        return fallbackBackgroundImagePath;
    }

    /**
     * Gets the scale type of the background image.
     *
     * @return {@link ScaleType}
     */
    public ScaleType getBackgroundScaleType() {
        return backgroundScaleType;
    }

    @Override
    public String getContentDescription() {
        return contentDescription;
    }

    /**
     * Gets the aspectRatioHint of the image item, which may be null.
     *
     * @return AspectRatioHint
     */
    public AspectRatioHint getAspectRatioHint()
    {
        return aspectRatioHint;
    }

    /**
     * Gets the metadata for this image item.
     *
     * @return Metadata for this image item.
     */
    public Metadata getMetadata() {
        return metadata;
    }

    /**
     * Gets the label badge of the image item, which may be null.
     *
     * @return Label badge or null
     */
    public LabelBadge getLabelBadge() {
        return labelBadge;
    }

    /**
     * Gets the state badge for this image item.
     *
     * @return State badge, or null.
     */
    public StateBadge getStateBadge() {
        return stateBadge;
    }

    /**
     * True if the image item has a play badge.
     *
     * @return True if the image item has a play badge.
     */
    public boolean hasPlayBadge() {
        return hasPlayBadge;
    }

    /**
     * Gets the play action for this image item.
     *
     * @return The play action for this image item.
     */
    public Action getPlayAction() {
        return playAction;
    }

    /**
     * Gets the activity count badge of the image item, which may be null.
     *
     * @return The activity count badge, or null.
     */
    public ActivityCountBadge getActivityCountBadge()
    {
        return activityCountBadge;
    }

    /**
     * Returns whether the image item shows an HD badge for media content.
     *
     * @return True if the image item is HD media content.
     */
    public boolean hasHdBadge() {
        return hasHdBadge;
    }

    /**
     * Returns whether the image item shows a Prime badge for media content.
     *
     * @return True if the image item is Prime media content.
     */
    public boolean hasPrimeBadge() {
        return hasPrimeBadge;
    }

    /**
     * Returns the progress being displayed for the image item.
     *
     * @return If the image item has no progress, returns null; otherwise, returns the progress value.
     */
    public Integer getContentProgress() {
        return progress == null ? null : progress.getProgress();
    }

    /**
     * Returns the max progress used for the image item.
     *
     * @return the maximum value used for the progress, or 100 if no progress is set.
     */
    public Integer getContentProgressMax() {
        return progress == null ? 100 : progress.getMaxProgress();
    }

    /**
     * Returns the progress value to display.
     *
     * @return The Progress object, or null if no progress is being shown for the item.
     */
    public Progress getProgress() {
        return progress;
    }

    /**
     * Returns the count text to display.
     *
     * @return The text to display, or null if no text is used.
     */
    public String getCountText() {
        return countText;
    }

    /**
     * Retrieves the overlay text that appears over the image.
     *
     * @return The overlay text, or null if no text is used.
     */
    public String getOverlayText() {
        return overlayText;
    }

    /**
     * Returns whether the image item should show a ready-to-use indicator.
     *
     * @return True if the image is ready to use; else, false.
     */
    public boolean isReadyToUse() {
        return isReadyToUse;
    }

    /**
     * Returns whether the image item should show a Sponsored label.
     *
     * @return True if the image item should show a Sponsored label.
     */
    public boolean hasSponsoredLabel()
    {
        return hasSponsoredLabel;
    }

    @Override
    public DownloadInformation getDownloadInformation()
    {
        return this.downloadInformation;
    }

    /**
     * Flag indicating whether image should be stretched to fit its content container.
     *
     * @return True if the image should be stretched.
     */
    public boolean shouldStretchToFit()
    {
        return stretchToFit;
    }

    /**
     *
     * @return A boolean indicating whether item is on deck
     */
    public boolean isOnDeck(){
        return isOnDeck;
    }

    /**
     * Gets this item's length (if applicable); returns 0 by default.
     *
     * @return This item's length (if applicable); 0 by default.
     */
    public long getDuration()
    {
       return this.duration;
    }

    /**
     * Gets this item's number of views (if applicable); returns 0 by default.
     *
     * @return This item's number of views (if applicable); 0 by default.
     */
    public long getNumberOfViews()
    {
        return this.numberOfViews;
    }


    /**
     * Gets this item's metric reporting info.
     *
     * @return This item's metric reporting info
     */
    @Override
    public MetricReportingInfo getMetricReportingInfo() {
        return metricReportingInfo;
    }



    /*
     *
     * D E P R E C A T E D   G E T T E R S
     *
     */

    /**
     * Gets the large image path of the image item.
     *
     * @return Path to the large image.
     *
     * @deprecated Use {@link #getLargeImageLocation}
     */
    @Deprecated
    public String getLargeImagePath() {
        return largeImagePath;
    }

    /**
     * Gets the medium image path of the image item, which may be null.
     *
     * @return Path to the medium image.
     *
     * @deprecated Use {@link #getMediumImageLocation}
     */
    @Deprecated
    public String getMediumImagePath() {
        return mediumImagePath;
    }

    /**
     * Gets the small image path of the image item, which may be null.
     *
     * @return Path to the small image.
     *
     * @deprecated Use {@link #getSmallImageLocation}
     */
    @Deprecated
    public String getSmallImagePath() {
        return smallImagePath;
    }


    /*
     *
     * E Q U A L S  /  H A S H C O D E
     *
     */


    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageItem)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        ImageItem other = (ImageItem) o;

        return Objects.equals(this.largeImageLocation, other.largeImageLocation)
                && Objects.equals(this.mediumImageLocation, other.mediumImageLocation)
                && Objects.equals(this.smallImageLocation, other.smallImageLocation)
                && Objects.equals(this.backgroundImagePath, other.backgroundImagePath)
                && Objects.equals(this.fallbackBackgroundImagePath, other.fallbackBackgroundImagePath)
                && Objects.equals(this.backgroundScaleType, other.backgroundScaleType)
                && Objects.equals(this.contentDescription, other.contentDescription)
                && Objects.equals(this.aspectRatioHint, other.aspectRatioHint)
                && Objects.equals(this.downloadInformation, other.downloadInformation)
                && this.metadata == other.metadata
                && this.labelBadge == other.labelBadge
                && this.stateBadge == other.stateBadge
                && this.hasHdBadge == other.hasHdBadge
                && this.hasPrimeBadge == other.hasPrimeBadge
                && Objects.equals(this.progress, other.progress)
                && Objects.equals(this.countText, other.countText)
                && Objects.equals(this.overlayText, other.overlayText)
                && this.isReadyToUse == other.isReadyToUse
                && this.hasSponsoredLabel == other.hasSponsoredLabel
                && this.hasPlayBadge == other.hasPlayBadge
                && Objects.equals(this.playAction, other.playAction)
                && this.stretchToFit == other.stretchToFit
                && this.isOnDeck == other.isOnDeck
                && Objects.equals(this.largeImagePath, other.largeImagePath)
                && Objects.equals(this.mediumImagePath, other.mediumImagePath)
                && Objects.equals(this.smallImagePath, other.smallImagePath)
                && Objects.equals(this.metricReportingInfo, other.metricReportingInfo);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(largeImageLocation);
        result = 31 * result + Objects.hashCode(mediumImageLocation);
        result = 31 * result + Objects.hashCode(smallImageLocation);
        result = 31 * result + Objects.hashCode(backgroundImagePath);
        result = 31 * result + Objects.hashCode(fallbackBackgroundImagePath);
        result = 31 * result + Objects.hashCode(backgroundScaleType);
        result = 31 * result + Objects.hashCode(contentDescription);
        result = 31 * result + Objects.hashCode(aspectRatioHint);
        result = 31 * result + Objects.hashCode(downloadInformation);
        result = 31 * result + Objects.hashCode(metadata);
        result = 31 * result + Objects.hashCode(labelBadge);
        result = 31 * result + Objects.hashCode(stateBadge);
        result = 31 * result + Boolean.valueOf(hasHdBadge).hashCode();
        result = 31 * result + Boolean.valueOf(hasPrimeBadge).hashCode();
        result = 31 * result + Objects.hashCode(progress);
        result = 31 * result + Objects.hashCode(countText);
        result = 31 * result + Objects.hashCode(overlayText);
        result = 31 * result + Boolean.valueOf(isReadyToUse).hashCode();
        result = 31 * result + Boolean.valueOf(hasSponsoredLabel).hashCode();
        result = 31 * result + Boolean.valueOf(hasPlayBadge).hashCode();
        result = 31 * result + Objects.hashCode(playAction);
        result = 31 * result + Boolean.valueOf(stretchToFit).hashCode();
        result = 31 * result + Boolean.valueOf(isOnDeck).hashCode();
        result = 31 * result + Objects.hashCode(largeImagePath);
        result = 31 * result + Objects.hashCode(mediumImagePath);
        result = 31 * result + Objects.hashCode(smallImagePath);
        result = 31 * result + Objects.hashCode(metricReportingInfo);
        return result;
    }

    /*
     *
     * B U I L D E R S
     *
     */

    /**
     * Base builder for all items that contain images.
     * @param <I> The Item type for this builder, as opposed to a builder for another type of Item.
     * @param <B> Builder type for instantiating sub-class builders.
     */
    public abstract static class BaseBuilder<I extends ImageItem, B extends BaseBuilder>
                           extends Item.Builder<I, B>
    {
        private static final ScaleType DEFAULT_BG_SCALE_TYPE = ScaleType.SCALE_DOWN_IF_LARGE;

        private final Location largeImageLocation;
        private final Location mediumImageLocation;
        private final Location smallImageLocation;
        private String backgroundImagePath;
        private String fallbackBackgroundImagePath;
        private ScaleType backgroundScaleType = DEFAULT_BG_SCALE_TYPE;
        private final String contentDescription;
        private AspectRatioHint aspectRatioHint;
        private Metadata metadata;

        private LabelBadge labelBadge;
        private StateBadge stateBadge;
        private boolean hasHdBadge;
        private boolean hasPrimeBadge;
        private Progress progress;
        private String countText;
        private String overlayText;
        private boolean isReadyToUse;
        private boolean hasSponsoredLabel;

        private Action playAction;
        private boolean hasPlayBadge;
        private ActivityCountBadge activityCountBadge;

        private DownloadInformation downloadInformation;

        private boolean stretchToFit;

        private boolean isOnDeck;

        private long numberOfViews;

        private long duration;

        private MetricReportingInfo metricReportingInfo;


        /**
         * Creates a new builder.
         *
         * @param largeImageLocation
         *            Location of the large image.
         * @param mediumImageLocation
         *            Location of the medium image, may be null.
         * @param smallImageLocation
         *            Location of the small image, may be null.
         * @param contentDescription
         *            Textual description of image's content for accessibility purposes.
         */
        BaseBuilder(Location largeImageLocation,
                    Location mediumImageLocation,
                    Location smallImageLocation,
                    String contentDescription)
        {
            this.largeImageLocation = largeImageLocation;
            this.mediumImageLocation = mediumImageLocation;
            this.smallImageLocation = smallImageLocation;
            this.contentDescription = contentDescription;
        }

        /**
         * Sets the aspectRatioHint for the image item.
         *
         *  @param aspectRatioHint
         *            AspectRatioHint for the image item.
         *  @return this builder, so that additional built operations may be chained.
         */
        public B withAspectRatioHint(AspectRatioHint aspectRatioHint) {
            this.aspectRatioHint = aspectRatioHint;
            return getBuilder();
        }

        /**
         * Sets metadata for the image item.
         *
         * @param metadata
         *            Metadata for the image item.
         * @return this builder, so that additional built operations may be chained.
         */
        public B withMetadata(Metadata metadata)
        {
            this.metadata = metadata;
            return getBuilder();
        }

        /**
         * If set, sets a marker/badge for this item.
         *
         * @param labelBadge
         *            "New"/"Sample"/"Saved"/"Read" marker.
         * @return this builder, so that additional built operations may be chained.
         */
        public B withLabelBadge(LabelBadge labelBadge) {
            this.labelBadge = labelBadge;
            return getBuilder();
        }

        /**
         * If set, shows a state marker/badge for this item.
         *
         * @param stateBadge
         *            State marker.
         * @return this builder, so that additional built operations may be chained.
         */
        public B withStateBadge(StateBadge stateBadge) {
            this.stateBadge = stateBadge;
            return getBuilder();
        }

        /**
         * Marks the item as having a play badge with the given play action.
         *
         * @param playAction
         *            Play action that will be executed if the play badge is tapped.
         * @return this builder, so that additional built operations may be chained.
         */
        public B withPlayBadge(Action playAction) {
            this.hasPlayBadge = true;
            this.playAction = playAction;
            return getBuilder();
        }

        /**
         * Sets the activity count badge for this item.
         *
         * @param activityCountBadge
         *            The activity count badge.
         * @return this builder, so that additional built operations may be chained.
         */
        public B withActivityCountBadge(ActivityCountBadge activityCountBadge) {
            this.activityCountBadge = activityCountBadge;
            return getBuilder();
        }

        /**
         * Clears the play badge for this item.
         *
         * @return this builder, so that additional built operations may be chained.
         */
        public B clearPlayBadge() {
            this.hasPlayBadge = false;
            this.playAction = null;
            return getBuilder();
        }

        /**
         * Signals whether the item should show an HD marker for media content.
         *
         * @param hasHdBadge
         *            False is equivalent to having no HD badge at all.
         * @return this builder, so that additional built operations may be chained.
         */
        public B withHdBadge(boolean hasHdBadge) {
            this.hasHdBadge = hasHdBadge;
            return getBuilder();
        }

        /**
         * Signals whether the item should show a Prime marker for media content.
         *
         * @param hasPrimeBadge
         *            False is equivalent to having no Prime badge at all.
         * @return this builder, so that additional built operations may be chained.
         */
        public B withPrimeBadge(boolean hasPrimeBadge) {
            this.hasPrimeBadge = hasPrimeBadge;
            return getBuilder();
        }

        /**
         * Shows a progress bar for the card, with specified number-of-100ths progress.
         *
         * @param percentProgress
         *            Percentage of content progressed, as a number between 0 and 100, inclusive.
         * @return this builder, so that additional built operations may be chained.
         */
        public B withContentProgress(int percentProgress) {
            this.countText = null;
            return withContentProgress(percentProgress, 100);
        }

        /**
         * Shows a progress bar for the card with the given progress.
         *
         * @param progress
         *            The progress value.
         * @return this builder, so that additional built operations may be chained.
         */
        public B withContentProgress(Progress progress) {
            this.countText = null;
            this.progress = progress;
            return getBuilder();
        }

        /**
         * Shows a progress bar for the card, as a percentage of the given max value.
         *
         * @param progress
         *            Progress value of content, represented as a number between 0 and "max", inclusive.
         * @param max
         *            Max progress value for the content.
         * @return this builder, so that additional built operations may be chained.
         */
        public B withContentProgress(int progress, int max) {
            if (progress < 0 || progress > max) {
                throw new IllegalArgumentException("Progress outside range [0, " + max + "]");
            }
            this.countText = null;
            this.progress = new PercentageProgress(max == 0 ? 0 : (int) ((long) progress * 100 / max));
            return getBuilder();
        }

        /**
         * Sets the count text for the card. Clears any progress.
         *
         * @param text
         *            Text string to show.
         * @return this builder, so that additional built operations may be chained.
         */
        public B withCountText(String text) {
            this.progress = null;
            this.countText = text;
            return getBuilder();
        }

        /**
         * Sets text to show over the image.
         *
         * @param text
         *            Text string to show.
         * @return this builder, so that additional built operations may be chained.
         */
        public B withOverlayText(String text) {
            this.overlayText = text;
            return getBuilder();
        }

        /**
         * Signals whether the item should show a ready-to-use indicator.
         *
         * @param readyToUse
         *            whether the ready-to-use indicator should be shown.
         * @return this builder, so that additional built operations may be chained.
         */
        public B withReadyToUse(boolean readyToUse) {
            this.isReadyToUse = readyToUse;
            return getBuilder();
        }

        /**
         * Signals whether the item should show a Sponsored label.
         *
         * @param hasSponsoredLabel
         *            whether the Sponsored label should be shown.
         * @return this builder, so that additional built operations may be chained.
         */
        public B withSponsoredLabel(boolean hasSponsoredLabel) {
            this.hasSponsoredLabel = hasSponsoredLabel;
            return getBuilder();
        }

        @Override
        protected void validate(I imageItem) throws ValidationException
        {
            ValidationUtils.checkNotNull(largeImageLocation, "largeImagePath");
            largeImageLocation.validate();
            ValidationUtils.checkNotEmpty(contentDescription, "contentDescription");
        }

        /**
         * Sets the download information for the content.
         *
         * @param downloadInformation
         *            information which is used for downloading the content.
         * @return this builder.
         */
        public B withDownloadInformation(DownloadInformation downloadInformation)
        {
            this.downloadInformation = downloadInformation;
            return getBuilder();
        }

        /**
         * Sets a background image for the image item.
         *
         * @param backgroundImagePath
         *              Path to background image.
         *
         * @return this builder.
         */
        public B withBackgroundImage(String backgroundImagePath) {
            return withBackgroundImage(backgroundImagePath, null);
        }

        /**
         * Sets a background image for the image item and a fallback image.
         *
         * @param backgroundImagePath
         *              Path to background image.
         * @param fallbackBackgroundImagePath
         *              Path to fallback background image.
         *
         * @return this builder.
         */
        public B withBackgroundImage(String backgroundImagePath, String fallbackBackgroundImagePath) {
            return withBackgroundImage(backgroundImagePath, fallbackBackgroundImagePath, DEFAULT_BG_SCALE_TYPE);
        }

        /**
         * Sets a background image for the image item and a fallback image, as
         * well as a scale type.
         *
         * @param backgroundImagePath
         *              Path to background image.
         * @param fallbackBackgroundImagePath
         *              Path to fallback background image.
         * @param scaleType
         *              {@link ScaleType}
         * @return this builder.
         */
        public B withBackgroundImage(
                String backgroundImagePath, String fallbackBackgroundImagePath, ScaleType scaleType) {
            this.backgroundImagePath = backgroundImagePath;
            this.fallbackBackgroundImagePath = fallbackBackgroundImagePath;
            return withBackgroundScaleType(scaleType);
        }

        /**
         * Sets a background scale type for the background image.
         *
         * @param backgroundScaleType
         *            {@link ScaleType}; null selects the default.
         * @return this builder, so that additional built operations may be chained.
         */
        public B withBackgroundScaleType(ScaleType backgroundScaleType) {
            this.backgroundScaleType = backgroundScaleType == null ? DEFAULT_BG_SCALE_TYPE : backgroundScaleType;
            return getBuilder();
        }

        /**
         * Flag indicating whether image should be stretched to fit its content container.
         *
         * @param stretchToFit
         *            True if the image should be stretched.
         * @return this builder, so that additional built operations may be chained.
         */
        public B stretchToFit(boolean stretchToFit)
        {
            this.stretchToFit = stretchToFit;
            return getBuilder();
        }

        /**
         * Sets whether item is on deck
         *
         * @param isOnDeck
         *            whether item is on deck
         * @return this builder, so that additional built operations may be chained.
         */
        public B withOnDeck(boolean isOnDeck){
            this.isOnDeck = isOnDeck;
            return getBuilder();
        }

        /**
         * Sets this item's length (if applicable).
         *
         * @param duration
         *            the duration to set.
         * @return this builder, so that additional built operations may be chained.
         */
        public B withDuration(long duration) {
            this.duration = duration;
            return getBuilder();
        }

        /**
         * Sets this item's number of views (if applicable).
         *
         * @param numberOfViews
         *            the number of views
         * @return this builder, so that additional built operations may be chained.
         */
        public B withNumberOfViews(long numberOfViews) {
            this.numberOfViews = numberOfViews;
            return getBuilder();
        }

        /**
         * Sets this item's metric reporting info.
         *
         * @param metricReportingInfo
         *            Metric reporting info of the item
         * @return this builder, so that additional built operations may be chained.
         */
        public B withMetricReportingInfo(MetricReportingInfo metricReportingInfo) {
            this.metricReportingInfo = metricReportingInfo;
            return getBuilder();
        }

    }

    /**
     * Builder for {@link ImageItem}s.
     */
    public static final class Builder extends BaseBuilder<ImageItem, ImageItem.Builder>
    {
        /**
         * Creates a new builder.
         *
         * @param largeImagePath
         *            Path to large image.
         * @param contentDescription
         *            Textual description of image's content for accessibility purposes.
         */
        public Builder(String largeImagePath, String contentDescription) {
            super(Location.from(largeImagePath).build(),
                  null,
                  null,
                  contentDescription);
        }

        /**
         * Creates a new builder.
         *
         * @param largeImagePath
         *            Path to large image.
         * @param smallImagePath
         *            Path to small image.
         * @param contentDescription
         *            Textual description of image's content for accessibility purposes.
         */
        public Builder(String largeImagePath, String smallImagePath, String contentDescription) {
            super(Location.from(largeImagePath).build(),
                  null,
                  Location.from(smallImagePath).build(),
                  contentDescription);
        }

        /**
         * Creates a new builder.
         *
         * @param largeImagePath
         *            Path to large image.
         * @param mediumImagePath
         *            Path to medium image.
         * @param smallImagePath
         *            Path to small image.
         * @param contentDescription
         *            Textual description of image's content for accessibility purposes.
         */
        public Builder(String largeImagePath, String mediumImagePath, String smallImagePath, String contentDescription) {
            super(Location.from(largeImagePath).build(),
                    Location.from(mediumImagePath).build(),
                    Location.from(smallImagePath).build(),
                    contentDescription);
        }

        /**
         * Creates a new builder.
         *
         * @param largeImageLocation
         *            {@link Location} for the large image.
         * @param contentDescription
         *            Textual description of image's content for accessibility purposes.
         */
        public Builder(Location largeImageLocation, String contentDescription) {
            super(largeImageLocation, null, null, contentDescription);
        }

        /**
         * Creates a new builder.
         *
         * @param largeImageLocation
         *            {@link Location} for the large image.
         * @param smallImageLocation
         *            {@link Location} for the small image.
         * @param contentDescription
         *            Textual description of image's content for accessibility purposes.
         */
        public Builder(Location largeImageLocation, Location smallImageLocation, String contentDescription) {
            super(largeImageLocation, null, smallImageLocation, contentDescription);
        }

        /**
         * Creates a new builder.
         *
         * @param largeImageLocation
         *            {@link Location} for the large image.
         * @param mediumImageLocation
         *            {@link Location} for the medium image.
         * @param smallImageLocation
         *            {@link Location} for the small image.
         * @param contentDescription
         *            Textual description of image's content for accessibility purposes.
         */
        public Builder(Location largeImageLocation,
                       Location mediumImageLocation,
                       Location smallImageLocation,
                       String contentDescription) {
            super(largeImageLocation, mediumImageLocation, smallImageLocation, contentDescription);
        }

        @Override
        protected ImageItem create()
        {
            return new ImageItem(this);
        }

        @Override
        protected Builder getBuilder()
        {
            return this;
        }
    }


    /*
     *
     * I M A G E  L O C A T I O N  C L A S S E S
     *
     */

    /**
     * Defines an Image Location.
     */
    @JsonTypeInfo(use=JsonTypeInfo.Id.CLASS)
    public static final class Location implements Copyable {
        static final Pattern REMOTE_PATH_PATTERN = Pattern.compile("^(https?|ftp)://.*$");

        private String remotePath;
        private String localPath;
        private String fallbackPath;

        // Used by Jackson when deserializing.
        @SuppressWarnings("unused")
        private Location() {}

        private Location(String remotePath, String localPath, String fallbackPath) {
            this.remotePath = remotePath;
            this.localPath = localPath;
            this.fallbackPath = fallbackPath;
        }

        private Location(Location other) {
            this.remotePath = other.remotePath;
            this.localPath = other.localPath;
            this.fallbackPath = other.fallbackPath;
        }


        /**
         * Instantiates a {@link Builder} with contents from a local or remote location.
         *
         * The location type is determined by the pattern: ^(https?|ftp)://.*$
         *
         * @param path
         *            The local or remote path.
         * @return A {@link Builder} object that can be used to add a fallback path
         *         and instantiate a {@link Location} object.
         */
        public static Builder from(String path) {
            return (path != null && REMOTE_PATH_PATTERN.matcher(path).matches()) ?
                    new Builder(path, null) : new Builder(null, path);
        }

        /**
         * Instantiates a {@link Builder} with contents from a remote or local location.
         *
         * @param remotePath
         *            The remote location.
         * @param localPath
         *            The local location.
         * @return A {@link Builder} object that can be used to add a fallback path
         *         and instantiate a {@link Location} object.
         */
        public static Builder from(String remotePath, String localPath) {
            return new Builder(remotePath, localPath);
        }

        /**
         * Returns the remote path.
         *
         * @return remote path of the image to use.
         */
        public String getRemotePath() {
            return this.remotePath;
        }

        /**
         * Returns the path to a local resource.
         *
         * @return path to the local image.
         */
        public String getLocalPath() {
            return this.localPath;
        }

        /**
         * Returns the path to an optional fallback resource.
         *
         * @return path to an optional fallback image.
         */
        public String getFallbackPath() {
            return this.fallbackPath;
        }

        @Override
        public Location copy() {
            return new Location(this);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof Location)) {
                return false;
            }

            Location other = (Location)o;

            return Objects.equals(this.remotePath, other.remotePath)
                    && Objects.equals(this.localPath, other.localPath)
                    && Objects.equals(this.fallbackPath, other.fallbackPath);
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + Objects.hashCode(remotePath);
            result = 31 * result + Objects.hashCode(localPath);
            result = 31 * result + Objects.hashCode(fallbackPath);
            return result;
        }

        @Override
        public String toString()
        {
            return "Location["
                    + "remote=" + Objects.toString(this.remotePath)
                    + ",local=" + Objects.toString(this.localPath)
                    + ",fallback=" + Objects.toString(this.fallbackPath)
                    + "]";
        }

        Location validate() throws ValidationException
        {
            if (isEmpty(this.remotePath) && isEmpty(this.localPath) && isEmpty(this.fallbackPath)) {
                throw new ValidationException("Location must have at least one of remote, local, or fallback path");
            }

            return this;
        }

        private static boolean isEmpty(String value)
        {
            return value == null || value.length() == 0;
        }

        /**
         * Builds Location objects.
         */
        public final static class Builder {
            private final String remotePath;
            private final String localPath;
            private String fallbackPath;

            /**
             * Creates a new builder.
             */
            Builder(String remotePath, String localPath) {
                this.remotePath = remotePath;
                this.localPath = localPath;
            }


            /**
             * Adds an optional fallback path to the Location object being built.
             * @param fallbackPath
             *           The fallback path.
             * @return this builder, so that additional built operations may be chained.
             */
            public Builder withFallbackPath(String fallbackPath) {
                this.fallbackPath = fallbackPath;
                return this;

            }

            /**
             * Builds a Location object with the data contained in this builder.
             *
             * @return The Location object. Will never be null.
             */
            public Location build() {
                return new Location(this.remotePath, this.localPath, this.fallbackPath);
            }
        }
    }
}
