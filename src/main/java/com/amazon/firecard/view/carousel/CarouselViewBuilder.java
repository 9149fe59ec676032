/*
 * Builds and binds a horizontally scrolling carousel row. The constructor inflates or adopts a
 * ScrollingTemplateView, finds its divider, header, provider header, footer and RecyclerView, and
 * attaches a scroll listener and a child-detach listener. Each onBindView validates the template,
 * prepares two ViewHelpers, fills the header, provider header and footer, activates the carousel
 * image state keyed by the ID from setTemplateId, and swaps in a new adapter. Adapters are
 * AdapterWrapper objects made through createAdapter (by default DefaultAdapter) and reach the
 * RecyclerView through AdapterConnector, while BaseAdapterWrapper lets one wrapper decorate
 * another. setTemplateId must be called before onBindView, and onRemoved deletes the state stored
 * under that ID.
 */
package com.amazon.firecard.view.carousel;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.HeaderDisplay;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.ProviderHeaderTemplate;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.metadata.FTVMetadata;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.Wrapper;
import com.amazon.firecard.view.ActivityBadgeCountProvider;
import com.amazon.firecard.view.CoverHolderFrame;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.StatefulTemplateViewBuilder;
import com.amazon.firecard.view.ViewBuilder;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.extractor.CarouselImageState;
import com.amazon.firecard.view.images.extractor.CarouselStates;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.PopupMenuHandler;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.ViewUtils;
import com.amazon.firecard.view.utils.WordUtils;
import com.amazon.firecard.view.widget.ScrollingTemplateView;
import com.amazon.firecard.view.widget.VisibilityChangeResponder;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * An abstract {@link com.amazon.firecard.view.ViewBuilder} for carousel templates.
 */
public abstract class CarouselViewBuilder<RV extends RecyclerView> extends ViewBuilder implements StatefulTemplateViewBuilder,
    VisibilityChangeResponder {
  /**
   * Log tag shared by the builder and by DefaultAdapter, whose debug logging and view type check
   * also use it.
   */
  private static final String TAG = FireLog.getTag(CarouselViewBuilder.class);
  private final View divider;
  protected final TextView header;
  /**
   * Used to show a provider header on carousels that have a specified provider.
   */
  protected final TextView headerProvider;
  private final TextView footer;
  /**
   * Found by R.id.item_list inside root; the constructor expects its layout manager to be a
   * LinearLayoutManager for prefetching, and onVisibilityChanged uses that manager to rewind.
   */
  protected final RV itemList;
  protected final ScrollingTemplateView root;
  protected final ViewHelper helper;
  /**
   * Helper used only for item binding; onBindView prepares it with the template, action executor,
   * image loader and snapshot, but not the text color or accessibility settings given to helper,
   * and passes it into the adapter.
   */
  private final ViewHelper itemHelper;
  private final RecyclerView.OnChildAttachStateChangeListener snapshotUpdater;
  private final RecyclerView.OnScrollListener popupMenuResetListener;
  /**
   * Layout resource for each item; DefaultAdapter also returns it as the only view type, so
   * onCreateViewHolder can check the two agree.
   */
  protected final int itemLayoutId;
  protected final CarouselProperties carouselProperties;
  /**
   * Snapshot from the latest onBindView; the detach listener removes slots from it and does
   * nothing while it is still null before the first bind.
   */
  private ReportableSnapshot currentSnapshot = null;
  /**
   * Set through setTemplateId; onBindView refuses to bind while it is null, and it is the key of
   * the CarouselStates entry that onBindView activates and onRemoved deletes.
   */
  private String carouselDiscriminatorId;

  // List of all template IDs shown as Library Rows.
  private static final List<Integer> LibraryRowTemplateIds = Arrays.asList(88, 97, 98, 99,
      102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 131, 136, 137, 138, 139, 140, 141);

  /**
   * Finds all row views and wires the listeners before any bind, so the RecyclerView is ready to
   * prefetch and react to scrolling as soon as an adapter is swapped in.
   */
  public CarouselViewBuilder(ViewGroup parent,
                             @LayoutRes int rootLayoutResId,
                             @LayoutRes int itemLayoutResId,
                             @NonNull CarouselProperties carouselProperties,
                             boolean attachRoot) {
    super();

    this.helper = new ViewHelper(TAG);
    this.itemHelper = new ViewHelper("F_C.CarouselItem");
    this.itemLayoutId = itemLayoutResId;

    // When attachRoot is false the parent itself must already be a ScrollingTemplateView inflated
    // from the expected layout, since it is cast directly and searched for the same view IDs.
    if (attachRoot) {
      // Automatically create root
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      // Inflated with attachToRoot false, so the parent only supplies layout parameters and the
      // caller is expected to add the returned root to a container.
      this.root = (ScrollingTemplateView) inflater.inflate(rootLayoutResId, parent, false);
    } else {
      // Assumes provided root is inflated with specific layout
      this.root = (ScrollingTemplateView) parent;
    }

    // Initialize the root view elements
    this.divider = root.findViewById(R.id.top_divider);
    this.header = root.findViewById(R.id.header);
    this.headerProvider = root.findViewById(R.id.header_provider);
    this.footer = root.findViewById(R.id.footer);
    this.itemList = root.findViewById(R.id.item_list);

    // Disable the default item animator.
    this.itemList.setItemAnimator(null);
    // Any scroll start dismisses the popup menus registered with the shared PopupMenuHandler, so
    // no menu stays open over items that are moving.
    this.popupMenuResetListener = new RecyclerView.OnScrollListener() {
      final PopupMenuHandler popupMenuHandler = PopupMenuHandler.getInstance();
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Every state other than idle, such as dragging or settling, triggers the dismissal, and
        // only when at least one popup is registered.
        if (newState != RecyclerView.SCROLL_STATE_IDLE && popupMenuHandler.hasRegisteredPopups()) {
          popupMenuHandler.dismissAllRegisteredPopups();
        }
      }
    };

    this.itemList.addOnScrollListener(this.popupMenuResetListener);
    // Keeps the current snapshot in step with the screen: once a child view leaves the window its
    // slot is removed; attachment needs no action.
    this.snapshotUpdater = new RecyclerView.OnChildAttachStateChangeListener() {
      @Override
      public void onChildViewAttachedToWindow(@NonNull View view) {
        // Do nothing
      }

      @Override
      public void onChildViewDetachedFromWindow(@NonNull View view) {
        if (currentSnapshot != null) {
          currentSnapshot.removeSlot(view);
        }
      }
    };
    this.itemList.addOnChildAttachStateChangeListener(this.snapshotUpdater);

    // Configure expected number of items for initial prefetch.
    RecyclerView.LayoutManager layoutManager = this.itemList.getLayoutManager();
    // Initial prefetch only applies to a LinearLayoutManager; for any other manager warnOrDie
    // reports the problem instead.
    if (layoutManager instanceof LinearLayoutManager) {
      // Expected visible count comes from the carousel properties for this context; the same value
      // is recomputed for the setter below and here feeds only the log message.
      int prefetchItemCount = carouselProperties.getExpectedVisibleCount(root.getContext());

      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, String.format("Setting prefetch item count to %d for %s",
                                     prefetchItemCount, carouselProperties));
      }

      ((LinearLayoutManager) layoutManager)
      .setInitialPrefetchItemCount(carouselProperties.getExpectedVisibleCount(root.getContext()));
    } else {
      RuntimeUtils.warnOrDie(TAG, String.format(
          "RecyclerView for carousel %s does not have a LinearLayoutManager. "
          + "Unable to prefetch items",
          carouselProperties.name()));
    }

    // Field is assigned last; the code above reads the constructor parameter directly, so the
    // field is unset until this point.
    this.carouselProperties = carouselProperties;
  }

  /**
   * Convenience constructor that always inflates a new root from rootLayoutResId.
   */
  public CarouselViewBuilder(ViewGroup parent, int rootLayoutResId, int itemLayoutResId, CarouselProperties properties) {
    this(parent, rootLayoutResId, itemLayoutResId, properties, true);
  }

  /**
   * Hook for subclasses to supply a different AdapterWrapper; the base version delegates to
   * AdapterFactory.DEFAULT, which returns a DefaultAdapter built with the same arguments.
   */
  protected AdapterWrapper createAdapter(@NonNull Context context,
                                         @NonNull Template template,
                                         @NonNull ActionExecutor actionExecutor,
                                         @Nullable ImageLoader imageLoader,
                                         @NonNull DownloadDataProvider downloadDataProvider,
                                         @NonNull ActivityBadgeCountProvider activityBadgeCountProvider,
                                         @NonNull String preferredMarketplace,
                                         @NonNull String placeholderId,
                                         @NonNull ImageDimensions imageDimension,
                                         @LayoutRes int itemLayoutId,
                                         @NonNull ViewHelper helper,
                                         @Nullable ReportableSnapshot snapshot) {
    return AdapterFactory.DEFAULT.createAdapter(context,
                                                template,
                                                actionExecutor,
                                                imageLoader,
                                                downloadDataProvider,
                                                activityBadgeCountProvider,
                                                preferredMarketplace,
                                                placeholderId,
                                                imageDimension,
                                                itemLayoutId,
                                                helper,
                                                snapshot);
  }

  /**
   * Must be called before onBindView; a null ID makes every later bind stop early.
   */
  @Override
  public void setTemplateId(@Nullable String templateId) {
    this.carouselDiscriminatorId = templateId;
  }

  /**
   * Scrolls back to the first item when the row is hidden, so it reappears at its start; showing
   * the row changes nothing.
   */
  @Override
  public void onVisibilityChanged(boolean visible) {
    if (!visible) {
      // Scroll back to the beginning when hidden
      RecyclerView.LayoutManager layoutManager = itemList.getLayoutManager();
      layoutManager.scrollToPosition(0);
    }
  }

  @Override
  public ScrollingTemplateView getView() {
    return root;
  }

  /**
   * Binds one template in a fixed order: validation, helper preparation, divider and title,
   * provider header, carousel image state, item helper, adapter swap, footer, then the template
   * action on root. Each early return leaves the views as the previous bind left them.
   */
  @Override
  public void onBindView(
      @Nullable Template template,
      @Nullable ImageLoader imageLoader,
      @Nullable TextColorProvider primaryColorProvider,
      @Nullable TextColorProvider secondaryColorProvider,
      @NonNull ActionExecutor actionExecutor,
      @NonNull DownloadDataProvider downloadDataProvider,
      @NonNull ActivityBadgeCountProvider activityBadgeCountProvider,
      @NonNull String preferredMarketplace,
      boolean supportsConfirmationDialog,
      @NonNull String placeholderId,
      boolean enableFirstVisibleItemHint,
      @Nullable ReportableSnapshot snapshot) {
    // A null template is logged and reported through warnOrDie, and nothing is bound.
    if (null == template) {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, String.format("onBindView called for null template"));
      }

      RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
      return;
    } else if (FireLog.isLoggable(TAG, Log.DEBUG)) {
      FireLog.d(TAG, String.format("onBindView called for template: " +
                                       "%s", template.getClass().getSimpleName()));
    }

    // Only HeaderDisplay templates can be shown, since the title comes from their header lines.
    if (!(template instanceof HeaderDisplay)) {
      RuntimeUtils.warnOrDie(TAG,
                             "Cannot build unsupported template: " + template.getClass().getSimpleName());
      return;
    }
    HeaderDisplay headerDisplayTemplate = (HeaderDisplay) template;

    // Only the first header line becomes the title; it is read before the ID check below.
    String headerText = headerDisplayTemplate.getHeaderLines().lines().get(0);
    // Without the ID from setTemplateId there is no key for the carousel state, so the bind stops
    // here.
    if (null == carouselDiscriminatorId) {
      RuntimeUtils.warnOrDie(TAG, "Cannot bind Template without a unique ID");
      return;
    }

    // Stored before any item binds so the detach listener removes slots from this bind's snapshot.
    currentSnapshot = snapshot;

    // Update this builder's ViewHelper with the template info.
    helper
        .withTemplate(template)
        .withImageLoader(imageLoader)
        .withTextColorProvider(primaryColorProvider)
        .withSubTextColorProvider(secondaryColorProvider)
        .withActionExecutor(actionExecutor)
        .withAccessibilityInfo(template.getHeader(),
                               Math.max(0, template.getItemCount()),
                               enableFirstVisibleItemHint)
        .withSnapshot(snapshot)
        .prepare();

    // Set up the views shared between all templates
    helper.setUpTopDivider(divider);

    // HACK, capitalize the header text if we know its part of a LibraryRow
    if (LibraryRowTemplateIds.contains(template.getTemplateId())) {
      // The text is lower-cased before WordUtils.capitalize so that case already present in the
      // header does not carry through.
      headerText = WordUtils.capitalize(headerText.toLowerCase());
    }
    helper.setUpTitle(header, headerText);
    // Filled in only for ProviderHeaderTemplate templates; for other templates the provider view
    // is left untouched.
    handleProviderHeader(template, headerProvider);

    // State is looked up or made in the shared CarouselStates instance under
    // carouselDiscriminatorId, so onRemoved must later run with the same ID to delete it.
    root.activateCarouselState(CarouselImageState.get(CarouselStates.getInstance(),
                                                      root.getContext(),
                                                      carouselDiscriminatorId,
                                                      template));

    itemHelper
        .withTemplate(template)
        .withActionExecutor(actionExecutor)
        .withImageLoader(imageLoader)
        .withSnapshot(snapshot)
        .prepare();

    // A new adapter is created on every bind, using the item helper and the image size from the
    // carousel properties.
    AdapterWrapper adapter = createAdapter(
        root.getContext(),
        template,
        actionExecutor,
        imageLoader,
        downloadDataProvider,
        activityBadgeCountProvider,
        preferredMarketplace,
        placeholderId,
        carouselProperties.getImageDimension(),
        itemLayoutId,
        itemHelper,
        snapshot);

    // Existing views are removed and recycled unless the adapter has stable ids.
    this.itemList.swapAdapter(new AdapterConnector(adapter), !adapter.hasStableIds());

    // Footer and template action come after the adapter swap, as the last steps of the bind.
    helper.setUpFooter(footer, template.getFooter());

    // Make sure the root holder can handle click events from the template action
    helper.setUpTemplateAction(root);
  }

  /**
   * Left empty because DefaultAdapter or another AdapterWrapper binds each item through the
   * RecyclerView.
   */
  @Override
  protected void setUpItem(int position,
                           @Nullable ImageItem imageItem,
                           @NonNull DownloadDataProvider downloadDataProvider,
                           @NonNull ActivityBadgeCountProvider activityBadgeCountProvider,
                           @NonNull String preferredMarketplace,
                           @NonNull String placeholderId,
                           @Nullable ReportableSnapshot snapshot) {
    // Empty, set up is handled by the AdapterWrapper
  }

  /**
   * Resets only the builder-level helper; the item helper is prepared again on the next bind.
   */
  @Override
  public void onViewRecycled() {
    helper.reset();
  }

  /**
   * Call when the row is removed for good, so the stored carousel state for its ID does not
   * outlive the view.
   */
  public void onRemoved() {
    detachCarouselState();
  }

  private void detachCarouselState() {
    CarouselStates.getInstance().remove(carouselDiscriminatorId);
  }

  public RV getItemList() {
    return itemList;
  }

  /**
   * Maps the template's provider to a localized label and sets it on the view.
   */
  private void handleProviderHeader(Template template, TextView providerView) {
    if (!(template instanceof ProviderHeaderTemplate)) {
      return;
    }
    final ProviderHeaderTemplate providerHeaderTemplate = (ProviderHeaderTemplate) template;
    String headerProviderText = null;
    // Providers other than the three handled here leave the text null, which clears the view.
    switch (providerHeaderTemplate.getProvider()) {
      case PRIME:
        headerProviderText = providerView.getContext().getString(R.string.prime_provider);
        break;
      case FREEVEE:
        headerProviderText = providerView.getContext().getString(R.string.freevee_provider);
        break;
      case FTV_CHANNELS:
        headerProviderText = providerView.getContext().getString(R.string.ftvc_provider);
        break;
    }
    providerView.setText(headerProviderText);
  }


  /**
   * Factory for {@link AdapterWrapper}s.
   */
  public interface AdapterFactory {
    /**
     * Default factory used by createAdapter; it always builds a DefaultAdapter.
     */
    AdapterFactory DEFAULT = new AdapterFactory() {
      @Override
      public AdapterWrapper createAdapter(
          @NonNull Context context,
          @NonNull Template template,
          @NonNull ActionExecutor actionExecutor,
          @Nullable ImageLoader imageLoader,
          @NonNull DownloadDataProvider downloadDataProvider,
          @NonNull ActivityBadgeCountProvider activityBadgeCountProvider,
          @NonNull String preferredMarketplace,
          @NonNull String placeholderId,
          @NonNull ImageDimensions imageDimension,
          @LayoutRes int itemLayoutId,
          @NonNull ViewHelper helper,
          @Nullable ReportableSnapshot snapshot) {
        return new DefaultAdapter(context,
                                  template,
                                  actionExecutor,
                                  imageLoader,
                                  downloadDataProvider,
                                  activityBadgeCountProvider,
                                  preferredMarketplace,
                                  placeholderId,
                                  imageDimension,
                                  itemLayoutId,
                                  helper,
                                  snapshot);
      }
    };

    /**
     * Builds the adapter for one bind; the arguments match those that onBindView gathers.
     */
    AdapterWrapper createAdapter(
        @NonNull Context context,
        @NonNull Template template,
        @NonNull ActionExecutor actionExecutor,
        @Nullable ImageLoader imageLoader,
        @NonNull DownloadDataProvider downloadDataProvider,
        @NonNull ActivityBadgeCountProvider activityBadgeCountProvider,
        @NonNull String preferredMarketplace,
        @NonNull String placeholderId,
        @NonNull ImageDimensions imageDimension,
        @LayoutRes int itemLayoutId,
        @NonNull ViewHelper helper,
        @Nullable ReportableSnapshot snapshot);
  }

  /**
   * Default {@link AdapterWrapper} binding the template's image items.
   */
  public static class DefaultAdapter implements AdapterWrapper {
    protected final Context context;
    protected final Template template;
    protected final ActionExecutor actionExecutor;
    private final ImageLoader imageLoader;
    protected final DownloadDataProvider downloadDataProvider;
    private final ActivityBadgeCountProvider activityBadgeCountProvider;
    protected final String preferredMarketplace;
    protected final String placeholderId;
    private final ImageDimensions imageDimension;
    protected final int itemLayoutId;
    protected final ViewHelper helper;
    private final ReportableSnapshot snapshot;
    /**
     * Format string read once from R.string.acc_item and filled per bind with the item
     * description, its 1-based position and the item count.
     */
    private final String contentDescriptionTemplate;

    public DefaultAdapter(
        @NonNull Context context,
        @NonNull Template template,
        @NonNull ActionExecutor actionExecutor,
        @Nullable ImageLoader imageLoader,
        @NonNull DownloadDataProvider downloadDataProvider,
        @NonNull ActivityBadgeCountProvider activityBadgeCountProvider,
        @NonNull String preferredMarketplace,
        @NonNull String placeholderId,
        @NonNull ImageDimensions imageDimension,
        @LayoutRes int itemLayoutId,
        @NonNull ViewHelper helper,
        @Nullable ReportableSnapshot snapshot) {
      this.context = context;
      this.template = template;
      this.actionExecutor = actionExecutor;
      this.imageLoader = imageLoader;
      this.downloadDataProvider = downloadDataProvider;
      this.activityBadgeCountProvider = activityBadgeCountProvider;
      this.preferredMarketplace = preferredMarketplace;
      this.placeholderId = placeholderId;
      this.imageDimension = imageDimension;
      this.itemLayoutId = itemLayoutId;
      this.helper = helper;
      this.snapshot = snapshot;

      final Resources resources = context.getResources();
      this.contentDescriptionTemplate = resources.getString(R.string.acc_item);
    }

    /**
     * Inflates the single item layout and wraps it in a ViewHolder that looks up its child views
     * once.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, String.format("onCreateViewHolder called for viewType " +
            "" + viewType));
      }

      // Because getItemViewType returns itemLayoutId, any other viewType is reported through
      // warnOrDie, and the layout is then inflated anyway.
      AdapterWrapper.Utils.assertViewType(TAG, context, viewType, itemLayoutId);

      final View view = LayoutInflater.from(parent.getContext())
          .inflate(itemLayoutId, parent, false);

      return new ViewHolder(view);
    }

    /**
     * No per-holder cleanup is needed; views are reset when bound again.
     */
    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder holder) {
    }

    /**
     * Binds the image at position and receives itemCount from AdapterConnector so the
     * accessibility text can give the item's place in the list.
     */
    @Override
    public void onBindViewHolder(
        RecyclerView.ViewHolder viewHolder,
        final int position,
        int itemCount) {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, String.format("onBindViewHolder called for item position " +
            "" + position));
      }

      // Positions past the image list are reported and skipped, so the holder keeps its previous
      // content.
      if (position >= template.getImages().size()) {
        RuntimeUtils.warnOrDie(TAG, "Index exceeds total image count");
        return;
      }

      final ViewHolder holder = (ViewHolder) viewHolder;
      final ImageItem item = template.getImages().get(position);

      // Reset on every bind so a recycled holder never carries the previous item's description;
      // bindFTVMetadata may extend it below.
      holder.contentDescription = item.getContentDescription();

      // Make sure to reload the name and subtitle, bind the image and update the action.
      if (item instanceof DescriptiveImageItem) {
        // Descriptive items fill the three text views and the cover image with the large image
        // size.
        helper.setUpDescriptiveImageItem(holder.coverHolderFrame,
                                         holder.primaryTextView,
                                         holder.secondaryTextView,
                                         holder.tertiaryTextView,
                                         (DescriptiveImageItem) item,
                                         ViewHelper.ImageSize.LARGE,
                                         imageDimension,
                                         downloadDataProvider,
                                         activityBadgeCountProvider,
                                         preferredMarketplace,
                                         placeholderId,
                                         position);
      } else {
        // Items without descriptive text only show the thumbnail; the text views are cleared.
        helper.setUpThumbnailImage(holder.coverHolderFrame,
                                   item,
                                   ViewHelper.ImageSize.LARGE,
                                   imageDimension,
                                   imageDimension,
                                   downloadDataProvider,
                                   activityBadgeCountProvider,
                                   preferredMarketplace,
                                   placeholderId,
                                   position);
        // Clearing the text views matters because recycled holders may still show the text of an
        // earlier descriptive item.
        helper.setText(holder.primaryTextView, "");
        helper.setText(holder.secondaryTextView, "");
        helper.setText(holder.tertiaryTextView, "");

      }

      // Only layouts with a metadata text view show FTV metadata.
      if (null != holder.metadataText) {
        // Layouts that have metadataText must also supply the rating logo view, since this branch
        // shows or hides it.
        if (item.getMetadata() instanceof FTVMetadata) {
          bindFTVMetadata(item, holder);
        } else {
          helper.setText(holder.metadataText, "");
          // Non-FTV items clear the text and hide the logo, so recycled holders don't keep FTV
          // data.
          holder.metadataRatingLogo.setVisibility(View.GONE);
        }
      }

      // Mark all child elements of the item as unimportant to accessibility services.
      ViewUtils.setImportantForAccessibility(
          View.IMPORTANT_FOR_ACCESSIBILITY_NO, holder.primaryTextView);
      // Each text view is hidden from accessibility services so only the combined description on
      // the cover container is announced.
      ViewUtils.setImportantForAccessibility(
          View.IMPORTANT_FOR_ACCESSIBILITY_NO, holder.secondaryTextView);
      ViewUtils.setImportantForAccessibility(
          View.IMPORTANT_FOR_ACCESSIBILITY_NO, holder.tertiaryTextView);
      ViewUtils.setImportantForAccessibility(
          View.IMPORTANT_FOR_ACCESSIBILITY_NO, holder.metadataText);

      // Provide a concatenated item description with the item's position and the total count.
      String contentDescription = String.format(
          this.contentDescriptionTemplate,
          holder.contentDescription,
          position + 1,
          itemCount);

      // Set the item description on the small cover state container.
      holder.coverHolderFrame.getSmallCoverStateContainer()
          .setContentDescription(contentDescription);
    }

    /**
     * Joins the available IMDb rating, maturity rating and release date into one metadata line,
     * adds matching spoken phrases to the holder's description, and shows the rating logo only
     * when a rating exists.
     */
    private void bindFTVMetadata(ImageItem item, ViewHolder holder) {
      final FTVMetadata ftvMetadata = (FTVMetadata) item.getMetadata();

      final float imdbRating = ftvMetadata.imdbRating;
      final String maturityRating = ftvMetadata.maturityRating;
      final String releaseDate = ftvMetadata.releaseDate;

      final StringBuilder metadataText = new StringBuilder();
      // Starts from the item's own description, so the final accessibility text is the item
      // description followed by each metadata phrase.
      final StringBuilder accessibilityText = new StringBuilder(holder.contentDescription);

      // -1 marks a missing rating
      if (imdbRating != -1.0F) {
        // For example, a rating of 7.5 with maturity rating "PG" and an empty release date gives
        // the rating text, one separator and the formatted "PG", with the logo visible.
        metadataText.append(context.getString(R.string.ftv_metadata_format_rating, imdbRating));
        accessibilityText.append(context.getString(R.string.acc_ftv_metadata_format_imdb_rating,
            imdbRating));
        holder.metadataRatingLogo.setVisibility(View.VISIBLE);
      } else {
        holder.metadataRatingLogo.setVisibility(View.GONE);
      }

      // Null or empty strings are skipped, and the separator is added only when text is already
      // present, so there is never a leading separator.
      if (!TextUtils.isEmpty(maturityRating)) {
        if (0 < metadataText.length()) {
          metadataText.append(context.getString(R.string.ftv_metadata_format_separator));
        }
        metadataText.append(context.getString(R.string.ftv_metadata_format_string, maturityRating));
        accessibilityText.append(
            context.getString(R.string.acc_ftv_metadata_format_maturity_rating, maturityRating));
      }

      if (!TextUtils.isEmpty(releaseDate)) {
        if (0 < metadataText.length()) {
          metadataText.append(context.getString(R.string.ftv_metadata_format_separator));
        }
        metadataText.append(context.getString(R.string.ftv_metadata_format_string, releaseDate));
        accessibilityText.append(
            context.getString(R.string.acc_ftv_metadata_format_release_date, releaseDate));
      }

      // The combined line is set even when empty, which clears text from an earlier bind.
      helper.setText(holder.metadataText, metadataText.toString());

      // Use the concatenated item description for accessibility.
      holder.contentDescription = accessibilityText.toString();
    }

    /**
     * One item per template image; the bounds check in onBindViewHolder uses the same list.
     */
    @Override
    public int getItemCount() {
      return template.getImages().size();
    }

    /**
     * One view type for every position, equal to the layout resource ID.
     */
    @Override
    public int getItemViewType(int position) {
      return itemLayoutId;
    }

    /**
     * IDs come from each item's hashCode, so items with equal hash codes share an ID.
     */
    @Override
    public long getItemId(int position) {
      return template.getImages().get(position).hashCode();
    }

    /**
     * True, so onBindView's swapAdapter keeps existing views rather than removing and recycling
     * them.
     */
    @Override
    public boolean hasStableIds() {
      return true;
    }

    /**
     * Data notifications forwarded by AdapterConnector are ignored here, since the images come
     * from the template and are not changed by this adapter.
     */
    @Override
    public void onChanged() {
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
    }

    /**
     * Returns null because this adapter wraps no other adapter.
     */
    @Override
    public AdapterWrapper unwrap() {
      return null;
    }
  }

  /**
   * Adapts an AdapterWrapper to the RecyclerView.Adapter API by forwarding creation, binding,
   * counts, view types, recycling, IDs and data notifications to it.
   */
  private static class AdapterConnector extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
      Wrapper<AdapterWrapper> {
    private final AdapterWrapper adapterWrapper;

    public AdapterConnector(AdapterWrapper adapterWrapper) {
      this.adapterWrapper = adapterWrapper;
      // Set before the observer below is registered, since RecyclerView.Adapter rejects
      // setHasStableIds once observers exist.
      setHasStableIds(adapterWrapper.hasStableIds());
      // Observing itself means notify calls made on this adapter reach the wrapper's matching
      // callbacks.
      registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
          adapterWrapper.onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
          adapterWrapper.onItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
          adapterWrapper.onItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
          adapterWrapper.onItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
          adapterWrapper.onItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
          adapterWrapper.onItemRangeMoved(fromPosition, toPosition, itemCount);
        }
      });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return adapterWrapper.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      // Passes the current item count with each bind, so a list of 5 items gives item 0 the
      // position 1 and the count 5 in its description.
      adapterWrapper.onBindViewHolder(holder, position, adapterWrapper.getItemCount());
    }

    @Override
    public int getItemCount() {
      return adapterWrapper.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
      return adapterWrapper.getItemViewType(position);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
      adapterWrapper.onViewRecycled(holder);
    }

    @Override
    public long getItemId(int position) {
      return adapterWrapper.getItemId(position);
    }

    @Override
    public AdapterWrapper unwrap() {
      return adapterWrapper;
    }
  }

  /**
   * Child views are looked up once per inflated item; IDs missing from a layout stay null, which
   * is why metadataText is checked before use.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {
    public final CoverHolderFrame coverHolderFrame;
    public final TextView primaryTextView;
    public final TextView secondaryTextView;
    public final TextView tertiaryTextView;
    public final TextView metadataRatingLogo;
    public final TextView metadataText;
    public final TextView overlayTextView;

    /**
     * Stores additional information about the carousel item to be included in content descriptions.
     */
    public String contentDescription;

    public ViewHolder(View itemView) {
      super(itemView);
      coverHolderFrame = itemView.findViewById(R.id.item_holder);
      primaryTextView = itemView.findViewById(R.id.primary_text);
      secondaryTextView = itemView.findViewById(R.id.secondary_text);
      tertiaryTextView = itemView.findViewById(R.id.tertiary_text);
      metadataRatingLogo = itemView.findViewById(R.id.rating_logo);
      metadataText = itemView.findViewById(R.id.metadata_text);
      overlayTextView = itemView.findViewById(R.id.overlay_text);
    }
  }

  /**
   * Adapter contract that mirrors RecyclerView.Adapter plus the data observer callbacks, with the
   * item count passed into each bind; unwrap exposes the wrapped adapter, if any.
   */
  public interface AdapterWrapper extends Wrapper<AdapterWrapper> {
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
    void onViewRecycled(RecyclerView.ViewHolder holder);
    void onBindViewHolder(RecyclerView.ViewHolder holder, int position, int itemCount);
    int getItemCount();
    int getItemViewType(int position);

    long getItemId(int position);
    boolean hasStableIds();

    void onChanged();
    void onItemRangeChanged(int positionStart, int itemCount);
    void onItemRangeChanged(int positionStart, int itemCount, Object payload);
    void onItemRangeInserted(int positionStart, int itemCount);
    void onItemRangeRemoved(int positionStart, int itemCount);
    void onItemRangeMoved(int fromPosition, int toPosition, int itemCount);

    class Utils {
      /**
       * Reports through warnOrDie when the view type passed to onCreateViewHolder differs from the
       * item layout ID, naming both resources.
       */
      public static void assertViewType(String tag,
                                        Context context,
                                        final int currentViewType,
                                        final int expectedViewType) {
        if (currentViewType != expectedViewType) {
          // Names are only looked up on a mismatch, so a matching view type costs no resource
          // lookup.
          String currentResourceName = lookupResourceEntryName(context, currentViewType);
          String expectedResourceName = lookupResourceEntryName(context, expectedViewType);
          RuntimeUtils.warnOrDie(tag, String.format(
              Locale.US,
              "Provided viewType '%s' (%d) doesn't match expected '%s' (%d)",
              currentResourceName,
              currentViewType,
              expectedResourceName,
              expectedViewType
          ));
        }
      }

      /**
       * Falls back to a placeholder name when the ID is not a known resource, so building the
       * message cannot throw.
       */
      private static String lookupResourceEntryName(Context context, int viewType) {
        try {
          return context.getResources().getResourceEntryName(viewType);
        } catch (Resources.NotFoundException ex) {
          return "[unknown resource]";
        }
      }
    }
  }

  /**
   * Decorator base class that forwards every call to the wrapped adapter; subclasses override only
   * the callbacks they change.
   */
  public static abstract class BaseAdapterWrapper implements AdapterWrapper {
    protected final AdapterWrapper base;

    public BaseAdapterWrapper(AdapterWrapper base) {
      this.base = base;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return base.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
      return base.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
      return base.getItemViewType(position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
      base.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, int itemCount) {
      base.onBindViewHolder(holder, position, itemCount);
    }

    @Override
    public void onChanged() {
      base.onChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
      base.onItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
      base.onItemRangeChanged(positionStart, itemCount, payload);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
      base.onItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
      base.onItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
      base.onItemRangeMoved(fromPosition, toPosition, itemCount);
    }

    @Override
    public long getItemId(int position) {
      return base.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
      return base.hasStableIds();
    }

    @Override
    public AdapterWrapper unwrap() {
      // Returns the wrapped adapter so callers can walk down a chain of wrappers.
      return base;
    }
  }
}
