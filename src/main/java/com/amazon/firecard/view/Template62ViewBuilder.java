/*
 * Renders template 62, a list of descriptive image rows, each with an image, title, description,
 * subtext, action link and an optional progress bar. The constructor treats every direct child of
 * the root as one row and builds an ItemViewHolder for it, so the row count comes from the layout,
 * not from the template. onBindView prepares the shared ViewHelper and hands the holders and the
 * template's item iterator to the base class's amortizeBinding. setUpItem fills the holder at a
 * given index from one item, and onViewRecycled resets the helper.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.DescriptiveImageTemplate;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

final class Template62ViewBuilder extends ViewBuilder {

  private static final String TAG = FireLog.getTag(Template62ViewBuilder.class);

  /**
   * Reconfigured at each bind through its builder calls and prepare, and reset in onViewRecycled;
   * text, image, visibility and click setup all go through it.
   */
  private final ViewHelper helper = new ViewHelper(TAG);

  /**
   * Either the inflated template_62 layout or the supplied container; its direct children are the
   * rows.
   */
  private final ViewGroup root;

  /**
   * One holder per direct child of the root, in child order; setUpItem's index selects from this
   * array.
   */
  private final ItemViewHolder[] viewHolders;

  /**
   * Builds view for the specific template using layout defined in template xml file.
   *
   * @param container The base container for the view to be added while measuring and placing
   */
  Template62ViewBuilder(ViewGroup container) {
    this(container, true);
  }

  /**
   * Builds view for the specific template by either using preexisting view or layout
   * file.
   *
   * @param container        The base container for the view to be added while measuring and
   *                         placing.
   * @param newViewStructure flag to indicate whether the preexisting view hierarchy should
   *                         to be used or whether a new view should be created out of layout.
   */
  Template62ViewBuilder(ViewGroup container, boolean newViewStructure) {

    if (newViewStructure) {
      LayoutInflater inflater = LayoutInflater.from(container.getContext());
      // attachToRoot is false, so the container only supplies layout parameters and the caller
      // adds the view returned by getView.
      root = (ViewGroup) inflater.inflate(R.layout.template_62, container, false);
    } else {
      // With the existing structure, the container itself must hold the rows; a null container
      // fails here.
      root = Objects.requireNonNull(container);
    }

    // Every child must be a ViewGroup with all six ids: a non-ViewGroup child fails the cast, and
    // a missing view fails requireNonNull in the holder. For example, three children yield three
    // holders.
    int numItems = root.getChildCount();
    List<ItemViewHolder> viewHoldersList = new ArrayList<>(numItems);
    for (int i = 0; i < numItems; i++) {
      ViewGroup row = (ViewGroup) root.getChildAt(i);
      ItemViewHolder holder = new ItemViewHolder(row,
          (ImageView) row.findViewById(R.id.template_62_item_image),
          (TextView) row.findViewById(R.id.template_62_item_title),
          (TextView) row.findViewById(R.id.template_62_item_link),
          (ProgressBar) row.findViewById(R.id.template_62_item_progress),
          (TextView) row.findViewById(R.id.template_62_item_description),
          (TextView) row.findViewById(R.id.template_62_item_subtext));
      viewHoldersList.add(holder);
    }
    // The holder array is fixed after construction; binding never adds or removes rows.
    viewHolders = viewHoldersList.toArray(new ItemViewHolder[viewHoldersList.size()]);
  }

  @Override
  public View getView() {
    return root;
  }

  @Override
  public void onBindView(Template template, ImageLoader imageLoader,
      TextColorProvider textColorProvider, TextColorProvider subTextColorProvider,
      ActionExecutor actionExecutor, DownloadDataProvider downloadDataProvider,
      ActivityBadgeCountProvider activityBadgeCountProvider, final String inlineListEndingSpeechText,
      boolean ttsAccessibilityMode, String behavior, boolean dupeTemplateSpeechText,
      ReportableSnapshot reportableSnapshot) {

    // Both the type and the ID must match; anything else goes to warnOrDie and the rows are left
    // unchanged.
    if ((template instanceof DescriptiveImageTemplate) && template.getTemplateId() == 62) {
      DescriptiveImageTemplate descriptiveImageTemplate = (DescriptiveImageTemplate) template;

      // The helper must be prepared before item binding uses it for images, text and click
      // actions.
      helper.withTemplate(descriptiveImageTemplate)
          .withActionExecutor(actionExecutor)
          .withImageLoader(imageLoader)
          .withTextColorProvider(textColorProvider)
          .withSubTextColorProvider(subTextColorProvider)
          .withSnapshot(reportableSnapshot)
          .prepare();

      // The holders and an iterator over the template's items go to the base class, which receives
      // everything needed to bind the items into rows.
      amortizeBinding(root, viewHolders,
          descriptiveImageTemplate.getItems().iterator(), downloadDataProvider,
          activityBadgeCountProvider, inlineListEndingSpeechText, ttsAccessibilityMode, behavior,
          reportableSnapshot);
    } else {
      RuntimeUtils.warnOrDie(TAG, "Expected DescriptiveImageTemplate with ID 62");
    }
  }

  @Override
  protected void setUpItem(int index, ImageItem itemToLoad,
      DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider activityBadgeCountProvider, String dupeTemplateSpeechText,
                           String behavior, ReportableSnapshot reportableSnapshot) {

    // An index past the last holder, such as index 3 with three rows, is reported through
    // warnOrDie instead of indexing out of bounds.
    if (index >= viewHolders.length) {
      RuntimeUtils.warnOrDie(TAG, "Got index beyond number of viewHolders");
    } else {
      ItemViewHolder viewHolder = viewHolders[index];
      // The cast requires items of this template to be DescriptiveImageItem instances.
      DescriptiveImageItem descriptiveImageItem = (DescriptiveImageItem) itemToLoad;

      // The image is loaded at the LARGE size type.
      helper.setUpThumbnailImage(viewHolder.image, descriptiveImageItem, ItemSizes.SizeType.LARGE, behavior);

      String title = descriptiveImageItem.getPrimaryText();
      String description = descriptiveImageItem.getSecondaryText();
      String subtext = descriptiveImageItem.getTertiaryText();

      helper.setText(viewHolder.title, title);
      helper.setText(viewHolder.description, description);
      helper.setText(viewHolder.subtext, subtext);

      // The progress bar is shown only when the item carries a progress value; both its maximum
      // and its current value come from the item.
      if (descriptiveImageItem.getContentProgress() != null) {
        helper.setViewsVisible(true, viewHolder.progress);
        viewHolder.progress.setMax(descriptiveImageItem.getContentProgressMax());
        viewHolder.progress.setProgress(
            descriptiveImageItem.getContentProgress() != null ? descriptiveImageItem.getContentProgress()
                : 100);
      } else {
        helper.setViewsVisible(false, viewHolder.progress);
      }

      ViewGroup view = viewHolder.root;
      // The helper's return value decides whether the link is filled and which accessibility
      // format is used.
      boolean hasOnClickAction = helper.setUpClickAction(view, descriptiveImageItem);
      if (hasOnClickAction) {
        String primaryActionText = descriptiveImageItem.getPrimaryAction().getDisplayText();
        helper.setText(viewHolder.link, primaryActionText);
        // acc_hud_action receives four arguments; Objects.toString turns a null title, description
        // or subtext into an empty string.
        viewHolder.root.setContentDescription(String.format(view.getContext().getString(R.string.acc_hud_action),
            Objects.toString(title, ""), Objects.toString(description, ""),
            Objects.toString(subtext, ""), primaryActionText));
      } else {
        // Without an action the link view is hidden, and the three-argument acc_hud_no_action
        // format describes the row.
        helper.setViewsVisible(false, viewHolder.link);
        viewHolder.root.setContentDescription(String.format(view.getContext().getString(R.string.acc_hud_no_action),
            Objects.toString(title, ""), Objects.toString(description, ""),
            Objects.toString(subtext, "")));
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onViewRecycled() {
    helper.reset();
  }

  /**
   * The constructor takes link and progress before description and subtext, unlike the field
   * order, so callers must follow the parameter order. Every view is required non-null.
   */
  private static final class ItemViewHolder {

    final ViewGroup root;

    final ImageView image;

    final TextView title;

    final TextView description;

    final TextView subtext;

    final TextView link;

    final ProgressBar progress;

    ItemViewHolder(ViewGroup root, ImageView image, TextView title, TextView link,
        ProgressBar progress, TextView description, TextView subtext) {
      this.root = Objects.requireNonNull(root);
      this.image = Objects.requireNonNull(image);
      this.title = Objects.requireNonNull(title);
      this.link = Objects.requireNonNull(link);
      this.progress = Objects.requireNonNull(progress);
      this.description = Objects.requireNonNull(description);
      this.subtext = Objects.requireNonNull(subtext);
    }
  }
}
