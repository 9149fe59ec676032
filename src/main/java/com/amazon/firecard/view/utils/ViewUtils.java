package com.amazon.firecard.view.utils;

import amazon.fluid.widget.AbstractStateFactory;
import amazon.fluid.widget.ClickableState;
import amazon.fluid.widget.ContentStateFactory;
import amazon.fluid.widget.MarketPlaceMetadata;
import amazon.fluid.widget.SmallCoverStateContainer;
import amazon.fluid.widget.State;
import amazon.fluid.widget.StateContainer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.PopupMenu;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.template.AccessibleItem;
import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.DescriptiveItem;
import com.amazon.firecard.template.DownloadInformation;
import com.amazon.firecard.template.IconItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.ManagerDownloadInformation;
import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.template.Progress;
import com.amazon.firecard.template.RatedDescriptiveImageItem;
import com.amazon.firecard.template.RatingItem;
import com.amazon.firecard.template.SimpleDownloadInformation;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.textstyles.StyleSpan;
import com.amazon.firecard.template.textstyles.Styler;
import com.amazon.firecard.template.utils.ReportableItem;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.ActivityBadgeCountProvider;
import com.amazon.firecard.view.CoverHolderFrame;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadData;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ImageViewDrawableAcceptor;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.images.SmallCoverStateContainerDrawableAcceptor;
import com.amazon.firecard.view.images.TagDrawableAcceptor;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.widget.ContentProgressPresenter;
import com.amazon.firecard.view.widget.ContentProgressState;
import com.amazon.firecard.view.widget.OverlayTextPresenter;
import com.amazon.firecard.view.widget.OverlayTextState;
import com.amazon.firecard.view.widget.ScrimStatePresenter;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

/**
 * Consolidates repeated logic for setting up views.
 */
public final class ViewUtils {
    /**
     * Tag to indicate that an item has a graphical asset
     */
    public static final String GRAPHICAL_ASSET = "graphical asset";
    private static final String TAG = FireLog.getTag(ViewUtils.class);
    /**
     * ADAPTER_DATA and ADAPTER_RESOURCES are parallel arrays for SimpleAdapter. The "ACTION" key
     * fills R.id.item_text, and it must match the map key used in createPopupWindow.
     */
    private static final String[] ADAPTER_DATA = {"ACTION"};
    private static final int[] ADAPTER_RESOURCES = {R.id.item_text};
    /**
     * View tag keys have to be application resource ids. View.setTag(int, Object) rejects keys
     * that are not.
     */
    private static final int KEY_EXECUTOR = R.id.view_tag_executor;
    private static final int KEY_ITEM = R.id.view_tag_item;
    private static final int KEY_TEMPLATE = R.id.view_tag_template;
    private static final int KEY_MAIN_VIEW = R.id.view_tag_main_view;
    /**
     * This is a single color styler that adds a ForegroundColorSpan. The Integer value is passed
     * straight through as the color.
     */
    private static final List<? extends Styler<Integer, Spannable>> INTEGER_TEXT_STYLERS =
            Collections.singletonList(new Styler.ColorStyler<Spannable>() {
                @Override
                protected void applyStyle(final Spannable view, final Integer color, final int start,
                        final int end) {
                    // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the start of the range takes
                    // on the style and text inserted at the end does not. All stylers in this
                    // class use the same flag.
                    view.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            });
    /**
     * These are the boolean stylers, one per Styler subclass. Each one maps its style onto the
     * matching Android span type.
     */
    private static final List<? extends Styler<Boolean, Spannable>> BOOLEAN_TEXT_STYLERS =
            Arrays.asList(new Styler.BoldStyler<Spannable>() {
                              @Override
                              protected void applyStyle(final Spannable view, final Boolean style, final int start,
                                      final int end) {
                                  view.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), start, end,
                                          Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                              }
                          }, new Styler.ItalicStyler<Spannable>() {
                              @Override
                              protected void applyStyle(final Spannable view, final Boolean style, final int
                                      start, final int end) {
                                  view.setSpan(new android.text.style.StyleSpan(Typeface.ITALIC), start, end,
                                          Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                              }
                          }, new Styler.BoldItalicStyler<Spannable>() {
                              @Override
                              protected void applyStyle(final Spannable view, final Boolean style, final int
                                      start, final int end) {
                                  view.setSpan(new android.text.style.StyleSpan(Typeface.BOLD_ITALIC), start, end,
                                          Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                              }
                          }, new Styler.UnderlineStyler<Spannable>() {
                              @Override
                              protected void applyStyle(final Spannable view, final Boolean style, final int
                                      start, final int end) {
                                  view.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                              }
                          }, new Styler.StrikethroughStyler<Spannable>() {
                              @Override
                              protected void applyStyle(final Spannable view, final Boolean style, final int start,
                                      final int end) {
                                  view.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                              }
                          }
            );

    /**
     * This listener opens the item's secondary actions as a popup anchored to the long-clicked
     * view.
     */
    private static final View.OnLongClickListener SHOW_SECONDARY_ACTIONS = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View view) {
            // While PopupMenuHandler holds a registered popup, no second one is opened. Returning
            // false leaves the long click unconsumed.
            if (PopupMenuHandler.getInstance().hasRegisteredPopups()) {
                return false;
            }

            // One listener instance serves every view. Its per-view state is read from the view
            // tags that setupSecondaryActions writes. The tags hold SoftReferences, so the view
            // does not keep the executor, item and template alive. If any of them has been
            // cleared, or is missing or of the wrong type, the long click is not handled.
            Object executorObject = view.getTag(KEY_EXECUTOR);
            Object itemObject = view.getTag(KEY_ITEM);
            Object templateObject = view.getTag(KEY_TEMPLATE);
            if (executorObject instanceof Reference
                    && itemObject instanceof Reference && templateObject instanceof Reference) {
                Object executor = ((Reference<?>) executorObject).get();
                Object item = ((Reference<?>) itemObject).get();
                Object template = ((Reference<?>) templateObject).get();
                if (executor instanceof ActionExecutor && item instanceof Item
                        && template instanceof Template) {
                    ActionExecutor actionExecutor = (ActionExecutor) executor;
                    Item realItem = (Item) item;
                    Template realTemplate = (Template) template;
                    createPopupMenu(actionExecutor, realItem.getSecondaryActions(), realItem, realTemplate,
                            view.getContext(), view, R.style.Theme_LongClickPopup);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * This listener forwards long clicks from a text view to the item's main view.
     */
    private static final View.OnLongClickListener TEXT_DELEGATE_LONG_CLICK_LISTENER =
            new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    // Text views delegate their long click to the main view, which setupText
                    // stores here as a SoftReference. If the reference has been cleared or the tag
                    // is missing, the long click is not consumed.
                    Object holderObj = v.getTag(KEY_MAIN_VIEW);
                    if (!(holderObj instanceof Reference)) {
                        return false;
                    }

                    Object view = ((Reference<?>) holderObj).get();
                    if (!(view instanceof View)) {
                        return false;
                    }

                    ((View) view).performLongClick();
                    return true;
                }
            };


    private ViewUtils() {
    }

    /**
     * Sets the text on the given view to the given {@link String}. Displays the {@link
     * TextView} if <var>text</var> is not null. If <var>text</var> is null or empty this clears the
     * text and then hides the {@link TextView}.
     *
     * @param view         The {@link TextView} to set the text on.
     * @param text         The text to set.
     * @param textColor    The color provider of the text.
     * @param styleSet     The styling the text that needs to be applied.
     * @param importantForAccessibility Whether the text is focusable and important for accessibility.
     * @return True if text was set and the View is now visible
     */
    public static boolean setText(@Nullable final TextView view, @Nullable final String text,
                                  @Nullable final TextColorProvider textColor,
                                  @Nullable final Set<StyleSpan<?>> styleSet,
                                  boolean importantForAccessibility) {
        if (view == null) {
            return false;
        }

        // Passing a minHeight of 0 means empty text hides the view.
        return setText(view, text, textColor, styleSet, 0, importantForAccessibility);
    }

    /**
     * Sets the text of the given view to the given {@link String}. Displays the
     * {@link TextView} if <var>text</var> is not null. If <var>text</var> is null
     * or empty this clears the text and sets the height of the {@link TextView} to the small
     * vertical spacing.
     *
     * @param view         The {@link TextView} representing the title.
     * @param text         The text to set.
     * @param textColor    The color provider of the text.
     * @param styleSet     The styling of the text that needs to be applied.
     * @param importantForAccessibility Whether the text is focusable and important for accessibility.
     * @return True is the title was set and the View is now visible
     */
    public static boolean setTitle(@Nullable final TextView view, @Nullable final String text,
                                   @Nullable final TextColorProvider textColor,
                                   @Nullable final Set<StyleSpan<?>> styleSet,
                                   boolean importantForAccessibility) {
        if (view == null) {
            return false;
        }

        // The title keeps the small vertical spacing as its height when empty, instead of being
        // hidden.
        return setText(view, text, textColor, styleSet,
                view.getContext().getResources().getDimensionPixelSize(R.dimen.small_vertical_spacing),
                importantForAccessibility);
    }

    /**
     * Set the text on the given view to the given {@link String}. Displays the {@link TextView} if <var>text</var> is not
     * null. If <var>text</var> is null or empty, this clears the text and then hides the {@link TextView}.
     *
     * @param view         The {@link TextView} to set the text on.
     * @param text         The text to set.
     * @param textColor    The color provider of the text.
     * @param styleSet     The styling of the text.
     * @param minHeight    The height of the view, if <var>text</var> is empty, 0 to set visibility to GONE.
     * @param importantForAccessibility Whether the text is focusable and important for accessibility.
     * @return True if text was set and the View is now visible
     */
    public static boolean setText(@Nullable final TextView view, @Nullable final String text,
            @Nullable final TextColorProvider textColor, @Nullable final Set<StyleSpan<?>> styleSet, int minHeight,
                                   boolean importantForAccessibility) {
        if (view == null) {
            return false;
        }

        // Empty text counts as no text. With minHeight 0 the view is set to GONE. Otherwise only
        // the height changes and the current visibility is kept. Either way the method returns
        // false, because no text is showing.
        if (text == null || text.isEmpty()) {
            view.setText(null);
            if (minHeight == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setHeight(minHeight);
            }
            return false;
        } else {
            view.setVisibility(View.VISIBLE);
            // A height fixed by an earlier empty binding is released, so the text is not clipped.
            if (minHeight != 0 && view.getMaxHeight() == minHeight) {
                view.setMinLines(0);
                view.setMaxLines(Integer.MAX_VALUE);
            }
            if (textColor != null) {
                view.setTextColor(textColor.getTextColor(view.getContext()));
            }
            if (styleSet != null && styleSet.size() > 0) {
                view.setText(styleText(text, styleSet));
            } else {
                view.setText(text);
            }
            // Focus and accessibility importance are set on every call where text is shown. A
            // reused view therefore drops back to AUTO when importantForAccessibility is false.
            view.setFocusable(importantForAccessibility);
            view.setImportantForAccessibility(importantForAccessibility
                    ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    : View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            return true;
        }
    }

    /**
     * This applies the {@link Styler}s against each {@link StyleSpan} in the given set and
     * returns the styled text.
     */
    @NonNull
    static Spannable styleText(@Nullable final String input, @Nullable final Set<StyleSpan<?>> styleSet) {
        if (input == null || input.length() < 1) {
            return new SpannableString("");
        }

        SpannableString textToDisplay = new SpannableString(input);
        if (styleSet != null && styleSet.size() >= 1) {
            for (final StyleSpan<?> span : styleSet) {
                // Spans that start at or past the end of the text are skipped before any styler
                // runs. For example, with the input "abc", a span starting at 3 is ignored.
                if (span.getStart() >= input.length()) {
                    continue;
                }
                // Every span is passed to every styler, first the color styler and then the five
                // boolean ones.
                for (Styler<Integer, Spannable> styler : INTEGER_TEXT_STYLERS) {
                    styler.style(textToDisplay, span);
                }

                for (Styler<Boolean, Spannable> styler: BOOLEAN_TEXT_STYLERS) {
                    styler.style(textToDisplay, span);
                }
            }
        }

        return textToDisplay;
    }

    /**
     * Sets the text on the given view to the given TextActionItem.
     *
     * @param textAction  The {@link TextItem} to apply to the textView.
     * @param textColor   The color of the text
     * @param textView    The {@link TextView} to set the text on.
     * @return True if the {@link TextView} is now VISIBLE.
     */
    public static boolean setTextActionItem(final TextView textView, final TextItem textAction,
                                            final TextColorProvider textColor) {
        if (textAction == null) {
            return setText(textView, null, textColor, null, false);
        }

        // Only the style spans for the first line (range 0 to 1) are applied to the text action's
        // text.
        return setText(textView, textAction.getText(), textColor,
                StyleSpan.subSet(textAction.getStyleSpans(), 0, 1), false);
    }

    /**
     * Given the visibility condition sets the visibility of the view sent as an argument.
     *
     * @param show  true if the View is to be made VISIBLE, false if GONE.
     * @param view  The view which should be changed in visibility, ignoring null.
     */
    public static void setViewVisibility(boolean show, @Nullable final View view) {
        setViewVisibility(show, view, null, null);
    }

    /**
     * Given the visibility condition sets the visibility of all the views sent as an argument.
     *
     * @param show  true if the Views are to be made VISIBLE, false if GONE.
     * @param view  The first view which should be changed in visibility, ignoring null.
     * @param view2 The second view which should be changed in visibility, ignoring null.
     */
    public static void setViewVisibility(boolean show, @Nullable final View view, @Nullable final View view2) {
        setViewVisibility(show, view, view2, null);
    }

    /**
     * Given the visibility condition sets the visibility of all the views sent as an argument.
     *
     * @param show  true if the Views are to be made VISIBLE, false if GONE.
     * @param view  The first view which should be changed in visibility, ignoring null.
     * @param view2 The second view which should be changed in visibility, ignoring null.
     * @param view3 The third view which should be changed in visibility, ignoring null.
     */
    public static void setViewVisibility(boolean show, @Nullable final View view, @Nullable final View view2,
            @Nullable final View view3) {
        int visibility = show ? View.VISIBLE : View.GONE;
        // Null views are skipped, so callers can pass optional views directly.
        if (view != null) {
            view.setVisibility(visibility);
        }
        if (view2 != null) {
            view2.setVisibility(visibility);
        }
        if (view3 != null) {
            view3.setVisibility(visibility);
        }
    }

    /**
     * Set the long click behavior for a item.
     *
     * @param view     The view for which we are setting up the long click behavior.
     * @param template The {@link Template} to use for this {@link Item}
     * @param item     The {@link Item} contains the secondary action.
     * @param executor The {@link ActionExecutor} for this {@link Item}
     */
    public static void setupSecondaryActions(@Nullable final View view, @NonNull final Template template,
            @Nullable final Item item, @NonNull final ActionExecutor executor) {
        if (view == null) {
            return;
        }

        if (item == null) {
            // setOnLongClickListener(null) marks the view long-clickable again, so long-clicking
            // is switched off on the next line, after the listener is removed.
            view.setOnLongClickListener(null);
            view.setLongClickable(false);
            return;
        }

        // With no secondary actions the tags are cleared as well. This stops
        // SHOW_SECONDARY_ACTIONS from picking up references left by an earlier binding of this
        // reused view.
        List<Action> actions = item.getSecondaryActions();
        if (actions == null || actions.isEmpty()) {
            view.setOnLongClickListener(null);
            view.setLongClickable(false);
            view.setTag(KEY_EXECUTOR, null);
            view.setTag(KEY_ITEM, null);
            view.setTag(KEY_TEMPLATE, null);
        } else {
            // The references are soft, so a view that outlives its item does not keep the
            // executor, item or template in memory. Once they are collected, the long click is
            // ignored.
            view.setTag(KEY_EXECUTOR, new SoftReference<>(executor));
            view.setTag(KEY_ITEM, new SoftReference<>(item));
            view.setTag(KEY_TEMPLATE, new SoftReference<>(template));
            // setOnLongClickListener also makes the view long-clickable, so no separate flag is
            // needed on this path.
            view.setOnLongClickListener(SHOW_SECONDARY_ACTIONS);
        }
    }

    public static void createPopupMenu(@NonNull final ActionExecutor actionExecutor,
                                       @NonNull final List<Action> actions, @Nullable final Item item,
                                       @Nullable final Template template, @NonNull final Context context, 
                                       @NonNull final View anchor, int styleId) {
        final ContextThemeWrapper contextWrapper =
                new ContextThemeWrapper(context, styleId);
        final PopupMenuHandler.AnchoredPopupMenu popup =
                new PopupMenuHandler.AnchoredPopupMenu(contextWrapper, anchor);
        Menu menu = popup.getMenu();
        // With no actions the method returns before any listener is set, before the popup is
        // registered with PopupMenuHandler, and before it is shown. The popup built above is then
        // just dropped.
        if (actions.isEmpty()) {
            return;
        }

        // Each menu item's id is its position in actions, counting from 0. The click handler below
        // uses getItemId() to index back into the same list, so the ids and the list order must
        // stay in step. Example: with three actions the ids are 0, 1 and 2, and tapping the item
        // with id 2 runs actions.get(2).
        int id = 0;
        for (Action action : actions) {
            // The group id is -1 for every item, and order follows the id, so the menu keeps list
            // order. Disabled actions are still listed but greyed out.
            menu.add(-1, id, id, action.getDisplayText()).setEnabled(action.isEnabled());
            id += 1;
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // This looks up the action by the menu item id, which is its list index (see the
                // add loop above).
                Action action = actions.get(menuItem.getItemId());
                View.OnClickListener clickListener = ActionExecutor.createClickListener(actionExecutor, action,
                        template, item);
                if (clickListener != null) {
                    clickListener.onClick(anchor);
                }
                // Returning false reports that this listener did not consume the selection. The
                // action has already run at this point.
                return false;
            }
        });
        PopupMenuHandler.getInstance().registerPopupMenu(popup);
        // The popup is dismissed once the anchor leaves the window, so it never stays on screen
        // over a detached view. The listener removes itself first, so repeated popups on the same
        // anchor do not pile up listeners.
        anchor.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }
            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                popup.dismiss();
            }
        });
        // The popup is shown only after it is registered and tied to the anchor's lifetime.
        popup.show();
    }

    public static void createPopupWindow(@NonNull final ActionExecutor actionExecutor,
                                         @NonNull final List<Action> actions, @Nullable final Item item,
                                         @Nullable final Template template, @NonNull final View anchor) {
        final Context context = anchor.getContext();
        final Resources resources = context.getResources();
        // Each row is a one-entry map under the "ACTION" key that ADAPTER_DATA names. Row
        // positions follow the order of actions, and the item click handler relies on that order.
        List<Map<String, Object>> actionStrings = new ArrayList<>(actions.size());
        for (Action action : actions) {
            actionStrings.add(Collections.singletonMap(
                    "ACTION", (Object) action.getDisplayText()));
        }
        SimpleAdapter adapter = new SimpleAdapter(context, actionStrings, R.layout.drawer_popup_item,
                ADAPTER_DATA, ADAPTER_RESOURCES);
        final ListPopupWindow popupWindow = new ListPopupWindow(context);
        popupWindow.setAdapter(adapter);
        popupWindow.setWidth((int) resources.getDimension(R.dimen.drawer_popup_width));
        popupWindow.setAnchorView(anchor);
        popupWindow.setDropDownGravity(Gravity.START | Gravity.TOP);
        // The popup is pulled back by its padding on the left and lifted by one row height plus
        // padding on both sides. For example, with a 48px row and 8px padding, the vertical offset
        // is -(48 + 16) = -64.
        popupWindow.setHorizontalOffset(-resources
                .getDimensionPixelSize(R.dimen.drawer_popup_padding));
        popupWindow.setVerticalOffset(-(resources
                .getDimensionPixelSize(R.dimen.drawer_popup_height)
                + (resources.getDimensionPixelSize(R.dimen.drawer_popup_padding) * 2)));
        popupWindow.setBackgroundDrawable(context.getDrawable(R.drawable.drawer_spinner_bg));
        final View.OnAttachStateChangeListener detachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }
            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                popupWindow.dismiss();
            }
        };
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Action action = actions.get(position);
                View.OnClickListener clickListener = ActionExecutor.createClickListener(actionExecutor, action,
                        template, item);
                if (clickListener != null) {
                    clickListener.onClick(anchor);
                }
                // The window is dismissed after every selection, whether or not the action
                // produced a click listener.
                popupWindow.dismiss();
                anchor.removeOnAttachStateChangeListener(detachListener);
            }
        });
        PopupMenuHandler.getInstance().registerPopupWindow(popupWindow);
        // Detaching the anchor dismisses the window. The listener removes itself so it runs only
        // once.
        anchor.addOnAttachStateChangeListener(detachListener);
        // The window is shown last, after its adapter, offsets and listeners are all set.
        popupWindow.show();
    }

    /**
     * Method to load the thumbnail image of the item and apply its badges.
     * @param imageContainer The {@link CoverHolderFrame} holding the content to load the image to
     * @param template The template to which the image belongs
     * @param imageItem The {@link ImageItem} to set the image for
     * @param actionExecutor The executor to handle actions for the image item
     * @param imageLoader The image loader used to load the image drawable
     * @param imagePath The image file path, used to cache and fetch the image
     * @param requestedWidth The desired image width
     * @param requestedHeight The desired image height
     * @param maxWidth The max image width
     * @param maxHeight The max image height
     * @param fallbackIcon The fallback icon path, if the image path cannot be found
     * @param subtitle The subtitle of the image, some image types may apply part of the subtitle
     *                 to the image description
     * @param itemIndex The current index of the item amongst all the items in the template
     * @param numItems The number of total items in the template, used to generate content
     *                 description
     * @param downloadDataProvider Object capable of supplying {@link DownloadData}
     * @param activityBadgeCountProvider Object capable of supplying a {@link ActivityBadgeCount}
     * @param preferredMarketplace The current preferred marketplace, used for determining the prime
     *                        logo to display
     * @param logTag Logging tag to be used during logging
     * @param reportableSnapshot The snapshot to append slot metrics
     * @return True if the image is set, false if the image cannot be set
     */
    public static boolean setupThumbnailImage(final CoverHolderFrame imageContainer, final Template template,
            final ImageItem imageItem, final ActionExecutor actionExecutor, final ImageLoader imageLoader,
            final String imagePath, final int requestedWidth, final int requestedHeight, final int maxWidth,
            final int maxHeight, final String fallbackIcon, final String subtitle,
            final int itemIndex, final int numItems,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider activityBadgeCountProvider,
            final String preferredMarketplace, final String logTag, final ReportableSnapshot reportableSnapshot) {
        if (imageContainer == null) {
            return false;
        }

        // Secondary actions go on the inner small cover container, while visibility is toggled on
        // the outer frame that is passed as the visibility container.
        setupSecondaryActions(imageContainer.getSmallCoverStateContainer(), template,
                imageItem, actionExecutor);
        return setupThumbnailImageInternal(imageContainer.getSmallCoverStateContainer(), imageContainer,
                template, imageItem, actionExecutor, imageLoader, imagePath, requestedWidth,
                requestedHeight, maxWidth, maxHeight, fallbackIcon, subtitle, itemIndex, numItems,
                downloadDataProvider,
                preferredMarketplace, logTag, reportableSnapshot);
    }

    /**
     * Method to load the thumbnail image of the item and apply its badges.
     * @param imageContainer The {@link SmallCoverStateContainer} to load the image to
     * @param template The template to which the image belongs
     * @param imageItem The {@link ImageItem} to set the image for
     * @param actionExecutor The executor to handle actions for the image item
     * @param imageLoader The image loader used to load the image drawable
     * @param imagePath The image file path, used to cache and fetch the image
     * @param requestedWidth The desired image width
     * @param requestedHeight The desired image height
     * @param maxWidth The max image width
     * @param maxHeight The max image height
     * @param fallbackIcon The fallback icon path, if the image path cannot be found
     * @param subtitle The subtitle of the image, some image types may apply part of the subtitle
     *                 to the image description
     * @param itemIndex The current index of the item amongst all the items in the template
     * @param numItems The number of total items in the template, used to generate content
     *                 description
     * @param downloadDataProvider Object capable of supplying {@link DownloadData}
     * @param activityBadgeCountProvider Object capable of supplying a {@link ActivityBadgeCount}
     * @param preferredMarketplace The current preferred marketplace, used for determining the prime
     *                        logo to display
     * @param logTag Logging tag to be used during logging
     * @param reportableSnapshot The snapshot to append slot metrics
     *
     * @return True if the image is set, false if the image cannot be set
     */
    public static boolean setupThumbnailImage(final SmallCoverStateContainer imageContainer, final Template template,
            final ImageItem imageItem, final ActionExecutor actionExecutor, final ImageLoader imageLoader,
            final String imagePath, final int requestedWidth, final int requestedHeight,
            final int maxWidth, final int maxHeight, final String fallbackIcon,
            final String subtitle, final int itemIndex, final int numItems,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider activityBadgeCountProvider,
            final String preferredMarketplace, final String logTag, final ReportableSnapshot reportableSnapshot) {
        return setupThumbnailImageInternal(imageContainer, null, template, imageItem, actionExecutor,
                imageLoader, imagePath, requestedWidth, requestedHeight, maxWidth, maxHeight,
                fallbackIcon, subtitle, itemIndex, numItems, downloadDataProvider, preferredMarketplace, logTag,
                reportableSnapshot);
    }

    private static boolean setupThumbnailImageInternal(final SmallCoverStateContainer imageContainer,
            final View visibilityContainer, final Template template, final ImageItem imageItem,
            final ActionExecutor actionExecutor, final ImageLoader imageLoader, final String imagePath,
            final int requestedWidth, final int requestedHeight, final int maxWidth, final int maxHeight,
            final String fallbackIcon, final String subtitle, final int itemIndex, final int numItems,
            final DownloadDataProvider downloadDataProvider,
            final String preferredMarketplace, final String logTag, final ReportableSnapshot reportableSnapshot) {
        if (imageContainer == null) {
            return false;
        }

        // Without an item, the visibility container is hidden, or the image container itself when
        // there is none. The method then stops.
        if (imageItem == null) {
            setViewVisibility(false, visibilityContainer != null ? visibilityContainer : imageContainer);
            return false;
        }

        // A missing loader is logged at WARN and reported through Log.wtf with a stack trace. The
        // view is left as it was and false is returned.
        if (imageLoader == null) {
            if (FireLog.isLoggable(logTag, Log.WARN)) {
                FireLog.w(logTag, "No image loader available");
            }
            Log.wtf(logTag, "Found imageLoader as null while running setupThumbnailImageInternal",
                    new Exception());
            return false;
        }

        // If the image path is null, still continue to load the fallback icon or nothing at all
        if (imagePath == null) {
            if (FireLog.isLoggable(logTag, Log.DEBUG)) {
                FireLog.d(logTag, "Image path is null while loading drawable");
            }
        }

        int width = requestedWidth;
        int height = requestedHeight;

        // A null imagePath still reaches the loader, so that the fallback icon can be loaded in
        // its place.
        SmallCoverStateContainerDrawableAcceptor acceptor =
                SmallCoverStateContainerDrawableAcceptor.getAcceptor(imageContainer);
        imageLoader.loadThumbnail(imagePath, acceptor, width, height, maxWidth,
                maxHeight, fallbackIcon);

        // Badges are applied after the load request. applyBadges clears every state on the
        // container first, so anything applied to it earlier is lost.
        applyBadges(imageContainer, template, imageItem, actionExecutor, logTag,
                downloadDataProvider, preferredMarketplace);

        setViewVisibility(true, visibilityContainer != null ? visibilityContainer : imageContainer);
        setImageItemContentDescription(imageContainer, imageItem.getContentDescription(),
                subtitle, itemIndex, numItems);
        setClickTarget(imageContainer, template, imageItem, actionExecutor);

        // The scrim presenters and states are registered on every bind, so each container has them
        // whatever path set it up.
        imageContainer.getStatePresenterFactory().addPresenterCreator(R.id.scrim_state,
                ScrimStatePresenter.class);
        imageContainer.getStateFactory().setStateCreator(R.id.scrim_state, State.class);

        imageContainer.getStatePresenterFactory().addPresenterCreator(R.id.detail_scrim,
                ScrimStatePresenter.class);
        imageContainer.getStateFactory().setStateCreator(R.id.detail_scrim, State.class);

        setUpReportableSlot(reportableSnapshot, imageContainer, imageItem);
        return true;
    }

    /**
     * Methods to load the thumbnail image of the item. This is an alternative version of
     * {@link #setupThumbnailImage(CoverHolderFrame, Template, ImageItem, ActionExecutor, ImageLoader, String, int, int, int,
     * int, String, String, int, int, DownloadDataProvider, ActivityBadgeCountProvider, String, String, ReportableSnapshot)},
     * which deals with images that are not {@link DescriptiveImageItem} or {@link CoverHolderFrame}.
     * Note that badges will not be set.
     *
     * @param imageView The {@link ImageView} to set the image on
     * @param containerView Optional parameter for a container {@link View} of the {@link ImageView}.
     *                      If provided, this will toggle the visibility of the container and not the
     *                      {@link ImageView}, otherwise the {@link ImageView} will have its
     *                      visibility toggled.
     * @param imageLoader The image loader used to load the image drawable
     * @param imagePath The image file path, used to cache and fetch the image
     * @param requestedWidth The desired image width
     * @param requestedHeight The desired image height
     * @param maxWidth The max image width
     * @param maxHeight The max image height
     * @param fallbackIcon The fallback icon path
     * @param logTag Logging tag to be used during logging
     * @param reportableSnapshot The snapshot to append slot metrics
     * @return True if the image is set, false if the image cannot be set
     */
    public static boolean setUpSimpleThumbnailImage(final ImageView imageView, final View containerView,
            final Template template, final ImageItem imageItem,
            final ActionExecutor actionExecutor, final ImageLoader imageLoader, final String imagePath,
            final int requestedWidth, final int requestedHeight, final int maxWidth, final int maxHeight,
            final String fallbackIcon, final String logTag, final ReportableSnapshot reportableSnapshot) {
        if (imageView == null) {
            return false;
        }

        // Without an item, the container is hidden, or the ImageView itself when there is no
        // container. False is returned.
        if (imageItem == null) {
            setViewVisibility(false, containerView != null ? containerView : imageView);
            return false;
        }

        if (imageLoader == null) {
            if (FireLog.isLoggable(logTag, Log.WARN)) {
                FireLog.w(logTag, "No image loader available");
            }
            Log.wtf(logTag, "Found imageLoader as null while running setUpSimpleThumbnailImage",
                    new Exception());
            return false;
        }

        // If the image path is null, still continue to load the fallback icon or nothing at all
        if (imagePath == null) {
            if (FireLog.isLoggable(logTag, Log.DEBUG)) {
                FireLog.d(logTag, "Image path is null while loading drawable");
            }
        }

        ImageViewDrawableAcceptor acceptor = ImageViewDrawableAcceptor.getAcceptor(imageView);
        imageLoader.loadThumbnail(imagePath, acceptor, requestedWidth, requestedHeight,
                maxWidth, maxHeight, fallbackIcon);

        setViewVisibility(true, containerView != null ? containerView : imageView);

        imageView.setContentDescription(imageItem.getContentDescription());
        setClickTarget(imageView, template, imageItem, actionExecutor);

        setUpReportableSlot(reportableSnapshot, imageView, imageItem);
        return true;
    }

    /**
     * Methods to load the thumbnail image of the item. This is an alternative version of
     * {@link #setupThumbnailImage(CoverHolderFrame, Template, ImageItem, ActionExecutor, ImageLoader, String, int, int, int,
     * int, String, String, int, int, DownloadDataProvider, ActivityBadgeCountProvider, String, String, ReportableSnapshot)},
     * which deals with images that are not {@link DescriptiveImageItem} or {@link CoverHolderFrame}.
     * Note that badges will not be set.
     *
     * @param imageView The {@link ImageView} to set the image on
     * @param containerView Optional parameter for a container {@link View} of the {@link ImageView}.
     *                      If provided, this will toggle the visibility of the container and not the
     *                      {@link ImageView}, otherwise the {@link ImageView} will have its
     *                      visibility toggled.
     * @param imageLoader The image loader used to load the image drawable
     * @param imagePath The image file path, used to cache and fetch the image
     * @param requestedWidth The desired image width
     * @param requestedHeight The desired image height
     * @param maxWidth The max image width
     * @param maxHeight The max image height
     * @param fallbackIcon The fallback icon path
     * @param subtitle The subtitle of the image, some image types may apply part of the subtitle
     *                 to the image description
     * @param itemIndex The current index of the item amongst all the items in the template
     * @param numItems The number of total items in the template, used to generate content
     *                 description
     * @param reportableSnapshot The snapshot to append slot metrics
     * @param logTag Logging tag to be used during logging
     * @return True if the image is set, false if the image cannot be set
     */
    public static boolean setUpThumbnailImage(final ImageView imageView, final View containerView,
            final Template template, final Item imageItem,
            final ActionExecutor actionExecutor, final ImageLoader imageLoader, final String imagePath,
            final int requestedWidth, final int requestedHeight, final int maxWidth, final int maxHeight,
            final String fallbackIcon, final String subtitle, final int itemIndex, final int numItems,
            final String logTag, final ReportableSnapshot reportableSnapshot) {
        if (imageView == null) {
            return false;
        }

        if (imageItem == null) {
            setViewVisibility(false, containerView != null ? containerView : imageView);
            return false;
        }

        if (imageLoader == null) {
            if (FireLog.isLoggable(logTag, Log.WARN)) {
                FireLog.w(logTag, "No image loader available");
            }
            Log.wtf(logTag, "Found imageLoader as null while running setUpThumbnailImage",
                    new Exception());
            return false;
        }

        // If the image path is null, still continue to load the fallback icon or nothing at all
        if (imagePath == null) {
            if (FireLog.isLoggable(logTag, Log.DEBUG)) {
                FireLog.d(logTag, "Image path is null while loading drawable");
            }
        }

        ImageViewDrawableAcceptor acceptor = ImageViewDrawableAcceptor.getAcceptor(imageView);
        imageLoader.loadThumbnail(imagePath, acceptor, requestedWidth, requestedHeight,
                maxWidth, maxHeight, fallbackIcon);

        setViewVisibility(true, containerView != null ? containerView : imageView);

        // Items that are not accessible get an empty description.
        setImageItemContentDescription(imageView,
                imageItem instanceof AccessibleItem ? ((AccessibleItem) imageItem).getContentDescription() : "",
                subtitle, itemIndex, numItems);

        // Unlike the simple variant, this one also sets up secondary actions on the image.
        setupSecondaryActions(imageView, template, imageItem, actionExecutor);
        setClickTarget(imageView, template, imageItem, actionExecutor);

        setUpReportableSlot(reportableSnapshot, imageView, imageItem);
        return true;
    }

    private static void setUpReportableSlot(final ReportableSnapshot reportableSnapshot,
            final ImageView imageView, final Item imageItem) {
        // Slots are only reported for ReportableItem instances that carry MetricReportingInfo.
        // Anything else is skipped silently.
        if (reportableSnapshot == null || imageView == null || !(imageItem instanceof ReportableItem)) {
            return;
        }

        ReportableItem reportableItem = (ReportableItem) imageItem;
        MetricReportingInfo metricReportingInfo = reportableItem.getMetricReportingInfo();
        if (metricReportingInfo == null) {
            return;
        }

        reportableSnapshot.reportSlot(imageView, metricReportingInfo);
    }

    private static void setUpReportableSlot(final ReportableSnapshot reportableSnapshot,
            final SmallCoverStateContainer imageContainer, final Item imageItem) {
        if (reportableSnapshot == null || imageContainer == null
                || !(imageItem instanceof ReportableItem)) {
            return;
        }

        ReportableItem reportableItem = (ReportableItem) imageItem;
        MetricReportingInfo metricReportingInfo = reportableItem.getMetricReportingInfo();
        if (metricReportingInfo == null) {
            return;
        }

        reportableSnapshot.reportSlot(imageContainer, metricReportingInfo);
    }

    private static void setImageItemContentDescription(final SmallCoverStateContainer imageContainer,
            final String contentDescription, final String subtitle, final int itemIndex,
            final int numItems) {
        // Plain descriptions are used for views tagged "icon" or GRAPHICAL_ASSET, and for items
        // with no subtitle and no item count. All others get the positional acc_item format built
        // from description, index and count. Since && binds tighter than ||, a non-empty subtitle
        // with numItems 0 still uses the positional form.
        final boolean show;
        show = (imageContainer.getTag() != null && (imageContainer.getTag().equals("icon")
                || imageContainer.getTag().equals(GRAPHICAL_ASSET))) || (TextUtils.isEmpty(subtitle)
                && numItems < 1);
        if (show) {
            // Icons and items without position context only use their own description.
            imageContainer.setContentDescription(contentDescription);
        } else {
            imageContainer.setContentDescription(imageContainer.getContext()
                    .getString(R.string.acc_item, contentDescription, itemIndex, numItems));
        }
    }

    private static void setImageItemContentDescription(final ImageView imageView,
            final String contentDescription, final String subtitle, final int itemIndex,
            final int numItems) {
        // Unlike the SmallCoverStateContainer overload, only the "icon" tag counts here. A
        // GRAPHICAL_ASSET tag still gets the positional description.
        final boolean show;
        show = imageView.getTag() != null && imageView.getTag().equals("icon") ||
                (TextUtils.isEmpty(subtitle) && numItems < 1);
        if (show) {
            // Icons and items without position context only use their own description.
            imageView.setContentDescription(contentDescription);
        } else {
            imageView.setContentDescription(imageView.getContext()
                    .getString(R.string.acc_item, contentDescription, itemIndex, numItems));
        }
    }

    /** Sets the background image of the item.
     *
     * @param imageView        {@link ImageView} for which the drawable will be set
     * @param backgroundLoader {@link ImageLoader} loads the background image
     * @param backgroundPath   The path specifying where the background image is located
     * @param fallbackPath     The path specifying where the fallback background image is located
     * @param logTag           Logging tag to be used during logging
     */
    public static void setupBackgroundImage(@Nullable final ImageView imageView,
            @Nullable final ImageLoader backgroundLoader,
            @Nullable final String backgroundPath, @Nullable final String fallbackPath,
            @NonNull final String logTag) {
        if (imageView == null) {
            return;
        }

        // Remove any previous image just in case the new images cannot be found
        imageView.setImageDrawable(null);

        if (backgroundLoader == null) {
            if (FireLog.isLoggable(logTag, Log.WARN)) {
                FireLog.w(logTag, "No image loader available");
            }
            Log.wtf(logTag, "Found imageLoader as null while running setupBackgroundImage",
                    new Exception());
            return;
        }

        // The loader is only called when at least one of the two paths is non-null. A null
        // backgroundPath with a fallback still loads the fallback.
        if (backgroundPath == null && fallbackPath == null) {
            if (FireLog.isLoggable(logTag, Log.DEBUG)) {
                FireLog.d(logTag, "Image path and fallback are null while loading drawable");
            }
        } else {
            backgroundLoader.loadBackground(backgroundPath, fallbackPath,
                    ImageViewDrawableAcceptor.getAcceptor(imageView));
        }
    }

    /*
    * Clears the states of the container and applies the badges, progress, download and overlay
    * states that the item asks for.
    */
    private static void applyBadges(final StateContainer container, final Template template,
                                    final ImageItem item, final ActionExecutor executor,
                                    final String logTag,
                                    final DownloadDataProvider downloadDataProvider,
                                    final String marketPlace) {
        // All existing states are cleared first, because containers are reused and would otherwise
        // keep badges from a previous item. If the factory is not a ContentStateFactory, the
        // container is left with no states at all.
        container.clearStates();
        AbstractStateFactory stateFactory = container.getStateFactory();
        if (!(stateFactory instanceof ContentStateFactory)) {
            return;
        }

        ContentStateFactory factory = (ContentStateFactory) stateFactory;

        // At most one label badge and one state badge are applied. Enum values not listed here add
        // nothing.
        if (item.getLabelBadge() != null) {
            switch (item.getLabelBadge()) {
                case NEW:
                    container.applyState(factory.getNewState());
                    break;
                case SAMPLE:
                    container.applyState(factory.getSampleState());
                    break;
                case SAVED:
                    container.applyState(factory.getSavedState());
                    break;
                case READ:
                    container.applyState(factory.getReadState());
                    break;
                default:
                    break;
            }
        }

        if (item.getStateBadge() != null) {
            switch (item.getStateBadge()) {
                case AUDIBLE:
                    container.applyState(factory.getAudibleState());
                    break;
                case READABLE:
                    container.applyState(factory.getReadableState());
                    break;
                default:
                    break;
            }
        }

        if (item.hasPlayBadge()) {
            Action playAction = item.getPlayAction();
            ClickableState playState = factory.getPlayState();
            // The play badge gets its own click listener bound to the item's play action. Tapping
            // the badge can then run a different action from the cover's primary action.
            playState.setOnClickListener(
                    ActionExecutor.createClickListener(executor, playAction, template, item));
            container.applyState(playState);
        }

        // Each flag badge is applied on its own, so an item can show several at once.
        if (item.hasHdBadge()) {
            container.applyState(factory.getHDState());
        }

        // The marketplace is set on the factory's prime state right before that state is applied,
        // so the value from the previous item is always overwritten.
        if (item.hasPrimeBadge()) {
            String country;
            if (marketPlace == null) {
                country = "";
                if (FireLog.isLoggable(logTag, Log.ERROR)) {
                    FireLog.e(logTag, "Preferred marketplace is null, using default prime badge");
                }
            } else {
                country = marketPlace;
            }
            // A switch on a null String throws NullPointerException, which is why a null
            // marketplace was turned into "" above. Only the three ids listed here get a regional
            // prime badge. Every other id, and the empty string, gets MarketPlace.DEFAULT.
            switch (country) {
                case "A13V1IB3VIYZZH":
                    factory.getPrimeState().setMarketPlace(MarketPlaceMetadata.MarketPlace.FRANCE);
                    break;
                case "A1VC38T7YXB528":
                    factory.getPrimeState().setMarketPlace(MarketPlaceMetadata.MarketPlace.JAPAN);
                    break;
                case "A1RKKUPIHCS9HS":
                    factory.getPrimeState().setMarketPlace(MarketPlaceMetadata.MarketPlace.SPAIN);
                    break;
                default:
                    factory.getPrimeState().setMarketPlace(MarketPlaceMetadata.MarketPlace.DEFAULT);
            }
            container.applyState(factory.getPrimeState());
        }

        Integer progress = item.getContentProgress();
        Integer maxProgress = item.getContentProgressMax();
        String overlayText = item.getOverlayText();
        boolean hasOverlayTextStyling = !TextUtils.isEmpty(overlayText);
        // Content progress is shown only while it is unfinished. For example, 30 of 100 shows the
        // bar, and 100 of 100 does not. Both values must be present.
        if (progress != null && maxProgress != null && progress < maxProgress) {
            container.getStatePresenterFactory().addPresenterCreator(R.id.content_progress_state,
                    ContentProgressPresenter.class, R.attr.contentProgressPresentationStyle);
            container.getStateFactory().setStateCreator(R.id.content_progress_state,
                    ContentProgressState.class);
            //Since the content progress handles displaying the text we don't need to check it later
            hasOverlayTextStyling = false;
            // The content progress state draws the overlay text itself, so the separate overlay
            // text state further down is skipped whenever this one is applied.
            container.applyState(((ContentProgressState) factory.getState(R.id.content_progress_state))
                            .setOverlayText(overlayText)
                            .setMax(maxProgress).setProgress(progress));
        }

        // Progress and state start empty. Only the two known download information types fill them
        // in.
        int progressPercent = 0;
        String state = null;
        DownloadInformation downloadInformation = item.getDownloadInformation();
        Action stateAction = null;
        // Download badges are skipped for items that show a play badge. The play state takes that
        // place on the cover.
        if (downloadInformation != null && !item.hasPlayBadge()) {
            if (downloadInformation instanceof ManagerDownloadInformation) {
                ManagerDownloadInformation downloadInfo = (ManagerDownloadInformation) downloadInformation;
                // Here downloadDataProvider must not be null. A missing entry for the id falls
                // back to DownloadData.DEFAULT, so status and progress always come from a non-null
                // object.
                DownloadData downloadData = downloadDataProvider.getDataForId(downloadInfo.getId());
                if (downloadData == null) {
                    downloadData = DownloadData.DEFAULT;
                }
                state = downloadData.getStatus();
                progressPercent = downloadData.getProgress();
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "ViewUtils applyBadges progress:" + progressPercent + " status:" + state);
                }
                // A fixed action on the download information takes priority. The per-state action
                // map is only used when no fixed action is set, and it is keyed by the current
                // status string.
                if (downloadInformation.getAction() != null) {
                    stateAction = downloadInformation.getAction();
                } else if (downloadInformation.getActionMap() != null) {
                    stateAction = downloadInformation.getActionMap().get(state);
                    if (stateAction != null) {
                        // Intent actions get the download manager status and reason added as two
                        // extras. The receiver can then tell why this state was reached.
                        if (stateAction instanceof AndroidIntentAction) {
                            Map<String, Object> extras = new HashMap<>(2);
                            extras.put("EXTRA_DOWNLOAD_MANAGER_STATE", downloadData.getDownloadManagerStatus());
                            extras.put("EXTRA_DOWNLOAD_MANAGER_REASON", downloadData.getDownloadManagerReason());
                            stateAction = ((AndroidIntentAction) stateAction).copyWithMoreExtras(extras);
                        }
                    }
                }
            } else if (downloadInformation instanceof SimpleDownloadInformation) {
                // Simple download information carries its own state and progress, with no provider
                // lookup.
                state = downloadInformation.getState();
                progressPercent = downloadInformation.getProgress().intValue();
                if (downloadInformation.getAction() != null) {
                    stateAction = downloadInformation.getAction();
                } else if (downloadInformation.getActionMap() != null) {
                    stateAction = downloadInformation.getActionMap().get(state);
                }
            }

            // A progress value of -1 means progress is not shown, and the "downloaded" state hides
            // it as well. Other values are clamped to the range 0 to 100. For example, 150 becomes
            // 100 and -5 becomes 0.
            if (progressPercent != -1 &&
                    !"downloaded".equals(state)) {
                // Show the download progress
                container.applyState(factory.getActionProgressState()
                        .setMax(100)
                        .setProgress(Math.max(0, Math.min(progressPercent, 100))));
                // Once the download progress is showing, the overlay text state is left off.
                hasOverlayTextStyling = false;
            }

            // Only the four known states produce an action state. Any other string is logged and
            // gets no action badge. A click listener is attached only when there is an action and
            // the state is clickable.
            if (state != null) {
                State actionState = null;
                switch (state) {
                    case "cancel":
                        actionState = factory.getCancelState();
                        break;
                    case "alert":
                        actionState = factory.getAlertState();
                        break;
                    case "retry":
                        actionState = factory.getRetryState();
                        break;
                    case "downloaded":
                        actionState = factory.getDownloadedState();
                        break;
                    default:
                        if (FireLog.isLoggable(logTag, Log.ERROR)) {
                            FireLog.e(logTag, "Found unrecognized download state: " + state);
                        }
                        break;
                }
                if (stateAction != null && actionState instanceof ClickableState) {
                    ((ClickableState) actionState).setOnClickListener(
                            ActionExecutor.createClickListener(executor, stateAction, template, item));
                }
                if (actionState != null) {
                    container.applyState(actionState);
                }

                // The ready-to-use badge is only considered when a download state string is
                // present.
                if (item.isReadyToUse()) {
                    container.applyState(factory.getReadyToUseState());
                }
            }
        }

        // The overlay text state is applied last. It only applies when the text is non-empty and
        // neither content progress nor download progress has claimed the overlay.
        if (hasOverlayTextStyling) {
            container.getStatePresenterFactory().addPresenterCreator(R.id.overlay_text_state,
                    OverlayTextPresenter.class);
            container.getStateFactory().setStateCreator(R.id.overlay_text_state,
                    OverlayTextState.class);
            container.applyState(((OverlayTextState) factory.getState(R.id.overlay_text_state))
                    .setOverlayText(overlayText));
        }

        // The on-deck badge is applied independently of every download and progress state.
        if (item.isOnDeck()) {
            container.applyState(factory.getReadyNowState());
        }
    }

    /**
     * Sets the primary action of the template as the click action of the given view.
     *
     * @param view       The view to attach the OnClickListener to.
     * @param template   The {@link Template} that is attached to the click listener.
     * @param executor   The ActionExecutor to be used when the action is clicked.
     */
    public static void setupTemplateAction(final View view, final Template template,
            final ActionExecutor executor) {
        // This binds the template's own primary action. The template itself is passed as the item.
        setupTemplateAction(view, template, executor, template.getPrimaryAction());
    }

    /**
     * Sets the given action as the click action of the given view, or makes the view not
     * clickable if there is no action.
     *
     * @param view       The view to attach the OnClickListener to.
     * @param template   The {@link Template} that is attached to the click listener.
     * @param executor   The ActionExecutor to be used when the action is clicked.
     * @param action     The action be primary action of the view.
     */
    public static void setupTemplateAction(final View view, final Template template,
            final ActionExecutor executor, final Action action) {
        if (action == null) {
            view.setFocusable(false);
            // Clearing the listener alone would leave the view clickable, because setting any
            // click listener, null included, makes it clickable. The setClickable(false) call
            // after it turns that off again.
            view.setOnClickListener(null);
            view.setClickable(false);
        } else {
            view.setFocusable(true);
            view.setClickable(true);
            // The template is passed as both template and item for the click and the secondary
            // actions.
            ActionExecutor.bindClickListener(view, executor, action, template, template);
            setupSecondaryActions(view, template, template, executor);
        }
    }

    /**
     * Prepares a {@link DescriptiveImageItem} for display.
     * <p>
     * If any of the text view parameters are null then they will be ignored. If imageItem is null the
     * TextViews and the image container will be hidden.
     *
     * @param imageItem           The Item to be set
     * @param imageLoader         The imageLoader to be used to fetch the imageDrawable
     * @param path                The path to the image
     * @param requestedWidth      The requested image width
     * @param requestedHeight     The requested image height
     * @param maxWidth            The max image width
     * @param maxHeight           The max image height
     * @param fallbackIcon        The fallback icon for the image
     * @param primaryColorProvider       The color Provider of the primary Text
     * @param secondaryColorProvider     The color Provider of the secondary and tertiary Text
     * @param subtitle The optional subtitle on the page
     * @param itemIndex The index of the item
     * @param numItems The total number of items on the page
     * @param importantForAccessibility Whether the text views are focusable and important for
     *                                  accessibility
     * @param downloadDataProvider       object capable of supplying {@link DownloadData}
     * @param activityBadgeCountProvider object capable of supplying a {@link ActivityBadgeCount}
     * @param preferredMarketplace              The user marketplace preference
     * @param logTag              The logging tag to be used during logging
     * @param reportableSnapshot  The snapshot to append slot metrics to
     * @return True if the image is set, false if the image cannot be set
     */
    public static boolean setupDescriptiveImageItem(final SmallCoverStateContainer imageStateView,
                                                    final TextView primaryTextView,
                                                    final TextView secondaryTextView,
                                                    final TextView tertiaryTextView,
                                                    final Template template,
                                                    final DescriptiveImageItem imageItem,
                                                    final ActionExecutor actionExecutor,
                                                    final ImageLoader imageLoader,
                                                    final String path, final int requestedWidth,
                                                    final int requestedHeight, final int maxWidth,
                                                    final int maxHeight,
                                                    final String fallbackIcon,
                                                    final TextColorProvider primaryColorProvider,
                                                    final TextColorProvider secondaryColorProvider,
                                                    String subtitle, int itemIndex, int numItems,
                                                    final boolean importantForAccessibility,
                                                    final DownloadDataProvider downloadDataProvider,
                                                    final ActivityBadgeCountProvider activityBadgeCountProvider,
                                                    final String preferredMarketplace,
                                                    final String logTag,
                                                    ReportableSnapshot reportableSnapshot) {
        // The text is bound before the thumbnail. The return value reflects only whether the image
        // was set.
        setupText(imageStateView, primaryTextView, secondaryTextView, tertiaryTextView, template,
                imageItem, actionExecutor, primaryColorProvider, secondaryColorProvider,
                importantForAccessibility);
        return setupThumbnailImage(imageStateView, template, imageItem, actionExecutor, imageLoader,
                path, requestedWidth, requestedHeight, maxWidth, maxHeight, fallbackIcon, subtitle,
                itemIndex, numItems, downloadDataProvider,
                activityBadgeCountProvider, preferredMarketplace, logTag, reportableSnapshot);
    }

    /**
     * Prepares a {@link IconItem} for display. If there is no image path, the icon text view shows
     * the fallback character of the icon item instead.
     *
     * @param iconImageView           Image view that holds the icon image.
     * @param iconTextView            Text view that holds the fallback char.
     * @param iconItem                The Item to be processed.
     * @param imageLoader             The imageLoader to be used to fetch the imageDrawable.
     * @param path                    The path to the image.
     * @param requestedWidth          The requested image width.
     * @param requestedHeight         The requested image height.
     * @param maxWidth                The max image width.
     * @param maxHeight               The max image height.
     * @param fallbackIcon            The fallback icon for the image.
     * @param primaryColorProvider    The color Provider of the primary Text.
     * @param secondaryColorProvider  The color Provider of the secondary and tertiary Text.
     * @param subtitle                The optional subtitle on the page
     * @param itemIndex                The index of the item
     * @param numItems                The total number of items on the page
     * @param requestedImportantForAccessibility Whether the text views are focusable and important
     *                                           for accessibility
     * @param logTag                  The logging tag to be used during logging
     * @param reportableSnapshot      The snapshot to append slot metrics to
     */
    public static boolean setupIconItem(final ImageView iconImageView,
                                        final TextView iconTextView,
                                        final TextView primaryTextView,
                                        final TextView secondaryTextView,
                                        final TextView tertiaryTextView,
                                        final Template template,
                                        final IconItem iconItem,
                                        final ActionExecutor actionExecutor,
                                        final ImageLoader imageLoader,
                                        final String path, final int requestedWidth,
                                        final int requestedHeight, final int maxWidth,
                                        final int maxHeight,
                                        final String fallbackIcon,
                                        final TextColorProvider primaryColorProvider,
                                        final TextColorProvider secondaryColorProvider,
                                        final String subtitle, int itemIndex, int numItems,
                                        boolean requestedImportantForAccessibility,
                                        final String logTag,
                                        ReportableSnapshot reportableSnapshot) {
        setupText(iconImageView, primaryTextView, secondaryTextView, tertiaryTextView, template,
                iconItem, actionExecutor, primaryColorProvider, secondaryColorProvider,
                requestedImportantForAccessibility);

        // This overrides the accessibility setting that setupText just applied. Icon items are
        // described through the image, and the text views stay out of the accessibility tree.
        setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO, primaryTextView);
        setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO, secondaryTextView);
        setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO, tertiaryTextView);

        // With no path, the old drawable is cleared and the fallback character is shown in the
        // text view. With a path, that character is cleared. Both iconImageView and iconTextView
        // must be non-null here.
        if (path == null) {
            iconImageView.setImageDrawable(null);
            iconTextView.setText(Character.toString(iconItem.getFallbackChar()));
        } else {
            // The fallback character is cleared, because the image will load from the path.
            iconTextView.setText("");
        }

        // A null path still reaches the loader, so fallbackIcon is requested as well.
        return setUpThumbnailImage(iconImageView, null, template, iconItem, actionExecutor,
                imageLoader, path, requestedWidth, requestedHeight, maxWidth, maxHeight,
                fallbackIcon, subtitle, itemIndex, numItems, logTag, reportableSnapshot);
    }

    private static <I extends Item & DescriptiveItem> void setupText(final View mainView,
                                                  final TextView primaryTextView,
                                                  final TextView secondaryTextView,
                                                  final TextView tertiaryTextView,
                                                  final Template template,
                                                  final I baseItem,
                                                  final ActionExecutor actionExecutor,
                                                  final TextColorProvider primaryColorProvider,
                                                  final TextColorProvider secondaryColorProvider,
                                                  final boolean importantForAccessibility) {
        // Text views are reused across items. The delegation tag and long-click listener from the
        // previous binding are removed first, so that a text view that is now hidden or empty does
        // not still forward long clicks to an old main view.
        if (primaryTextView != null) {
            primaryTextView.setTag(KEY_MAIN_VIEW, null);
            primaryTextView.setOnLongClickListener(null);
        }
        if (secondaryTextView != null) {
            secondaryTextView.setTag(KEY_MAIN_VIEW, null);
            secondaryTextView.setOnLongClickListener(null);
        }
        if (tertiaryTextView != null) {
            tertiaryTextView.setTag(KEY_MAIN_VIEW, null);
            tertiaryTextView.setOnLongClickListener(null);
        }

        // With no item or no main view, all three text views are hidden and nothing is bound to
        // them. Delegation needs a main view to forward to.
        if (baseItem == null || mainView == null) {
            setText(primaryTextView, null, primaryColorProvider, null, importantForAccessibility);
            setText(secondaryTextView, null, secondaryColorProvider, null, importantForAccessibility);
            setText(tertiaryTextView, null, secondaryColorProvider, null, importantForAccessibility);
        } else {
            // The type bound guarantees that this cast succeeds.
            DescriptiveItem textItem = (DescriptiveItem) baseItem;

            // Long clicks on the text views are delegated to the main view.
            if (setText(primaryTextView, textItem.getPrimaryText(), primaryColorProvider, null,
                    importantForAccessibility)) {
                setClickTarget(primaryTextView, template, baseItem, actionExecutor);
                primaryTextView.setTag(KEY_MAIN_VIEW, new SoftReference<>(mainView));
                primaryTextView.setOnLongClickListener(TEXT_DELEGATE_LONG_CLICK_LISTENER);
            }
            if (setText(secondaryTextView, textItem.getSecondaryText(), secondaryColorProvider,
                    null, importantForAccessibility)) {
                setClickTarget(secondaryTextView, template, baseItem, actionExecutor);
                secondaryTextView.setTag(KEY_MAIN_VIEW, new SoftReference<>(mainView));
                secondaryTextView.setOnLongClickListener(TEXT_DELEGATE_LONG_CLICK_LISTENER);
            }
            if (setText(tertiaryTextView, textItem.getTertiaryText(), secondaryColorProvider, null,
                    importantForAccessibility)) {
                setClickTarget(tertiaryTextView, template, baseItem, actionExecutor);
                tertiaryTextView.setTag(KEY_MAIN_VIEW, new SoftReference<>(mainView));
                tertiaryTextView.setOnLongClickListener(TEXT_DELEGATE_LONG_CLICK_LISTENER);
            }
        }
    }
    
    /**
     * Prepares a {@link DescriptiveImageItem} for display in a {@link CoverHolderFrame}.
     * <p>
     * If any of the text view parameters are null then they will be ignored. If <var>imageItem</var>
     * is null then the TextViews and the image container will be hidden.
     *
     * @param imageStateView        The imageStateView to be set
     * @param primaryTextView       The Primary TextView
     * @param secondaryTextView     The Secondary TextView
     * @param tertiaryTextView      The Tertiary TextView
     * @param template              The Template contains the imageItems
     * @param imageItem             The Item to be set
     * @param actionExecutor        The ActionExecutor to handle clicks for this item's primary
     *                              action.
     * @param imageLoader           The ImageLoader used to fetch the image drawable
     * @param imagePath             The path to the image
     * @param requestedWidth        The requested image width
     * @param requestedHeight       The requested image height
     * @param maxWidth              The max image width
     * @param maxHeight             The max image height
     * @param fallbackIcon          The fallback icon for the image
     * @param primaryColorProvider         The color Provider of the primary Text
     * @param secondaryColorProvider       The color Provider of the secondary and tertiary Text
     * @param subtitle              The subtitle of the item
     * @param itemIndex             The index of the item
     * @param numItems              The number of items
     * @param importantForAccessibility Whether the text views are focusable and important for
     *                              accessibility
     * @param downloadDataProvider       object capable of supplying {@link DownloadData}
     * @param activityBadgeCountProvider object capable of supplying a {@link ActivityBadgeCount}
     * @param preferredMarketplace       The user marketplace preference
     * @param logTag                     The logging tag used during log messages
     * @param reportableSnapshot         The snapshot to append slot metrics to
     * @return True if the image is set, false if the image cannot be set
     */
    public static boolean setupDescriptiveImageItem(final CoverHolderFrame imageStateView,
                                                    final TextView primaryTextView,
                                                    final TextView secondaryTextView,
                                                    final TextView tertiaryTextView,
                                                    final Template template,
                                                    final DescriptiveImageItem imageItem,
                                                    final ActionExecutor actionExecutor,
                                                    final ImageLoader imageLoader,
                                                    final String imagePath,
                                                    final int requestedWidth,
                                                    final int requestedHeight, final int maxWidth,
                                                    final int maxHeight, final String fallbackIcon,
                                                    final TextColorProvider primaryColorProvider,
                                                    final TextColorProvider secondaryColorProvider,
                                                    final String subtitle, int itemIndex,
                                                    int numItems,
                                                    final boolean importantForAccessibility,
                                                    final DownloadDataProvider downloadDataProvider,
                                                    final ActivityBadgeCountProvider activityBadgeCountProvider,
                                                    final String preferredMarketplace,
                                                    final String logTag,
                                                    ReportableSnapshot reportableSnapshot) {
        // A null frame becomes a null main view. setupText then hides the text views instead of
        // delegating to them.
        setupText(imageStateView == null ? null : imageStateView.getSmallCoverStateContainer(),
                primaryTextView, secondaryTextView, tertiaryTextView, template, imageItem,
                actionExecutor, primaryColorProvider, secondaryColorProvider,
                importantForAccessibility);
        return setupThumbnailImage(imageStateView, template, imageItem, actionExecutor, imageLoader,
                imagePath, requestedWidth, requestedHeight, maxWidth, maxHeight, fallbackIcon,
                subtitle, itemIndex, numItems, downloadDataProvider,
                activityBadgeCountProvider, preferredMarketplace, logTag, reportableSnapshot);
    }

    /**
     * Prepares a {@link RatedDescriptiveImageItem} for display.
     *
     * @param imageStateView       The imageStateView to be set
     * @param clickableView        The view to wrap around the whole of the rated descriptive item
     * @param primaryTextView      The Primary TextView
     * @param secondaryTextView    The Secondary TextView
     * @param tertiaryTextView     The Tertiary TextView
     * @param accessibilityTextView The TextView showing the rating description
     * @param wrappingView         The view that gets the rating content description
     * @param template             The template
     * @param ratedItem            The item to be set
     * @param ratingBar            The rating bar to set the rating of
     * @param actionExecutor       The actionExecutor to be bound to the clickable view
     * @param imageLoader          The imageLoader to be used to fetch the imageDrawable
     * @param imagePath            The path to the image
     * @param requestedWidth       The requested image width
     * @param requestedHeight      The requested image height
     * @param maxWidth             The max image width
     * @param maxHeight            The max image height
     * @param fallbackIcon         The fallback icon for the image
     * @param primaryColorProvider        The color Provider of the primary Text
     * @param secondaryColorProvider      The color Provider of the secondary and tertiary Text
     * @param subtitle             The subtitle below the cover image
     * @param itemIndex            The index of the item
     * @param numItems             The total number of items on the page
     * @param importantForAccessibility Whether the text views are focusable and important for
     *                                  accessibility
     * @param downloadDataProvider      Object capable of supplying {@link DownloadData}
     * @param activityBadgeCountProvider Object capable of supplying a {@link ActivityBadgeCount}
     * @param preferredMarketplace       The user marketplace preference
     * @param logTag                     The logging tag used during log messages
     * @param reportableSnapshot     The snapshot to append slot metrics to
     * @return True if the image is set, false if the image cannot be set
     */
    public static boolean setupRatedDescriptiveImageItem(final CoverHolderFrame imageStateView,
            final View clickableView, final TextView primaryTextView,
            final TextView secondaryTextView, final TextView tertiaryTextView,
            final TextView accessibilityTextView,
            final View wrappingView, final Template template, final RatedDescriptiveImageItem ratedItem,
            final RatingBar ratingBar, final ActionExecutor actionExecutor, final ImageLoader imageLoader,
            final String imagePath, final int requestedWidth,
            final int requestedHeight, final int maxWidth, final int maxHeight, final String fallbackIcon,
            final TextColorProvider primaryColorProvider, final TextColorProvider secondaryColorProvider,
            final String subtitle,
            int itemIndex, int numItems, boolean importantForAccessibility,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider activityBadgeCountProvider,
            final String preferredMarketplace, final String logTag, final ReportableSnapshot reportableSnapshot) {
        final RatingItem ratingItem = ratedItem.getRatingItem();
        // The main image item supplies the text, the thumbnail and the badges. The rated wrapper
        // only adds the rating and its click action.
        final DescriptiveImageItem imageItem = ratedItem.getMainItem();

        // The rating description must have at least one line. Its first line is used both as the
        // visible text and in the rating's accessibility description.
        setText(accessibilityTextView, ratingItem.description().lines().get(0), primaryColorProvider,
                null, importantForAccessibility);
        // The rating bar's description is set on wrappingView, which must be non-null whenever
        // ratingBar is.
        setupRatingBar(ratingBar, ratingItem.maxValue(), ratingItem.step(), ratingItem.value(),
                ratingItem.description().lines().get(0), wrappingView);

        // When the rated item has no primary action of its own, the main image item's action is
        // used for the clickable view.
        boolean primaryActionsDefinedInRating = ratedItem.getPrimaryAction() != null;
        Action action = primaryActionsDefinedInRating
                ? ratedItem.getPrimaryAction() : imageItem.getPrimaryAction();
        // The rating item is read before this point, so ratedItem must not be null. clickableView
        // must not be null either.
        if (action == null) {
            clickableView.setFocusable(false);
            clickableView.setOnClickListener(null);
        } else {
            clickableView.setFocusable(true);
            ActionExecutor.bindClickListener(clickableView, actionExecutor, action, template, template);
            setupSecondaryActions(clickableView, template,
                    primaryActionsDefinedInRating ? ratedItem : imageItem, actionExecutor);
        }

        return setupDescriptiveImageItem(imageStateView, primaryTextView, secondaryTextView, tertiaryTextView,
                template, imageItem, actionExecutor, imageLoader, imagePath, requestedWidth, requestedHeight,
                maxWidth, maxHeight, fallbackIcon, primaryColorProvider, secondaryColorProvider, subtitle, itemIndex,
                numItems, importantForAccessibility, downloadDataProvider,
                activityBadgeCountProvider, preferredMarketplace, logTag, reportableSnapshot);
    }

    /**
     * Binds the primary action of the item as the click action of the touchTarget.
     *
     * @param touchTarget A touchableObject.
     * @param template    The {@link Template} the action is being run on
     * @param actionable  The {@link Item} whose primary action the click will run.
     * @param executor    executor of the action.
     */
    public static void setClickTarget(@Nullable final View touchTarget, final Template template,
                                      final Item actionable, final ActionExecutor executor) {
        if (touchTarget == null) {
            return;
        }

        // Focusability follows whether a click listener ended up attached, so an action that binds
        // nothing leaves the view unfocusable.
        ActionExecutor.bindClickListener(touchTarget, executor, actionable.getPrimaryAction(),
                template, actionable);
        touchTarget.setFocusable(touchTarget.hasOnClickListeners());
    }

    public static void setupHeader(final Template template, final TextItem header,
            final ActionExecutor executor, final TextColorProvider colorProvider,
            final boolean importantForAccessibility, final int headerSize, TextView headerText) {
        setupHeader(template, header, executor, colorProvider, importantForAccessibility, headerSize, headerText, null);
    }

    /**
     * Prepares a {@link TextItem} for display.
     *
     * @param header The TextItem to display
     * @param headerText    The {@link TextView} to set the first header line on.
     * @param headerText2   The {@link TextView} to set the second header line on.
     * @param template   The {@link Template} that is attached to the click listener.
     * @param executor   The ActionExecutor to be used when the action is clicked.
     * @param colorProvider      The text color provider for the header text.
     * @param importantForAccessibility Whether the text is focusable and important for accessibility.
     * @param headerIndex The index of the line that is shown as a title.
     */
    public static void setupHeader(final Template template, final TextItem header,
                                    final ActionExecutor executor,
                                    final TextColorProvider colorProvider,
                                    final boolean importantForAccessibility, final int headerIndex,
                                    TextView headerText, TextView headerText2) {
        final List<String> headerLines = header == null ? null : header.lines();
        final SortedSet<StyleSpan<?>> headerStyleSet = header == null ? null
                : header.getStyleSpans();
        setUpHeaderView(template, header, executor, colorProvider, importantForAccessibility,
                headerLines, headerStyleSet, 0, headerIndex, headerText);
        setUpHeaderView(template, header, executor, colorProvider, importantForAccessibility,
                headerLines, headerStyleSet, 1, headerIndex, headerText2);
    }

    /**
     * The naming here is easy to misread. headerIndex is the position of the line this view shows
     * (0 or 1), and headerSize holds the caller's title line index. The line whose position
     * matches is set with setTitle, and the other line with plain setText.
     */
    private static void setUpHeaderView(final Template template,
            final TextItem header, final ActionExecutor executor,
            final TextColorProvider colorProvider, final boolean importantForAccessibility,
            final List<String> headerLines, final SortedSet<StyleSpan<?>> headerStyleSet,
            final int headerIndex, final int headerSize, @Nullable TextView headerView) {
        if (headerView == null) {
            return;
        }
        // A missing line, from a null header or fewer lines than the position, is passed on as
        // null. The view is then hidden, or for the title line shrunk to the small spacing.
        String headerLine = headerLines != null && headerIndex < headerLines.size()
                ? headerLines.get(headerIndex) : null;
        if (headerIndex == headerSize) {
            // The style spans are cut down to this line's range, so styling meant for one line
            // does not spread to the other view.
            setTitle(headerView, headerLine, colorProvider, StyleSpan.subSet(headerStyleSet,
                    headerIndex, headerIndex + 1), importantForAccessibility);
        } else {
            setText(headerView, headerLine, colorProvider, StyleSpan.subSet(headerStyleSet,
                    headerIndex, headerIndex + 1), importantForAccessibility);
        }
        setActionClickListener(headerView, header, executor, template);
    }

    /**
     * Prepares a {@link TextItem} for display.
     *
     * @param footer The {@link TextActionItem} to display.
     * @param footerText    The TextView to set the footer text on.
     * @param template   The {@link Template} that is attached to the item.
     * @param executor   The ActionExecutor to be used when the action is clicked.
     */
    public static void setupFooter(final TextView footerText,
                                   final Template template, final TextItem footer, final
                                   ActionExecutor executor) {
        if (footerText == null) {
            return;
        }
        // A null color provider keeps the view's current text color. A null footer hides the view,
        // and the listener call below clears the click action.
        setTextActionItem(footerText, footer, null);
        setActionClickListener(footerText, footer, executor, template);
    }

    /**
     * Prepares an {@link Actionable} for display. Allows pairing an Item with a different
     * Template Item
     *
     * @param touchTarget The View to be bound to
     * @param clickAction The actionable to run on click
     * @param clickItem The item used by the template for secondary actions and clicks
     * @param template The template that identifies the parent template of touchTarget
     * @param executor The executor to run the clickAction runner
     */
    public static void setActionClickListener(@Nullable final View touchTarget, @Nullable final
                                              Item clickAction, final Template template,
                                              final Item clickItem, final ActionExecutor executor) {
        // This binds the primary action of clickAction, but passes clickItem as the item the click
        // is run against.
        if (clickAction == null) {
            touchTarget.setOnClickListener(null);
        } else {
            ActionExecutor.bindClickListener(touchTarget, executor,
                    clickAction.getPrimaryAction(), template, clickItem);
        }
        touchTarget.setFocusable(touchTarget.hasOnClickListeners());
    }

    /**
     * Prepares an {@link Actionable} for display.
     *
     * @param touchTarget The View to be bound to
     * @param clickAction The actionable to run on click
     * @param executor The executor to run the clickAction runner
     * @param template the template that identifies the parent of the clickAction
     */
    public static void setActionClickListener(@Nullable final View touchTarget, @Nullable final
    Item clickAction, final ActionExecutor executor, final Template template) {
        // This uses the item's own primary action. A null item passes a null action, and the click
        // listener is cleared.
        setActionClickListener(touchTarget, clickAction, executor, template,
                clickAction == null ? null : clickAction.getPrimaryAction());
    }

    /**
     * Prepares an {@link Action} for display.
     *
     * @param touchTarget The View to be bound to
     * @param clickAction The item the action belongs to
     * @param executor The executor to run the clickAction runner
     * @param template the template that identifies the parent of the clickAction
     * @param action The action that this view should run on click
     */
    public static void setActionClickListener(@Nullable final View touchTarget, @Nullable final
            Item clickAction, final ActionExecutor executor, final Template template, Action action) {
        if (clickAction == null) {
            touchTarget.setOnClickListener(null);
        } else {
            ActionExecutor.bindClickListener(touchTarget, executor, action, template, clickAction);
        }
        // A null item clears the listener. Focusability is then taken from whether any listener is
        // still attached.
        touchTarget.setFocusable(touchTarget.hasOnClickListeners());
    }

    /**
     * Prepares a {@link ImageItem} for display in the given {@link TextView}.

     * @param textContainer The TextView to load the image
     * @param template   The {@link Template} for the textContainer
     * @param icon       The {@link ImageItem} to set
     * @param executor   The ActionExecutor to be used for the primaryAction.
     * @param imagePath The path of the image to load
     * @param imageSizeType The size type of the image, over rides any size param
     * @param primaryColorProvider The color provider for the color of the text
     * @param fallbackCharDescription The description of the fallback char
     * @param logTag Logging tag to be used during logging
     * @return True if the icon is set
     */
    public static boolean setupIcon(final TextView textContainer, final Template template,
                                    final ImageItem icon, final ActionExecutor executor,
                                    final ImageLoader imageLoader, final String imagePath,
                                    final ItemSizes.SizeType imageSizeType,
                                    @Nullable final TextColorProvider primaryColorProvider,
                                    @NonNull final String fallbackCharDescription,
                                    @NonNull final String logTag) {
        // A null icon hides the text view and clears its content description. Nothing is bound.
        if (icon == null) {
            textContainer.setVisibility(View.GONE);
            textContainer.setContentDescription(null);
            return false;
        }

        // Descriptive icons show their primary text next to the image, with half-gutter padding.
        // The content description falls back to that text when the icon has none. Other icons show
        // only the image, with no padding and no text.
        if (icon instanceof DescriptiveImageItem) {
            textContainer.setVisibility(View.VISIBLE);
            // The tag image is requested before the text is set, and setText may still hide the
            // view if the primary text is empty.
            loadTagImage(textContainer, template, imageLoader, imagePath, imageSizeType, logTag);
            String text = ((DescriptiveImageItem) icon).getPrimaryText();
            setText(textContainer, text, primaryColorProvider, null, false);

            if (icon.getContentDescription() != null) {
                textContainer.setContentDescription(icon.getContentDescription());
            } else {
                textContainer.setContentDescription(text);
            }

            // The padding separates the compound drawable from the primary text.
            textContainer.setCompoundDrawablePadding(textContainer.getResources().getDimensionPixelSize(R.dimen.half_gutter));
        } else {
            textContainer.setVisibility(View.VISIBLE);
            loadTagImage(textContainer, template, imageLoader, imagePath, imageSizeType, logTag);
            textContainer.setText(null);
            textContainer.setContentDescription(icon.getContentDescription());
            // With no text, any padding would only offset the image.
            textContainer.setCompoundDrawablePadding(0);
        }

        // Focusability follows whether a click listener ended up attached.
        ActionExecutor.bindClickListener(textContainer, executor, icon.getPrimaryAction(), template,
                icon);
        textContainer.setFocusable(textContainer.hasOnClickListeners());
        return true;
    }

    /**
     * Sets up the rating bar.
     *
     * @param ratingBar          The ratingBar to set up
     * @param requestedMaxValue  The maximum value for the number of stars
     * @param requestedStepSize  The size of a step, 0.5 for half stars, 1.0 for full
     * @param value              The rating value, will be rounded to nearest half
     * @param ratingDescription  The accessibility description
     * @param bindFocusableView  A view to set the content description to
     */
    public static void setupRatingBar(final RatingBar ratingBar, final int requestedMaxValue,
                                      final float requestedStepSize, final float value,
                                      String ratingDescription, final View bindFocusableView) {
        if (ratingBar == null) {
            return;
        }

        int maxValue = requestedMaxValue;
        float stepSize = requestedStepSize;

        // The max value and step size are passed through unchanged.
        ratingBar.setNumStars(maxValue);
        ratingBar.setStepSize(stepSize);
        // The rating is rounded to the nearest half star. For example, 3.74 gives round(7.48) = 7,
        // which is 3.5, and 3.75 gives round(7.5) = 8, which is 4.0. The content description uses
        // the unrounded value.
        ratingBar.setRating(Math.round(value * 2f) / 2f);
        bindFocusableView.setContentDescription(ratingBar.getContext()
                .getString(R.string.acc_rating_bar, value, maxValue, ratingDescription));
    }

    /**
     * Loads the image of an item into a {@link TextView}'s drawable
     *
     * @param tagContainer  The {@link TextView} containing the drawable
     * @param template   The template associated with the tagContainer
     * @param imageLoader The imageLoader to be used to fetch the imageDrawable
     * @param imagePath The path of the image to load
     * @param imageSizeType The size type of the image, overrides any size param
     * @param logTag Logging tag to be used during logging
     */
    private static void loadTagImage(final TextView tagContainer, final Template template,
            final ImageLoader imageLoader, final String imagePath, final ItemSizes.SizeType imageSizeType, final String logTag) {
        if (imageLoader == null) {
            if (FireLog.isLoggable(logTag, Log.WARN)) {
                FireLog.w(logTag, "ImageLoader null while loading tag");
            }
            return;
        }
        // The image size comes from the template's ItemSizes for the given size type. No fallback
        // icon is passed, so a null path loads nothing and is only logged.
        if (imagePath != null) {
            int width = ItemSizes.forTemplate(template.getTemplateId())
                    .targetWidthForSize(tagContainer.getContext(), imageSizeType);
            int height = ItemSizes.forTemplate(template.getTemplateId())
                    .targetHeightForSize(tagContainer.getContext(), imageSizeType);
            int maxWidth = ItemSizes.forTemplate(template.getTemplateId())
                    .maxWidthForSize(tagContainer.getContext(), imageSizeType);
            int maxHeight = ItemSizes.forTemplate(template.getTemplateId())
                    .maxHeightForSize(tagContainer.getContext(), imageSizeType);
            TagDrawableAcceptor acceptor =
                    TagDrawableAcceptor.getAcceptor(tagContainer, width, height);
            imageLoader.loadThumbnail(imagePath, acceptor, width, height, maxWidth, maxHeight,
                    null);
        } else {
            if (FireLog.isLoggable(logTag, Log.DEBUG)) {
                FireLog.d(logTag, "Image path is null while loading drawable");
            }
        }
    }

    /**
     * Sets the drawable resource on an ImageButton, without a content description.
     *
     * @param imageButton        The destination {@link ImageButton}
     * @param drawableId         The ID of the drawable to set
     */
    public static void setupDrawable(final ImageButton imageButton, final int drawableId) {
        // A null content description clears any earlier description.
        setupDrawable(imageButton, drawableId, null);
    }

    /**
     * Sets the drawable resource on an ImageButton.
     *
     * @param imageButton        The destination {@link ImageButton}
     * @param drawableId         The ID of the drawable to set
     * @param contentDescription The content description of the item
     */
    public static void setupDrawable(final ImageButton imageButton, final int drawableId,
                                     final String contentDescription) {
        if (imageButton == null) {
            return;
        }

        // The drawable is set before the view is made visible, so a recycled button never flashes
        // its old image.
        imageButton.setImageDrawable(imageButton.getContext().getResources().getDrawable(drawableId));
        setViewVisibility(true, imageButton);
        imageButton.setContentDescription(contentDescription);
    }

    /**
     * Sets the drawable resource on an {@link ImageView}.
     *
     * @param imageView          The destination {@link ImageView}
     * @param drawableId         The ID of the drawable to set
     * @param contentDescription The content description of the item
     */
    public static void setupDrawable(final ImageView imageView, final int drawableId,
            final String contentDescription) {
        if (imageView == null) {
            return;
        }

        imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(drawableId));
        setViewVisibility(true, imageView);
        imageView.setContentDescription(contentDescription);
    }

    /**
     * Sets the max and progress values, and makes the progress bar visible.
     *
     * @param progressBar The destination ProgressBar
     * @param progress    The Progress item to display.
     */
    public static void setProgress(final ProgressBar progressBar, final Progress progress) {
        // A null progress or bar hides the bar. setViewVisibility ignores a null bar.
        if (progress == null || progressBar == null) {
            setViewVisibility(false, progressBar);
        } else {
            setViewVisibility(true, progressBar);
            progressBar.setMax(progress.getMaxProgress());
            progressBar.setProgress(progress.getProgress());
        }
    }

    /** Finds the ancestor of an element with classtype ParentClass
     *
     * @param start       The view to find the ancestor of
     * @param parentClass The class of the viewGroup to find
     * @param <ParentType>   The Viewgroup being cast to
     * @return      The ancestor if it exists, null otherwise
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public static <ParentType extends ViewGroup, ParentClass extends Class<ParentType>>
            ParentType findAncestorViewGroup(
            final View start, final ParentClass parentClass) {
        // The walk moves up through View parents and stops at the first non-View parent, such as
        // the view root. If no ancestor of the requested class is found, null is returned.
        ViewParent ancestor = start.getParent();
        while (ancestor != null) {
            if (parentClass.isInstance(ancestor)) {
                break;
            }
            if (ancestor instanceof View) {
                ancestor = ((View) ancestor).getParent();
            } else {
                break;
            }
        }
        if (ancestor != null && parentClass.isInstance(ancestor)) {
            return (ParentType) ancestor;
        } else {
            return null;
        }
    }

    /**
     * Finds the parentmost parent of an element and uses that {@link View}
     * as a stating point to find the descendant view with requested ID
     *
     * @param fromTopParentView Any view to find the most parent {@link View}
     * @param withId id of the requested view
     * @return The {@link View} with requested ID, null if not found
     */
    @Nullable
    public static View topLevelFindViewById(final View fromTopParentView, final int withId) {
        // This climbs to the topmost View ancestor and searches from there. The start view must
        // have a parent.
        ViewParent topParent = fromTopParentView.getParent();
        while (topParent.getParent() instanceof View) {
            topParent = topParent.getParent();
        }
        View topParentView = (View) topParent;
        return topParentView.findViewById(withId);
    }

    /**
     * Calculates the distance between the given {@link View}s. Distance is calculated as the
     * difference between the center of each {@link View}.
     *
     * @param relativeTo The start {@link View}.
     * @param relativeFrom The {@link View} to calculate relative to <var>relativeTo</var>.
     * @return The {@link Point} that represents the distance between the two {@link View}s. If you
     *         think of this {@link Point} as the x and y components of a vector then the magnitude
     *         is equal to sqrt(x^2 + y^2) and the angle is equal to tan^-1(x/y). If the
     *         {@link View}s have parents where empty space is used as padding or margins then this
     *         may be incorrect, but it should be considered invalid unless the parents have no
     *         children outside that start and end {@link View}s.
     */
    public static Point calculateViewDistance(final View relativeTo, final View relativeFrom) {
        // The result is the vector from the center of relativeTo to the center of relativeFrom. It
        // reuses p1. For example, centers (100, 50) and (160, 130) give (60, 80).
        Point p1 = calculateGlobalPosition(relativeTo);
        Point p2 = calculateGlobalPosition(relativeFrom);
        p1.x = p2.x - p1.x;
        p1.y = p2.y - p1.y;

        return p1;
    }

    /**
     * Calculates the global position of a {@link View}. To calculate the distance between
     * {@link View}s you should use the {@link #calculateViewDistance(View, View)} method.
     *
     * @param view The {@link View} to get the global position.
     * @return The {@link Point} that represents the global position of the given {@link View}.
     */
    private static Point calculateGlobalPosition(final View view) {
        // The values of getTop, getRight, etc are relative to the parent, so we need to add up all
        // the parents' values to get the global position.
        int x = (view.getLeft() + view.getRight()) / 2;
        // The center is computed in the parent's coordinates with integer division. Each
        // ancestor's left and top offsets are then added. For example, left 10 and right 21 give x
        // = 15. Scroll offsets and translations are not included.
        int y = (view.getTop() + view.getBottom()) / 2;
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            View viewParent = (View) parent;
            x += viewParent.getLeft();
            y += viewParent.getTop();

            parent = parent.getParent();
        }

        return new Point(x, y);
    }

    /**
     * Removes focus and listeners from a specific {@link CoverHolderFrame}
     * that accepts image items
     *
     * @param view The {@link CoverHolderFrame} to remove the
     *             focus and listeners
     */
    public static void removeChildImageFocus(final CoverHolderFrame view) {
        // Both the frame and its inner cover container are disabled, because either one can hold
        // listeners and focus.
        removeChildViewFocus(view);
        removeChildViewFocus(view.getSmallCoverStateContainer());
    }

    /**
     * Removes focus and listeners from a specific {@link View}
     *
     * @param view The {@link View} to remove the
     *             focus and listeners
     */
    public static void removeChildViewFocus(final View view) {
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
        view.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        view.setClickable(false);
        view.setLongClickable(false);
        view.setFocusable(false);
        view.setEnabled(false);
    }

    /**
     * Modifies importance for accessibility of a specific view.
     *
     * @param accessibility (optional) The new importance for accessibility of the View.
     *                      MUST BE ONE OF THE FOLLOWING:
     *                      <ul>
     *                      <li>IMPORTANT_FOR_ACCESSIBILITY_AUTO</li>
     *                      <li>IMPORTANT_FOR_ACCESSIBILITY_YES</li>
     *                      <li>IMPORTANT_FOR_ACCESSIBILITY_NO</li>
     *                      <li>IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS</li>
     *                      </ul>
     * @param view The {@link View} to modify
     */
    public static void setImportantForAccessibility(final int accessibility, final View view) {
        // A null view is ignored.
        if (view != null) {
            view.setImportantForAccessibility(accessibility);
        }
    }
}
