/*
 * Builds the up-next carousel row with square items that is used for templates 128 and 129. It
 * wraps the parent builder's adapter in three layers: a layout chooser for each item, a
 * NonDisruptiveAdapter, and an item-limit adapter that reads its limit from this builder. The
 * row's visibility is kept in a CarouselStates entry keyed by the template ID. That entry is only
 * looked up in createAdapter; before that, a placeholder state logs with Log.wtf on every read and
 * write. setParentVisible records each visibility change and, outside layout passes, has the
 * NonDisruptiveAdapter refresh and notifies the installed adapter if its index map was rebuilt.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Wrapper;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.carousel.ItemLimitAdapterFactory;
import com.amazon.firecard.view.carousel.NonDisruptiveAdapter;
import com.amazon.firecard.view.carousel.NonDisruptiveParent;
import com.amazon.firecard.view.carousel.UpNextChildCarouselViewBuilder;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.extractor.CarouselStates;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.FontUtility;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.ViewUtils;
import com.amazon.firecard.view.widget.ConfigurationAwareTextView;

/**
 * This is used by template 128 and 129
 */
public class Template128and129ViewBuilder extends UpNextChildCarouselViewBuilder
        implements ItemLimitAdapterFactory.AdapterItemLimit, NonDisruptiveParent {
    private static final String TAG = FireLog.getTag("Template128and129ViewBuilder");
    /**
     * Starts as the shared placeholder and is replaced in createAdapter by the entry for the
     * template's ID. Any other holder of the same key in CarouselStates sees the same object.
     */
    private VisibilityState visibilityState;
    /**
     * Defaults to 50 until setItemLimit is called. The ItemLimitAdapter built in createAdapter
     * receives this builder as its AdapterItemLimit source.
     */
    private int itemLimit = 50;

    /**
     * Starts as the null-object identifier. The field is handed to the NonDisruptiveAdapter only
     * when createAdapter runs, so a later setNonDisruptiveItemIdentifier does not reach an adapter
     * that already exists.
     */
    private NonDisruptiveItemIdentifier nonDisruptiveItemIdentifier;

    /**
     * Holds the visibility of this view in CarouselStates
     */
    static class VisibilityState implements CarouselStates.CarouselState {
        // Default value of visibilityState so methods aren't needlessly checking for null.
        // It logs a Log.wtf if visibilityState wasn't updated before it is accessed.
        static final VisibilityState NO_ID_STATE = new VisibilityState() {
          @Override
          public boolean isVisible() {
              // Reaching this means visibility was read before createAdapter swapped in a keyed
              // state. The call still falls through to the stored flag, so callers get false or
              // the last written value instead of failing.
              Log.wtf(TAG, "No carousel state ID set");
              return super.isVisible();
          }

          @Override
          public void isVisible(boolean visible) {
              // NO_ID_STATE is static, so a value written here is seen by every builder that still
              // holds the placeholder.
              Log.wtf(TAG, "No carousel state ID set");
              super.isVisible(visible);
          }
        };

        private boolean isVisible;

        /**
         * Gets the state stored under this key and class. The factory makes a fresh state whose
         * flag is false, for use when the store needs to create one.
         */
        public static VisibilityState get(CarouselStates states, String templateIdentifier) {
            return states.get(templateIdentifier, VisibilityState.class, new CarouselStates.StateFactory<VisibilityState>() {
                @Override
                public VisibilityState create(String templateIdentifier) {
                    return new VisibilityState();
                }
            });
        }

        public boolean isVisible() {
            return isVisible;
        }

        /**
         * This is a setter overload that shares its name with the getter above.
         */
        public void isVisible(boolean visible) {
            this.isVisible = visible;
        }
    }

    /**
     * Create a new instance of Template128and129ViewBuilder.
     *
     * @param parent              The ViewGroup that will hold the view
     * @param isNestedInUpNextRow Passed on to the parent builder
     */
    Template128and129ViewBuilder(ViewGroup parent, boolean isNestedInUpNextRow) {
        // Both template numbers use the TEMPLATE_128 carousel properties and the same section and
        // square-item layouts.
        super(parent, R.layout.template_section_up_next, R.layout.carousel_up_next_square_item,
                CarouselProperties.TEMPLATE_128, isNestedInUpNextRow);
        visibilityState = VisibilityState.NO_ID_STATE;
        nonDisruptiveItemIdentifier = NullNonDisruptiveIdentifier.INSTANCE;
    }

    @Override
    protected AdapterWrapper createAdapter(Context context, Template template,
                                           ActionExecutor actionExecutor, ImageLoader imageLoader,
                                           DownloadDataProvider downloadDataProvider,
                                           ActivityBadgeCountProvider badgeCountProvider,
                                           String metricsId, String templateName, ImageDimensions imageDimensions,
                                           int itemResId, ViewHelper viewHelper,
                                           ReportableSnapshot snapshot) {
        // The same string is used as the CarouselStates key and as the NonDisruptiveAdapter's
        // identifier.
        final String identifier = String.valueOf(template.getTemplateId());
        // Visibility state is set here, keyed by the template's ID.
        visibilityState = VisibilityState.get(CarouselStates.getInstance(), identifier);
        // The layers are nested innermost first: base, then the layout chooser, then
        // NonDisruptiveAdapter, then the item limit, so the returned adapter is the item-limit
        // layer. setParentVisible later finds the NonDisruptiveAdapter inside the installed
        // adapter with Wrapper.Unwrapper.
        final AdapterWrapper baseAdapter = super.createAdapter(context, template, actionExecutor,
                imageLoader, downloadDataProvider, badgeCountProvider, metricsId, templateName,
                imageDimensions, itemResId, viewHelper, snapshot);
        final VariableLayoutAdapter variableLayoutAdapter =
                new VariableLayoutAdapter(context, baseAdapter, template, itemResId, actionExecutor);
        // Passing this as the NonDisruptiveParent lets the adapter query isParentVisible.
        final NonDisruptiveAdapter nonDisruptiveAdapter =
                new NonDisruptiveAdapter(variableLayoutAdapter, template, identifier, this,
                        nonDisruptiveItemIdentifier);
        final ItemLimitAdapterFactory.ItemLimitAdapter itemLimitAdapter =
                new ItemLimitAdapterFactory.ItemLimitAdapter(this, nonDisruptiveAdapter);
        return itemLimitAdapter;
    }

    @Override
    public void setItemLimit(int itemLimit) {
        this.itemLimit = itemLimit;
    }

    @Override
    public int getItemLimit() {
        return itemLimit;
    }

    @Override
    public void setParentVisible(boolean visible, boolean duringLayout) {
        // The old value must be read before the state is updated below, so the code can detect a
        // transition. If the value passed in matches the stored one, no notification is sent.
        final boolean wasVisible = visibilityState.isVisible();
        final NonDisruptiveAdapter nonDisruptiveAdapter =
                Wrapper.Unwrapper.unwrap(NonDisruptiveAdapter.class, itemList.getAdapter());

        // A show is notified before the flag flips, and a hide is notified after it. In both cases
        // the refresh runs while isParentVisible still returns false.
        if (!wasVisible && visible) {
            notifyDataSetChangedIfItemVisibilityChanged(duringLayout, nonDisruptiveAdapter, itemList.getAdapter());
        }

        visibilityState.isVisible(visible);

        if (wasVisible && !visible) {
            notifyDataSetChangedIfItemVisibilityChanged(duringLayout, nonDisruptiveAdapter, itemList.getAdapter());
        }
    }

    /**
     * This does nothing during layout, because RecyclerView rejects data-set notifications while
     * it is computing a layout. It also does nothing when no NonDisruptiveAdapter is found.
     * onChanged runs first, and the outer adapter is notified only when rebuildIndexMapIfNeeded
     * reports a rebuild.
     */
    protected void notifyDataSetChangedIfItemVisibilityChanged(boolean duringLayout, NonDisruptiveAdapter nonDisruptiveAdapter, RecyclerView.Adapter actualAdapter) {
        if (!duringLayout && nonDisruptiveAdapter != null) {
            nonDisruptiveAdapter.onChanged();
            if (nonDisruptiveAdapter.rebuildIndexMapIfNeeded()) {
                actualAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean isParentVisible() {
        return visibilityState.isVisible();
    }

    @Override
    public void setNonDisruptiveItemIdentifier(NonDisruptiveItemIdentifier identifier) {
        nonDisruptiveItemIdentifier = identifier;
    }

    /**
     * Uses the layout resource ID itself as the view type, so onCreateViewHolder can inflate
     * viewType directly.
     */
    private static final class VariableLayoutAdapter extends BaseAdapterWrapper {
        final Template template;
        final int itemLayoutId;
        final ActionExecutor actionExecutor;
        /**
         * The sponsored accessibility format is read once per adapter from resources.
         */
        final String sponsoredContentDescriptionTemplate;

        VariableLayoutAdapter(Context context, AdapterWrapper adapter, Template template,
                              int itemLayoutId, ActionExecutor actionExecutor) {
            super(adapter);
            this.template = template;
            this.itemLayoutId = itemLayoutId;
            this.actionExecutor = actionExecutor;
            sponsoredContentDescriptionTemplate = context.getResources().getString(R.string.acc_item_sponsored);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is one of the layout IDs returned by getItemViewType.
            final View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new CarouselViewBuilder.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, int totalItems) {
            // The image list and the item list are indexed in parallel by position. The template
            // must be a BaseItemTemplate for the cast on the next line to succeed.
            final ImageItem image = template.getImages().get(position);
            final Template item = (Template) ((BaseItemTemplate) template).getItems().get(position);
            final CarouselViewBuilder.ViewHolder vh = (CarouselViewBuilder.ViewHolder) holder;
            final ViewGroup unifiedSmallCoverContainer = vh.coverHolderFrame.getSmallCoverStateContainer();
            final boolean hasSponsoredLabel = image != null && image.hasSponsoredLabel();

            // The base adapter binds first, so the click listener, secondary actions and content
            // description below are applied to the small-cover container last.
            base.onBindViewHolder(holder, position, totalItems);

            ActionExecutor.bindClickListener(unifiedSmallCoverContainer, actionExecutor,
                    image.getPrimaryAction(), item, image);
            ViewUtils.setupSecondaryActions(unifiedSmallCoverContainer, item, image, actionExecutor);

            // Sponsored items describe their position for accessibility
            if (hasSponsoredLabel) {
                // The format receives the image description, a 1-based position and the total. For
                // example, position 2 of 10 items is formatted with 3 and 10.
                unifiedSmallCoverContainer.setContentDescription(
                        String.format(sponsoredContentDescriptionTemplate,
                                image.getContentDescription(), position + 1, totalItems));
            }

            if (holder instanceof CarouselViewBuilder.ViewHolder) {
                if (vh.primaryTextView instanceof ConfigurationAwareTextView) {
                    ConfigurationAwareTextView primaryTextView =
                            (ConfigurationAwareTextView) vh.primaryTextView;
                    // Records the size the view currently has as its actual font size, then caps
                    // it at up_next_item_text_max_size.
                    primaryTextView.setActualFontSizeForConfiguration((int) primaryTextView.getTextSize());
                    FontUtility.capFontSizeWithMaxSize(primaryTextView, R.dimen.up_next_item_text_max_size);
                }
                if (vh.secondaryTextView instanceof ConfigurationAwareTextView) {
                    ConfigurationAwareTextView secondaryTextView =
                            (ConfigurationAwareTextView) vh.secondaryTextView;
                    secondaryTextView.setActualFontSizeForConfiguration((int) secondaryTextView.getTextSize());
                    FontUtility.capFontSizeWithMaxSize(secondaryTextView, R.dimen.up_next_item_text_max_size);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Games and apps map to the one-line wrapping layout and music maps to the two-line
            // layout. Anything else maps to the item layout given at construction. Each choice has
            // a sponsored variant; for example, a sponsored music item gets
            // carousel_up_next_2l_sponsor_item.
            final ImageItem image = template.getImages().get(position);
            final boolean hasSponsoredLabel = image != null && image.hasSponsoredLabel();
            final String contentType = getContentType(position);

            // getContentType never returns null, so the string switch is safe to run. An empty
            // type falls to the default case.
            switch (contentType) {
                case "CONTENT_TYPE_GAMES":
                case "CONTENT_TYPE_APPS":
                    return (hasSponsoredLabel ?
                            R.layout.carousel_up_next_1l_sponsor_wrapping_item :
                            R.layout.carousel_up_next_1l_wrapping_item);
                case "CONTENT_TYPE_MUSIC":
                    return (hasSponsoredLabel ?
                            R.layout.carousel_up_next_2l_sponsor_item :
                            R.layout.carousel_up_next_2l_item);
                default:
                    return (hasSponsoredLabel ?
                            R.layout.carousel_up_next_square_sponsor_item :
                            itemLayoutId);
            }
        }

        /**
         * Takes the CONTENT_TYPE extra from the primary action when that action is an
         * AndroidIntentAction and the extra is a String. Otherwise it returns an empty string.
         */
        private String getContentType(int position) {
            final ImageItem item = template.getImages().get(position);
            final Action contentAction = item.getPrimaryAction();

            String contentType = "";

            if (contentAction instanceof AndroidIntentAction) {
                final AndroidIntentAction androidIntentAction = (AndroidIntentAction) contentAction;
                final Object o = androidIntentAction.getExtra("CONTENT_TYPE");

                if (o instanceof String) {
                    contentType = (String) o;
                }
            }

            return contentType;
        }
    }
}
