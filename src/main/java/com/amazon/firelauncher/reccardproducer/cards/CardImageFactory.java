/*
 * Converts recommendation items into launcher card template items: plain image items, descriptive
 * image items, tagged items, and image items paired with a rating. Each public conversion method
 * picks one of three VisualBuilder strategies, which fixes the output type, and hands it to
 * toVisualItem along with an ImageFactory chosen by page type. The ImageFactory fills a template
 * builder from the wrapped Recommendation, and its addContent step asks the shared ActionGenerator
 * for the primary and secondary actions. Only RecommendationDrawerWrapper inputs are converted;
 * other types yield null after a warning. The builders, factories and the rating builder are
 * created once per instance and reused on every call.
 */
package com.amazon.firelauncher.reccardproducer.cards;

import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.RatingItem;
import com.amazon.firecard.template.TaggedItem;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.cardproducer.utils.account.UserInfo;
import com.amazon.firelauncher.reccardproducer.WidgetInfo;
import com.amazon.firelauncher.reccardproducer.cards.reftags.RefTag;
import com.amazon.kindle.p13n.model.Recommendation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class CardImageFactory {

    /**
     * Log tag shared by the warning paths in toRatedImageItem, toRatingItem and toVisualItem.
     */
    private final static String TAG = FireLog.getTag(CardImageFactory.class);

    /**
     * Supplies the primary and secondary actions that RecImageFactory.addContent attaches to every
     * built item.
     */
    private final ActionGenerator actionGenerator;

    /**
     * Used only for the "SHOP" page type; see getRecImageFactoryForTarget.
     */
    private final RecImageFactory recImageFactory;
    /**
     * Used for every other page type, including a null pageType; it adds the prime badge before
     * the shared content.
     */
    private final PrimeRecImageFactory primeRecImageFactory;
    /**
     * The three VisualBuilder strategies are stateless apart from their enclosing instance, so one
     * of each serves all calls.
     */
    private final ImageVisualBuilder imageBuilder;
    private final DescriptiveVisualBuilder descriptiveBuilder;
    private final TaggedVisualBuilder taggedBuilder;

    /**
     * A single builder reused for every rating; toRatingItem sets both the count and the value
     * before each build, so no value from an earlier item is left behind.
     */
    private final RatingItem.Builder ratingItemBuilder;

    public CardImageFactory(final ActionGenerator actionGenerator) {
        this.actionGenerator = actionGenerator;
        recImageFactory = new RecImageFactory();
        primeRecImageFactory = new PrimeRecImageFactory();
        imageBuilder = new ImageVisualBuilder();
        descriptiveBuilder = new DescriptiveVisualBuilder();
        taggedBuilder = new TaggedVisualBuilder();
        ratingItemBuilder = new RatingItem.Builder();
    }

    /**
     * Returns an empty list without touching userInfo, pageType or refTag when items is empty.
     * Unlike toVisualItems, it adds each result even when it is null, so the output keeps one
     * entry per input and in the same order.
     */
    public <T> List<RatedItem<ImageItem>> toRatedImageItems(
            final UserInfo userInfo,
            final List<T> items,
            final String pageType,
            final RefTag refTag
    ) throws Exception {
        if (items.isEmpty()) {
            return Collections.emptyList();
        }
        final List<RatedItem<ImageItem>> ratedImageItems = new ArrayList<>(items.size());
        for (T item : items) {
            ratedImageItems.add(toRatedImageItem(userInfo, item, pageType, refTag));
        }
        return ratedImageItems;
    }

    /**
     * Builds the image item through the image builder path with no explicit primary action, then
     * pairs it with a rating from the same recommendation. Non-wrapper items go to
     * RuntimeUtils.warnOrDie, and if that returns, the result is null.
     */
    public <T> RatedItem<ImageItem> toRatedImageItem(
            final UserInfo userInfo,
            final T item,
            final String pageType,
            final RefTag refTag
    ) throws Exception {
        final RatedItem<ImageItem> ratedImageItem;
        if (item instanceof RecommendationDrawerWrapper) {
            // Inside this branch toImageItem cannot return null, because toVisualItem takes the
            // same instanceof test.
            final ImageItem imageItem = toImageItem(userInfo, item, pageType, refTag);
            final RatingItem ratingItem = toRatingItem(item);

            ratedImageItem = new RatedItem<>(imageItem, ratingItem);
        } else {
            RuntimeUtils.warnOrDie(
                    TAG,
                    String.format("Unsupported item type %s. Cannot convert to rated image item", item.getClass())
            );
            ratedImageItem = null;
        }
        return ratedImageItem;
    }

    /**
     * Reads the review count and average rating from the wrapped Recommendation and narrows them
     * to the int and float the RatingItem builder takes. The else branch is reachable only through
     * direct calls; toRatedImageItem checks the type before calling.
     */
    private <T> RatingItem toRatingItem(final T item) throws ValidationException {
        final RatingItem ratingItem;
        if (item instanceof RecommendationDrawerWrapper) {
            final RecommendationDrawerWrapper wrapper = (RecommendationDrawerWrapper) item;
            final Recommendation recommendation = wrapper.getRecommendation();

            ratingItem = ratingItemBuilder.withRatingCount((int) recommendation.getReviewCount())
                    .withValue((float) recommendation.getAverageRating()).build();
        } else {
            RuntimeUtils.warnOrDie(
                    TAG,
                    String.format("Unsupported item type %s. Cannot convert to rating item", item.getClass())
            );
            ratingItem = null;
        }
        return ratingItem;
    }

    /**
     * Overloads without a primaryAction pass null, which reaches ActionGenerator.getPrimaryAction
     * as its last argument.
     */
    public <T> List<ImageItem> toImageItems(
            final UserInfo userInfo,
            final List<T> items,
            final String pageType,
            final RefTag refTag
    ) throws Exception {
        return toVisualItems(imageBuilder, userInfo, items, pageType, refTag);
    }

    public <T> List<DescriptiveImageItem> toDescriptiveItems(
            final UserInfo userInfo,
            final List<T> items,
            final String pageType,
            final RefTag refTag
    ) throws Exception {
        return toVisualItems(descriptiveBuilder, userInfo, items, pageType, refTag);
    }

    public <T> List<ImageItem> toImageItems(
            final UserInfo userInfo,
            final List<T> items,
            final String pageType,
            final RefTag refTag,
            final Action primaryAction
    ) throws Exception {
        return toVisualItems(imageBuilder, userInfo, items, pageType, refTag, primaryAction);
    }

    public <T> List<DescriptiveImageItem> toDescriptiveItems(
            final UserInfo userInfo,
            final List<T> items,
            final String pageType,
            final RefTag refTag,
            final Action primaryAction
    ) throws Exception {
        return toVisualItems(descriptiveBuilder, userInfo, items, pageType, refTag, primaryAction);
    }

    /**
     * Tagged items have no primaryAction overload; TaggedVisualBuilder ignores any action it is
     * given.
     */
    public <T> List<TaggedItem> toTaggedItems(
            final UserInfo userInfo,
            final List<T> items,
            final String pageType,
            final RefTag refTag
    ) throws Exception {
        return toVisualItems(taggedBuilder, userInfo, items, pageType, refTag);
    }

    public <T> ImageItem toImageItem(
            final UserInfo userInfo,
            final T item,
            final String pageType,
            final RefTag refTag
    ) throws Exception {
        return toVisualItem(imageBuilder, userInfo, item, pageType, refTag);
    }

    public <T> DescriptiveImageItem toDescriptiveItem(
            final UserInfo userInfo,
            final T item,
            final String pageType,
            final RefTag refTag
    ) throws Exception {
        return toVisualItem(descriptiveBuilder, userInfo, item, pageType, refTag);
    }

    public <T> ImageItem toImageItem(
            final UserInfo userInfo,
            final T item,
            final String pageType,
            final RefTag refTag,
            final Action primaryAction
    ) throws Exception {
        return toVisualItem(imageBuilder, userInfo, item, pageType, refTag, primaryAction);
    }

    public <T> DescriptiveImageItem toDescriptiveItem(
            final UserInfo userInfo,
            final T item,
            final String pageType,
            final RefTag refTag,
            final Action primaryAction
    ) throws Exception {
        return toVisualItem(descriptiveBuilder, userInfo, item, pageType, refTag, primaryAction);
    }

    public <T> TaggedItem toTaggedItem(
            final UserInfo userInfo,
            final T item,
            final String pageType,
            final RefTag refTag
    ) throws Exception {
        return toVisualItem(taggedBuilder, userInfo, item, pageType, refTag);
    }

    /**
     * Convenience form that forwards with a null primaryAction.
     */
    private <T, U extends Item> U toVisualItem(
            final VisualBuilder<U> builder,
            final UserInfo userInfo,
            final T item,
            final String pageType,
            final RefTag refTag
    ) throws Exception {
        return toVisualItem(builder, userInfo, item, pageType, refTag, null);
    }

    /**
     * List form that forwards with a null primaryAction.
     */
    private <T, U extends Item> List<U> toVisualItems(
            final VisualBuilder<U> builder,
            final UserInfo userInfo,
            final List<T> items,
            final String pageType,
            final RefTag refTag
    ) throws Exception {
        return toVisualItems(builder, userInfo, items, pageType, refTag, null);
    }

    /**
     * The central dispatch: the builder decides which template type comes out, and
     * getRecImageFactoryForTarget decides whether the prime badge is added. A null item fails the
     * instanceof test and reaches item.getClass(), which throws NullPointerException.
     */
    private <T, U extends Item> U toVisualItem(
            final VisualBuilder<U> builder,
            final UserInfo userInfo,
            final T item,
            final String pageType,
            final RefTag refTag,
            final Action primaryAction
    ) throws Exception {
        final U imageItem;
        if (item instanceof RecommendationDrawerWrapper) {
            imageItem = builder.toImageItem(
                    getRecImageFactoryForTarget(pageType),
                    userInfo,
                    (RecommendationDrawerWrapper)item,
                    pageType,
                    refTag,
                    primaryAction
            );
        } else {
            // Null here is the signal toVisualItems uses to skip the item; the warning is
            // formatted only when WARN logging is enabled for the tag.
            imageItem = null;
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, String.format("Unsupported item type %s. Cannot convert to visual item", item.getClass()));
            }
        }
        return imageItem;
    }

    /**
     * Empty input returns an immutable empty list; otherwise the list is presized to the input
     * length. Unsupported items are dropped, so for example an input of three items where one is
     * not a RecommendationDrawerWrapper gives a list of two.
     */
    private <T, U extends Item> List<U> toVisualItems(
            final VisualBuilder<U> builder,
            final UserInfo userInfo,
            final List<T> items,
            final String pageType,
            final RefTag refTag,
            final Action primaryAction
    ) throws Exception {
        if (items.isEmpty()) {
            return Collections.emptyList();
        }
        final List<U> imageItems = new ArrayList<>(items.size());
        for (T item : items) {
            final U imageItem =
                    toVisualItem(
                            builder,
                            userInfo,
                            item,
                            pageType,
                            refTag,
                            primaryAction
                    );
            if (imageItem != null) {
                imageItems.add(imageItem);
            }
        }
        return imageItems;
    }

    /**
     * The string match is exact and case-sensitive, so "shop" or null selects
     * primeRecImageFactory.
     */
    private RecImageFactory getRecImageFactoryForTarget(final String pageType) {
        final RecImageFactory factory;
        if ("SHOP".equals(pageType)) {
            factory = recImageFactory;
        } else {
            // Prime badge is set explicitly for all non-SHOP page types
            factory = primeRecImageFactory;
        }
        return factory;
    }

    /**
     * Produces a plain ImageItem by building the factory's ImageItem.Builder.
     */
    private class ImageVisualBuilder implements VisualBuilder<ImageItem> {
        @Override
        public <U> ImageItem toImageItem(
                final ImageFactory<U> imageFactory,
                final UserInfo userInfo,
                final U item,
                final String pageType,
                final RefTag refTag,
                final Action primaryAction
        ) throws Exception {
            return imageFactory.buildImageItem(userInfo, item, pageType, refTag, primaryAction).build();
        }
    }

    /**
     * Produces a DescriptiveImageItem, which adds title, secondary and tertiary text to the image
     * fields.
     */
    private class DescriptiveVisualBuilder implements VisualBuilder<DescriptiveImageItem> {
        @Override
        public <U> DescriptiveImageItem toImageItem(
                final ImageFactory<U> imageFactory,
                final UserInfo userInfo,
                final U item,
                final String pageType,
                final RefTag refTag,
                final Action primaryAction
        ) throws Exception {
            return imageFactory.buildDescriptiveImageItem(userInfo, item, pageType, refTag, primaryAction).build();
        }
    }

    /**
     * The action parameter is ignored: buildTaggedItem always builds its descriptive item with a
     * null primary action.
     */
    private class TaggedVisualBuilder implements VisualBuilder<TaggedItem> {
        public <U> TaggedItem toImageItem(
                final ImageFactory<U> imageFactory,
                final UserInfo userInfo,
                final U item,
                final String pageType,
                final RefTag refTag,
                final Action ignored
        ) throws Exception {
            return imageFactory.buildTaggedItem(userInfo, item, pageType, refTag).build();
        }
    }

    /**
     * Base for the per-page-type factories; T is the input item type, which for every subclass
     * here is RecommendationDrawerWrapper.
     */
    private abstract class ImageFactory<T> {

        abstract ImageItem.Builder buildImageItem(
                final UserInfo userInfo,
                final T item,
                final String pageType,
                final RefTag refTag,
                final Action primaryAction
        ) throws Exception;

        abstract DescriptiveImageItem.Builder buildDescriptiveImageItem(
                final UserInfo userInfo,
                final T item,
                final String pageType,
                final RefTag refTag,
                final Action primaryAction
        ) throws Exception;

        /**
         * Final, so tagged items always derive from the subclass's descriptive item: it is built
         * with a null primary action, completed with build(), and wrapped in a new
         * TaggedItem.Builder.
         */
        final TaggedItem.Builder buildTaggedItem(
                final UserInfo userInfo,
                final T item,
                final String pageType,
                final RefTag refTag
        ) throws Exception {
            final DescriptiveImageItem descriptiveImageItem =
                    buildDescriptiveImageItem(userInfo, item, pageType, refTag, null)
                            .build();
            return new TaggedItem.Builder(descriptiveImageItem);
        }

        // convert a list to a string if >1 exist. otherwise just display 1st.
        protected <U> String listToString(final List<U> list, final String separator) {
            // Elements are rendered with toString (via StringBuilder.append for the multi-element
            // case); for example ["A", "B", "C"] with ", " gives "A, B, C", and an empty list
            // gives "".
            final String str;
            if (list.isEmpty()) {
                str = "";
            } else if (list.size() == 1) {
                str = list.get(0).toString();
            } else {
                final StringBuilder stringBuilder = new StringBuilder();
                final Iterator<U> iter = list.iterator();
                // The first element is appended before the loop so the separator goes only between
                // elements, never in front or at the end.
                stringBuilder.append(iter.next());
                while (iter.hasNext()) {
                    stringBuilder.append(separator).append(iter.next());
                }
                str = stringBuilder.toString();
            }
            return str;
        }
    }

    /**
     * Fills image and descriptive builders from the Recommendation inside a
     * RecommendationDrawerWrapper; PrimeRecImageFactory extends it through addContent.
     */
    private class RecImageFactory extends ImageFactory<RecommendationDrawerWrapper> {

        @Override
        public ImageItem.Builder buildImageItem(
                final UserInfo userInfo,
                final RecommendationDrawerWrapper drawerWrapper,
                final String pageType,
                final RefTag refTag,
                final Action primaryAction
        ) throws Exception {
            final Recommendation recommendation = drawerWrapper.getRecommendation();

            // The recommendation's image URL is passed as each of the first three
            // ImageItem.Builder arguments.
            final String asin = recommendation.getImage().getUrl();
            // The aspect ratio hint comes only from how the image width compares with its height;
            // see calculateAspectRatio.
            final ImageItem.Builder builder =
                    new ImageItem.Builder(asin, asin, asin, getContentDescription(recommendation, pageType))
                            .withAspectRatioHint(
                                    calculateAspectRatio(
                                            recommendation.getImage().getWidth(),
                                            recommendation.getImage().getHeight()
                                    )
                            );
            return addContent(builder, userInfo, drawerWrapper, pageType, refTag, primaryAction);
        }

        @Override
        public DescriptiveImageItem.Builder buildDescriptiveImageItem(
                final UserInfo userInfo,
                final RecommendationDrawerWrapper drawerWrapper,
                final String pageType,
                final RefTag refTag,
                final Action primaryAction
        ) throws Exception {
            final Recommendation recommendation = drawerWrapper.getRecommendation();

            final String asin = recommendation.getImage().getUrl();
            // Title and description come straight from the recommendation; the content description
            // is the same string that buildImageItem uses.
            final DescriptiveImageItem.Builder builder =
                    new DescriptiveImageItem.Builder(
                            asin,
                            asin,
                            asin,
                            recommendation.getTitle(),
                            getContentDescription(recommendation, pageType)
                    ).withTertiaryText(recommendation.getDescription());

            // With null contributors, no secondary text is set; a non-null empty list sets it to
            // "".
            if (recommendation.getContributors() != null) {
                builder.withSecondaryText(listToString(recommendation.getContributors(), ", "));
            }

            return addContent(builder, userInfo, drawerWrapper, pageType, refTag, primaryAction);
        }

        /**
         * Shared final step for both image and descriptive builders, generic over
         * ImageItem.BaseBuilder so it returns the caller's concrete builder type. ActionGenerator
         * receives the caller's primaryAction along with the wrapper, page type and ref tag, and
         * its return value becomes the item's primary action.
         */
        protected <T extends ImageItem.BaseBuilder> T addContent(
                final T builder,
                final UserInfo userInfo,
                final RecommendationDrawerWrapper drawerWrapper,
                final String pageType,
                final RefTag refTag,
                final Action primaryAction
        ) throws Exception {
            builder
                    .withPrimaryAction(actionGenerator.getPrimaryAction(userInfo, drawerWrapper, pageType, refTag, primaryAction))
                    .withSecondaryActions(actionGenerator.getSecondaryActions(userInfo, drawerWrapper));

            if (drawerWrapper.hasDrawer()) {
                // include the details id when a drawer is present
                builder.withDetailsId(drawerWrapper.getDetailsId());
            }

            // TextUtils.isEmpty is true for both null and "", so in either case no id is set on
            // the builder.
            final String id = drawerWrapper.getRecommendation().getAsin();
            if (!TextUtils.isEmpty(id)) {
                // the ASIN serves as the item id
                builder.withId(id);
            }

            return builder;
        }

        /**
         * Joins the title and, unless the content type is "CONTENT_TYPE_VIDEO", each contributor
         * with a single space. For example, title "T" with contributors ["A", "B"] gives "T A B",
         * while for a video it gives "T".
         */
        private String getContentDescription(final Recommendation recommendation, final String pageType) {
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(recommendation.getTitle());

            // The content type depends on the page type as well as the recommendation, so the same
            // recommendation can yield a different description on different pages.
            final String contentType = WidgetInfo.getContentType(recommendation, pageType);
            final List<String> contributors = recommendation.getContributors();
            if (contributors != null && !"CONTENT_TYPE_VIDEO".equals(contentType)) {
                for (String contributor : contributors) {
                    stringBuilder.append(' ').append(contributor);
                }
            }

            return stringBuilder.toString();
        }

        /**
         * For example, 300 by 200 gives WIDE, 200 by 300 gives TALL, and equal sides, including 0
         * by 0, give SQUARE.
         */
        private ImageItem.AspectRatioHint calculateAspectRatio(final int width, final int height) {
            final ImageItem.AspectRatioHint aspectRatioHint;
            if (width > height) {
                aspectRatioHint = ImageItem.AspectRatioHint.WIDE;
            } else if (width < height) {
                aspectRatioHint = ImageItem.AspectRatioHint.TALL;
            } else {
                aspectRatioHint = ImageItem.AspectRatioHint.SQUARE;
            }
            return aspectRatioHint;
        }
    }

    /**
     * Because it overrides only addContent, the badge reaches image, descriptive and tagged items
     * alike, since each one passes through addContent.
     */
    private class PrimeRecImageFactory extends RecImageFactory {
        @Override
        protected <T extends ImageItem.BaseBuilder> T addContent(
                final T builder,
                final UserInfo userInfo,
                final RecommendationDrawerWrapper drawerWrapper,
                final String pageType,
                final RefTag refTag,
                final Action primaryAction
        ) throws Exception {
            // The badge is set before the base content so the rest of the builder setup is the
            // same as on the "SHOP" page type.
            builder.withPrimeBadge(drawerWrapper.getRecommendation().getIsPrime());
            return super.addContent(builder, userInfo, drawerWrapper, pageType, refTag, primaryAction);
        }
    }

    /**
     * Strategy that turns an ImageFactory's builder into a finished template item of type T; the
     * generic U lets one strategy work with any factory input type.
     */
    private interface VisualBuilder<T extends Item> {
        <U> T toImageItem(
                final ImageFactory<U> imageFactory,
                final UserInfo userInfo,
                final U item,
                final String pageType,
                final RefTag refTag,
                final Action primaryAction
        ) throws Exception;
    }

    /**
     * Non-static inner class, so each instance is tied to a CardImageFactory instance, and code
     * outside needs one to construct it. Both fields are set once in the constructor and either
     * may be null, as toRatedImageItem shows.
     */
    public class RatedItem<T extends ImageItem> {
        private final T item;
        private final RatingItem ratingItem;

        public RatedItem(T item, RatingItem ratingItem) {
            this.item = item;
            this.ratingItem = ratingItem;
        }

        public T getItem() {
            return item;
        }

        public RatingItem getRatingItem() {
            return ratingItem;
        }
    }
}
