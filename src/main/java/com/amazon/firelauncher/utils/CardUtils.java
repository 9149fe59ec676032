/*
 * Static helpers for launcher cards and their templates. They read the content type and content id
 * extras, sort cards into kinds (recommendation, ad, blocked by server, marketing), put new metric
 * reporting info on a card's first image, and find where a card or item sits. Position lookups go
 * two ways. From a view, the code walks up to a tagged RecyclerView and goes through its adapter
 * to reach a card index. From a template or item, it goes down through aggregate and wrapper cards
 * to an index string or a short code. getCardPosition can only resolve a view once
 * setAsCardListRoot has tagged the list. The class keeps no mutable state.
 */
package com.amazon.firelauncher.utils;

import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.CombinedItemsHeaderTemplate;
import com.amazon.firecard.template.EditorialDisplay;
import com.amazon.firecard.template.EmptyTemplate;
import com.amazon.firecard.template.EventsDescriptiveHeaderFooterTemplate;
import com.amazon.firecard.template.EventsDescriptiveImageItem;
import com.amazon.firecard.template.IconItem;
import com.amazon.firecard.template.IconItemHeaderTailActionTemplate;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.ItemDisplay;
import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.template.PlayBackDescriptiveImageItem;
import com.amazon.firecard.template.PlayBackDescriptiveTemplate;
import com.amazon.firecard.template.PlayBackItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template26;
import com.amazon.firecard.template.TimedDescriptiveImageItem;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.Wrapper;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.Targets;
import com.amazon.firelauncher.card.DaliAggregateLauncherCardCopyWrapper;
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCard;
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCardCopy;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.templatedatasources.ReadableDataset;
import com.amazon.firelauncher.templatedatasources.WrapperBaseHeaderTemplate;
import com.amazon.firelauncher.view.FixedViewAdapter;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Collection of card helper methods */
public final class CardUtils {
    private static final String TAG = FireLog.getTag(CardUtils.class);
    /**
     * Categories that make a marketing card prioritized. The match is exact and case-sensitive.
     */
    private static final Set<String> MARKETING_FLAGS = new HashSet<>(Arrays.asList("onboarding", "zeitgeist"));

    /** Determining whether card presentations differ is a little hard to put on the caller, so abstract it to us. */
    public static boolean presentationChanged(final LauncherCard oldCard, final LauncherCard newCard) {
        // Two null cards count as unchanged, and exactly one null card counts as a change.
        if ((oldCard == null) && (newCard == null)) return false;
        if ((oldCard == null) || (newCard == null)) return true;

        // Only the first templates are compared, with equals. A change in a later template or in
        // the extras is not a presentation change.
        return !Objects.equals(oldCard.getFirstTemplate(), newCard.getFirstTemplate());
    }

    /** Get the content types for the given LauncherCard
     * @param card LauncherCard to get content types for
     * @return A list of content types
     */
    public static List<String> getContentTypes(final LauncherCard card) {
        // The card's own CONTENT_TYPE extra wins. Sub-cards are only consulted when that extra is
        // absent and the card is an AggregateLauncherCard.
        Object contentTypeExtra = card.getExtra("CONTENT_TYPE");
        if ((contentTypeExtra == null) && (card instanceof AggregateLauncherCard)) {
            // The set merges duplicates across sub-cards, so the returned order follows HashSet
            // iteration rather than sub-card order.
            Set<String> contentTypes = new HashSet<>();
            List<LauncherCard> subCards = ((AggregateLauncherCard)card).getItems();
            for (LauncherCard subCard : subCards) {
                contentTypeExtra = subCard.getExtra("CONTENT_TYPE");
                // This calls the Object overload, so only the direct sub-cards' extras are read
                // and nested aggregates are not descended into.
                contentTypes.addAll(getContentTypes(contentTypeExtra));
            }
            if (!contentTypes.isEmpty()) {
                return new ArrayList<>(contentTypes);
            }
        }
        // If the loop found nothing, contentTypeExtra holds the last sub-card's extra, which added
        // nothing, so the result here is empty.
        return getContentTypes(contentTypeExtra);
    }

    /** Get the content types from a parameter object
     * @param contentType Object containing content types as String or List<String>
     * @return List of content types
     */
    public static List<String> getContentTypes(final Object contentType) {
        // A String becomes a one-element list. A List is returned as the same object, without a
        // copy and without checking its elements. Null or any other type gives an immutable empty
        // list.
        try {
            if (contentType instanceof String) {
                return Collections.singletonList((String) contentType);
            } else if (contentType instanceof List) {
                return (List<String>) contentType;
            } else {
                return Collections.emptyList();
            }
        } catch (ClassCastException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "ContentType extras not String list", e);
            }
        }
        return Collections.emptyList();
    }

    /** Get the content type for the specified image item
     * @param imageItem pulled from the card template
     * @return Content type from the intent on this image item or the LauncherCard
     */
    public static String getContentType(final LauncherCard card, final ImageItem imageItem) {

        // A CONTENT_TYPE string on the image item's own intent takes precedence over anything on
        // the card.
        final Action action = imageItem.getPrimaryAction();
        if (action instanceof AndroidIntentAction) {
            final String contentType = ((AndroidIntentAction)action).getStringExtra("CONTENT_TYPE");
            if (contentType != null) return contentType;
        }

        // The fallbacks run in order: the first card-level type, then a fixed video type for one
        // producer id, then null. For example, a card extra ["a","b"] with no intent extra returns
        // "a".
        List<String> contentTypes = getContentTypes(card);
        if (!contentTypes.isEmpty()) {
            return contentTypes.get(0);
        } else if ("com.amazon.avod".equals(card.getProducerId())) {
            return "CONTENT_TYPE_VIDEO";
        } else {
            return null;
        }
    }

    /** Get the content id for the given LauncherCard
     * @param card LauncherCard to get content id for
     * @return The id from the image item if possible. Otherwise, return the contentType extra
     */
    public static String getContentId(final LauncherCard card) {
        final Template template = card.getFirstTemplate();
        // Only a first template with exactly one item yields an id; anything else returns the
        // empty string.
        if (template.getItemCount() == 1) {

            boolean isRecCard = isRecCard(card);
            List<String> contentTypes = getContentTypes(card);

            if (isRecCard) {
                // A recommendation card uses the id of its first image, which assumes getImages
                // has an element that is an ImageItem.
                ImageItem imageItem = (ImageItem) template.getImages().get(0);
                return imageItem.getId();
            } else if (!contentTypes.isEmpty()) {
                return contentTypes.get(0);
            }
        }
        return "";
    }

    /**
       Tags the given RecyclerView as the root of the card list, so that card positions can be
       resolved from views inside it.
     */
    public static void setAsCardListRoot(final RecyclerView recyclerView) {
        // A null view is ignored. The tag value Boolean.TRUE is exactly what findCardListRoot
        // checks for.
        if (recyclerView != null) recyclerView.setTag(R.id.card_list_root_tag, Boolean.TRUE);
    }

    /**
       Walks up the view hierarchy from the given view looking for the first RecyclerView whose
       root-tag is set via {@link #setAsCardListRoot}. The given view may itself be a ViewParent.
     */
    private static RecyclerView findCardListRoot(final View node) {
        //search for the root view in the parent hierarchy by looking for a recyclerview with a particular flag set.
        ViewParent parent = (node instanceof ViewParent) ? (ViewParent)node : node.getParent();
        // The walk ends at the first parent that is not a View, such as the view root, and then
        // returns null.
        while ((parent instanceof View)) {
            // Untagged RecyclerViews are passed through, so a view inside a nested inner list
            // still resolves to the tagged outer list.
            if ((parent instanceof RecyclerView) && Boolean.TRUE.equals(((View)parent).getTag(R.id.card_list_root_tag))) {
                return (RecyclerView)parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
       Given a view contained within some RecyclerView of cards, returns the index of the card in
       the list of cards being displayed, or -1 if the card cannot be found or views are not sane.
     */
    public static int getCardPosition(final View node) {
        RecyclerView cardListRoot = findCardListRoot(node);
        if (cardListRoot == null) {
            // The failure is reported through RuntimeUtils.warnOrDie, and NO_POSITION is returned
            // if that call comes back.
            RuntimeUtils.warnOrDie(TAG, "Could not find card list root");
            return RecyclerView.NO_POSITION;
        }

        //find the child of the cardListRoot that contains the provided descendant
        View directChild = Utils.findDirectChildInParent(node, cardListRoot);
        // A null from findDirectChildInParent also yields NO_POSITION.
        if (directChild == null) return RecyclerView.NO_POSITION;


        int childPosition = cardListRoot.getChildAdapterPosition(directChild);
        // getChildAdapterPosition gives NO_POSITION for a view that is not currently bound to an
        // adapter item, so any value at or below it is rejected.
        if (childPosition <= RecyclerView.NO_POSITION) return RecyclerView.NO_POSITION;

        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = cardListRoot.getAdapter();
        // A position at or past the adapter's current item count is treated as stale and rejected.
        if (childPosition >= adapter.getItemCount()) return RecyclerView.NO_POSITION;

        // Translate the position through a wrapped FixedViewAdapter, if there is one
        FixedViewAdapter FixedViewAdapter = Wrapper.Unwrapper.unwrap(FixedViewAdapter.class, adapter);
        // When unwrap finds a FixedViewAdapter, the displayed position is mapped through
        // getAdapterIndex. Otherwise the raw adapter position is returned.
        if (FixedViewAdapter != null) {
            childPosition = FixedViewAdapter.getAdapterIndex(childPosition);
        }

        return childPosition;
    }

    /**
       Given a template and a DataSet of cards, returns the index of the LauncherCard whose first
       template is that template, or -1 if the LauncherCard cannot be found.
     */
    public static int findCardPositionInDataSource(final ReadableDataset<LauncherCard> dataSource, final Template targetTemplate) {
        // Only top-level cards are scanned, and they are compared by identity (==). An equal but
        // separate copy of the template never matches, and the first match wins.
        for (int i = 0, l = dataSource.getCount(); i < l; i++) {
            LauncherCard card = dataSource.getItem(i);
            if (targetTemplate == card.getFirstTemplate()) {
                return i;
            }
        }
        return -1;
    }

    private CardUtils() {}

    /**
     * Both card id and producer id must match, each compared null-safely. A null card on either
     * side gives false, even when both are null.
     */
    public static boolean sameIds(final LauncherCard card1, final LauncherCard card2) {
        if (card1 == null || card2 == null) {
            return false;
        }
        if (!Objects.equals(card1.getCardId(), card2.getCardId())) {
            return false;
        }
        return Objects.equals(card1.getProducerId(), card2.getProducerId());
    }

    public static LauncherCard findCardThatContainsTemplate(final List<LauncherCard> cards, final Template targetTemplate) {
        // The flattened list puts aggregate children before their parent, so a sub-card whose
        // first template matches is returned ahead of its aggregate. Comparison here uses equals,
        // unlike findCardPositionInDataSource.
        for (final LauncherCard card : collectAllCards(cards)) {
            if (targetTemplate.equals(card.getFirstTemplate())) {
                return card;
            }

            if (card instanceof DaliAggregateLauncherCardCopyWrapper) {
                // Wrapper cards must have a non-null card id here, because equals is called on it.
                if (card.getCardId().equals("COMBINED_ITEMS")) {
                    // Any CombinedItemsHeaderTemplate target matches the first COMBINED_ITEMS
                    // wrapper reached, whatever header it is.
                    if (targetTemplate instanceof CombinedItemsHeaderTemplate) {
                        return card;
                    }

                    // This assumes the first template is an EmptyTemplate whose first item is a
                    // CombinedItemsHeaderTemplate. The casts throw ClassCastException otherwise.
                    Template subTemplate = (Template) ((EmptyTemplate) card.getFirstTemplate()).getItems().get(0);
                    if (((CombinedItemsHeaderTemplate)subTemplate).getItems().contains(targetTemplate)) {
                        return card;
                    }
                }

                // This runs for every wrapper card, including COMBINED_ITEMS cards that did not
                // match above, and matches when the target is one of the display's items.
                if (card.getFirstTemplate() instanceof ItemDisplay) {
                    if (((ItemDisplay)card.getFirstTemplate()).getItems().contains(targetTemplate)) {
                        return card;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Depth-first, each child comes before its aggregate. For example, [A(b, c), d] becomes [b, c,
     * A, d].
     */
    private static List<LauncherCard> collectAllCards(final List<LauncherCard> cards) {
        final List<LauncherCard> flattenedCards = new ArrayList<>();
        for (final LauncherCard card : cards) {
            if (card instanceof AggregateLauncherCard) {
                flattenedCards.addAll(collectAllCards(((AggregateLauncherCard) card).getItems()));
            }
            flattenedCards.add(card);
        }
        return flattenedCards;
    }

    /**
     * Top-level cards are tried in order and the first non-null position wins. Aggregates report a
     * child index, wrapper cards report the template's index among their display items, and other
     * cards report a position code.
     */
    public static String getItemPosition(final List<LauncherCard> cards, final Template template, final Item item) {
        String itemPosition;
        for (final LauncherCard card : cards) {
            if (card instanceof AggregateLauncherCard) {
                itemPosition = getChildItemPosition(((AggregateLauncherCard) card).getItems(), template);
            } else if (card instanceof DaliAggregateLauncherCardCopyWrapper && "COMBINED_ITEMS".equals(card.getCardId())) {
                // The first item of a COMBINED_ITEMS wrapper is cast to the ItemDisplay that holds
                // the templates to search.
                ItemDisplay editorialHolder = (ItemDisplay) ((DaliAggregateLauncherCardCopyWrapper) card).getItems().get(0);
                itemPosition = getTemplatePosition(editorialHolder, template);
            } else if (card instanceof DaliAggregateLauncherCardCopyWrapper && card.getFirstTemplate() instanceof ItemDisplay) {
                itemPosition = getTemplatePosition((ItemDisplay) card.getFirstTemplate(), template);
            } else {
                // Only this branch uses item; every other branch locates the template alone.
                itemPosition = getPositionCode(card.getFirstTemplate(), template, item);
            }
            if (itemPosition != null) {
                return itemPosition;
            }
        }
        return null;
    }

    /**
     * Search though the list of child cards and find the card that contains the template passed over the recursive calls
     *
     */
    static String getChildItemPosition(final List<LauncherCard> continueInternalChildren, final Template template) {
        // A CONTINUE_INTERNAL child is searched inside and returns the inner index. Any other
        // child returns its own index in this list if it contains the template. For example,
        // children [x, y] where y holds the target give "1".
        for (int i = 0; i < continueInternalChildren.size(); i++) {
            String itemPosition = null;
            final LauncherCard card = continueInternalChildren.get(i);
            // Every child must have a non-null target, because equals is called on it.
            if (card.getTarget().equals(Targets.CONTINUE_INTERNAL)) {
                if (card instanceof AggregateLauncherCard) {
                    itemPosition = getChildItemPosition(((AggregateLauncherCard) card).getItems(), template);
                } else if (card instanceof AggregateLauncherCardCopy) {
                    final Template cardTemplate = card.getFirstTemplate();
                    if (cardTemplate instanceof ItemDisplay) {
                        itemPosition = getTemplatePosition((ItemDisplay)cardTemplate, template);
                    }
                }
                // A null result lets the loop go on to the next sibling instead of ending the
                // search.
                if (itemPosition != null) {
                    return itemPosition;
                }
            } else {
                // Reusing findCardThatContainsTemplate on a single card means sub-cards and
                // wrapper items also count as containing the template.
                if (CardUtils.findCardThatContainsTemplate(Collections.singletonList(card), template) != null) {
                    return String.valueOf(i);
                }
            }
        }
        return null;
    }

    private static String getTemplatePosition(final ItemDisplay aggregateTemplate, final Template targetTemplate) {
        final List<Item> items = aggregateTemplate.getItems();
        for (int i = 0; i < items.size(); i++) {
            final Item item = items.get(i);
            // This is an equals comparison, so an equal template at another index matches too, and
            // the first hit is returned.
            if (targetTemplate.equals(item)) {
                return String.valueOf(i);
            }
        }
        return null;
    }

    /**
     * Given the current template, the template being searched for and an item,
     * get the position of the provided item.
     * The position can be either an index, or a predefined positional code:
     * <ul>
     *     <li>e = editorial item</li>
     *     <li>sm = footer</li>
     *     <li>t = template item</li>
     * </ul>
     */
    @SuppressWarnings("checkstyle:CyclomaticComplexity")
    static String getPositionCode(final Template currentTemplate, final Template parentTemplate, final Item item) {
        // This returns null unless the current template equals the target. Callers can therefore
        // pass every card's first template, and only the owning card answers.
        if (!currentTemplate.equals(parentTemplate)) {
            return null;
        }

        // The editorial item is matched by identity and checked before images, so an editorial
        // image item gets "e" and never an index.
        if (parentTemplate instanceof EditorialDisplay && item == ((EditorialDisplay) parentTemplate).getEditorialItem()) {
            return "e";
        }

        ImageItem imageItem = null;
        // A TimedDescriptiveImageItem is unwrapped to its inner image, which is then searched
        // among the parent's images.
        if (item instanceof TimedDescriptiveImageItem) {
            imageItem = ((TimedDescriptiveImageItem) item).getImageItem();
        } else if (item instanceof ImageItem) {
            imageItem = (ImageItem) item;
        }
        // Image items never reach the later checks: an image that is not found returns null. For
        // example, the third image returns "2".
        if (item instanceof TimedDescriptiveImageItem || item instanceof ImageItem) {
            final List<? extends ImageItem> parentImages = parentTemplate.getImages();
            for (int i = 0, l = parentImages.size(); i < l; i++) {
                if (imageItem == parentImages.get(i)) {
                    return String.valueOf(i);
                }
            }
            return null;
        }

        // The footer is matched by identity and returns "sm".
        if (item == parentTemplate.getFooter()) {
            return "sm";
        }

        // Any item that is itself a Template returns "t", before the type-specific lookups below.
        if (item instanceof Template) {
            return "t";
        }

        if (item instanceof PlayBackItem && parentTemplate instanceof PlayBackDescriptiveTemplate) {
            return getPositionCodeForPlayBack((PlayBackDescriptiveTemplate) parentTemplate, (PlayBackItem) item);
        }

        if (item instanceof EventsDescriptiveImageItem && parentTemplate instanceof EventsDescriptiveHeaderFooterTemplate) {
            return getPositionCodeForEventsItem((EventsDescriptiveHeaderFooterTemplate) parentTemplate, (EventsDescriptiveImageItem) item);
        }

        if (item instanceof IconItem && parentTemplate instanceof IconItemHeaderTailActionTemplate) {
            return getPositionCodeForIconItem((IconItemHeaderTailActionTemplate) parentTemplate, (IconItem) item);
        }

        // When both templates are WrapperBaseHeaderTemplates, the search recurses on their
        // unwrapped templates, which must again be equal at the top.
        if (currentTemplate instanceof WrapperBaseHeaderTemplate && parentTemplate instanceof WrapperBaseHeaderTemplate) {
            return getPositionCode(((WrapperBaseHeaderTemplate) currentTemplate).unwrap(), ((WrapperBaseHeaderTemplate)parentTemplate).unwrap(), item);
        }

        return null;
    }

    private static String getPositionCodeForEventsItem(final EventsDescriptiveHeaderFooterTemplate parent, final EventsDescriptiveImageItem item) {
        // This is an identity search over the parent's items, returning the index as a string.
        final List<?> images = parent.getItems();
        for (int i = 0, l = images.size(); i < l; i++) {
            if (item == images.get(i)) {
                return String.valueOf(i);
            }
        }
        return null;
    }

    private static String getPositionCodeForPlayBack(final PlayBackDescriptiveTemplate playBackTemplate, final PlayBackItem playBackItem) {
        final List<PlayBackDescriptiveImageItem> playbacks = playBackTemplate.getItems();
        for (int i = 0, l = playbacks.size(); i < l; i++) {
            // Each entry's inner PlayBackItem is compared, not the entry itself.
            if (playBackItem == playbacks.get(i).getPlayBackItem()) {
                return String.valueOf(i);
            }
        }
        return null;
    }

    private static String getPositionCodeForIconItem(final IconItemHeaderTailActionTemplate parent, final IconItem item) {
        final List<IconItem> images = parent.getItems();
        for (int i = 0; i < images.size(); i++) {
            // This is an identity search, so an equal but separate IconItem is not found.
            if (item == images.get(i)) {
                return String.valueOf(i);
            }
        }
        return null;
    }

    public static boolean isRecCard(final LauncherCard card) {
        if (card == null) {
            return false;
        }
        return card.isRecommendationCard();
    }

    public static boolean isAdsCard(final LauncherCard card) {
        if (card == null) {
            return false;
        }
        // The presence of an AD_EXPIRY extra marks an ad, whatever its value.
        return card.getExtra("AD_EXPIRY") != null;
    }

    public static boolean isBlockedByServer(final LauncherCard card) {
        if (card == null) {
            return false;
        }
        final Object isBlocked = card.getExtra("BLOCKED_BY_SERVER");
        // Any non-null value other than Boolean.FALSE counts as blocked. For example, the String
        // "false" gives true.
        return isBlocked != null && !Boolean.FALSE.equals(isBlocked);
    }

    public static boolean isMarketingCard(final LauncherCard card) {
        if (card == null) {
            return false;
        }
        final String producer = card.getProducerId();
        final String id = card.getCardId();
        // Either the fixed producer id or the fixed card id is enough.
        return "MarioInsiderFireCardProducer".equals(producer) || "DELIVERIES_AMAZON_INSIDER".equals(id);
    }

    public static boolean isPrioritizedMarketingCard(final LauncherCard card) {
        if (!isMarketingCard(card)) {
            return false;
        }
        Object category = card.getExtra("MARKETING_CATEGORY");
        // Only a String category is looked up. For example, "Onboarding" does not match
        // "onboarding".
        if (category instanceof String) {
            return MARKETING_FLAGS.contains(category.toString());
        } else {
            return false;
        }
    }

    public static MetricReportingInfo getMetricReportingInfo(final LauncherCard card) {
        if (card != null) {
            // The card must have a first template. A null card, null images or no images give
            // null.
            final Template template = card.getFirstTemplate();
            final List<? extends ImageItem> images = template.getImages();
            if (images != null && images.size() > 0) {
                return images.get(0).getMetricReportingInfo();
            }
        }
        return null;
    }

    public static LauncherCard getCopyWithNewMetricReportingInfo(final LauncherCard card, final MetricReportingInfo setMetricReportingInfo) {
        // A new list is made so that replacing entry 0 does not write into the card's own template
        // list. The card must have at least one template.
        final List<Template> newTemplates = new ArrayList<>(card.getTemplates());
        final Template templateToCopy = newTemplates.get(0);
        Template copiedTemplate = templateToCopy.copy();

        if (copiedTemplate.getImages() != null && copiedTemplate.getImages().size() > 0) {
            final ImageItem imageToCopy = copiedTemplate.getImages().get(0);
            final ImageItem newImage = (ImageItem) imageToCopy.copyWithNewMetricReportingInfo(setMetricReportingInfo);
            Template newTemplate = null;

            if (copiedTemplate instanceof BaseItemTemplate) {
                // The images are copied into a new list so set(0) does not write into whatever
                // getImages returned.
                final List<ImageItem> images = new ArrayList<ImageItem>(copiedTemplate.getImages());
                images.set(0, newImage);
                newTemplate = ((BaseItemTemplate) copiedTemplate).copyWithNewItems(images);
            } else if (copiedTemplate instanceof Template26) {
                newTemplate = ((Template26) copiedTemplate).copyWithNewItem(newImage);
            }

            // Only BaseItemTemplate and Template26 produce a new template. Any other type, or a
            // template without images, falls through to the warning and the unchanged card.
            if (newTemplate != null) {
                newTemplates.set(0, newTemplate);
                return card.copyWithNewTemplates(newTemplates);
            }
        }

        RuntimeUtils.warnOrDie(
                TAG,
                String.format(
                        Locale.US,
                        "MetricReportingInfo could not be set on Card {%s}, setting unmodified Card",
                        card.getCardId()
                )
        );

        return card;
    }

    /**
     * Returns an unserved copy of the card's MetricReportingInfo carrying the given reason code.
     * If the card is blocked by server or its MetricReportingInfo is already unserved,
     * the original MetricReportingInfo is returned instead.
     *
     * This method does not modify the original MRI object.
     */
    public static MetricReportingInfo getAdaptedMetricReportingInfoCopy(final LauncherCard card, final String reasonCode) {
        final MetricReportingInfo metricReportingInfo = getMetricReportingInfo(card);
        // A card with no metric reporting info, including a null card, yields null.
        if (metricReportingInfo != null) {
            if (CardUtils.isBlockedByServer(card) || metricReportingInfo.isUnserved()) {
                return metricReportingInfo;
            }
            return metricReportingInfo.unservedCopy(reasonCode);
        }
        return null;
    }

    public static boolean hasMetricReportingInfo(final LauncherCard card) {
        return getMetricReportingInfo(card) != null ? true : false;
    }

    /**
     * Every value is copied unchanged except CONTENT_TYPE, which is parsed as JSON and reduced to
     * one string. A null map gives null.
     */
    public static Map<String, Object> transformCloudCardExtras(Map<String, String> extras) {
        if (extras != null) {
            Map<String, Object> map = new HashMap<>();
            ObjectMapper mapper = new ObjectMapper();
            for (final String key: extras.keySet()) {
                if ("CONTENT_TYPE".equals(key)) {
                    try {
                        // Jackson maps a JSON array to a List, a JSON string to a String, and
                        // objects, numbers and booleans to other types. For example,
                        // "[\"a\",\"b\"]" is stored as "a".
                        final Object contentType = mapper.readValue(extras.get(key), Object.class);
                        if (contentType instanceof List) {
                            if (((List)contentType).size() > 0) {
                                map.put(key, ((List) contentType).get(0).toString());
                            } else {
                                // For an empty array, the key is left out of the result map.
                                RuntimeUtils.warnOrDie(TAG, "Incoming content type extra is empty");
                            }
                        } else if (contentType instanceof String) {
                            map.put(key, contentType);
                        } else {
                            // For example, a parsed number 5 is stored as "5".
                            map.put(key, contentType.toString().split(",")[0]); // Just in case we are in a weird state.
                        }
                    } catch (Exception e) {
                        // When parsing fails, the CONTENT_TYPE key is left out and the remaining
                        // keys are still copied.
                        RuntimeUtils.warnOrDie(TAG, "Exception while processing Serialized JSON extra", e);
                    }
                } else {
                    map.put(key, extras.get(key));
                }
            }
            return map;
        }
        return null;
    }

    /**
     * Convert the runtime type of card connection status.
     * The status may be given as a String or as a Boolean.
     */
    public static String convertDeviceCardConnectionStatus(final Object status) {
        if (status instanceof String) {
            // Boolean.parseBoolean is true only for "true" ignoring case, so "yes" or "1" gives
            // "Offline".
            if (Boolean.parseBoolean((String)status)) {
                return "Online";
            } else {
                return "Offline";
            }
        } else if (status instanceof Boolean) {
            if ((Boolean) status) {
                return "Online";
            } else {
                return "Offline";
            }
        } else {
            // Null or any type other than String or Boolean gives this third state.
            return "OnlineOrOffline";
        }
    }
}
