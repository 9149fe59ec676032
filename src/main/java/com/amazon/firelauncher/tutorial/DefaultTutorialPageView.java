/*
 * Binds tutorial Page content to an inflated layout. The Builder inflates the page layout and
 * resolves the title, body, footer, button and optional accessibility views by id. build() passes
 * these to the private constructor and then disables the buttons. refreshContents writes a page's
 * title, body, footer, decorator and button actions into the views and assembles a combined
 * accessibility description, and showContents re-enables the buttons. The replay and external
 * flags choose which of the page's button sets is used, and that set must hold exactly as many
 * buttons as the layout declares.
 */
package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Default implementation of  {@link TutorialPageView}.
 */

final class DefaultTutorialPageView implements TutorialPageView {
  private final Context context;
  /**
   * Passed to Page.getButtonSet together with isExternal, so the same page can show different
   * buttons when it is replayed.
   */
  private final boolean isReplayed;
  private final boolean isExternal;
  private final View pageView;
  private final TextView titleView;
  private final List<TextView> bodyViews;
  private final TextView footerView;
  private final List<Button> buttons;
  /**
   * Optional; when it is null, refreshContents still builds the description text but discards it.
   */
  private final View accessibilitySubLayout;
  private final TutorialButtonListeners listeners;
  private final ViewGroup containerView;

  private DefaultTutorialPageView(
      final Context context,
      final boolean isReplayed,
      final boolean isExternal,
      final View pageView,
      final TextView titleView,
      final List<TextView> bodyViews,
      final TextView footerView,
      final List<Button> buttons,
      final View accessibilitySubLayout,
      final TutorialButtonListeners listeners,
      final ViewGroup containerView) {
    this.context = context;
    this.isReplayed = isReplayed;
    this.isExternal = isExternal;
    this.pageView = pageView;
    this.titleView = titleView;
    this.bodyViews = bodyViews;
    this.footerView = footerView;
    this.buttons = buttons;
    this.accessibilitySubLayout = accessibilitySubLayout;
    this.listeners = listeners;
    this.containerView = containerView;
  }

  /**
   * Buttons start disabled so they cannot be pressed until showContents enables them. Making the
   * root clickable means taps on it are consumed by the page rather than passed to views beneath
   * it.
   */
  private void initialize() {
    setButtonsEnabled(false);
    pageView.setClickable(true);
  }

  @Override
  public void refreshContents(final Page page) {
    // Runs first, so a page with the wrong button count throws IllegalArgumentException before any
    // text or decoration is changed.
    resetButtons(page);
    titleView.setText(page.getTitle());
    // The body fills the body views itself; this class does not check how many of them it uses.
    page.getBody().refresh(context, bodyViews);
    PageDecorator decorator = page.getPageDecorator();
    // Decorator and footer are optional; when either is absent, the page view or footer view keeps
    // whatever an earlier refresh left in it.
    if (decorator != null) {
      decorator.decoratePage(pageView);
    }
    TutorialFooter footer = page.getFooter();
    if (footer != null) {
      footer.refresh(context, footerView);
    }

    // The description is the title text followed by each body line, with each item ending in ", ".
    // For example, title "Swipe" and body lines "Left" and "Right" give "Swipe, Left, Right, ".
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(context.getResources().getString(page.getTitle()));
    stringBuilder.append(", ");
    for (TextView line : bodyViews) {
      CharSequence contentDescription = line.getContentDescription();
      // A body line with no content description, or an empty one, contributes its visible text
      // instead.
      if (contentDescription == null || contentDescription.equals("")) {
        contentDescription = line.getText();
      }
      stringBuilder.append(contentDescription);
      stringBuilder.append(", ");
    }
    if (accessibilitySubLayout != null) {
      accessibilitySubLayout.setContentDescription(stringBuilder.toString());
    }
  }

  @Override
  public void showContents(
      final Page page, final AnimationEndListener animationEndListener) {
    // Ignores both the page and the animation listener; it only re-enables the buttons, and the
    // listener is not invoked here.
    setButtonsEnabled(true);
  }

  @Override
  public void setButtonsEnabled(final boolean enabled) {
    for (Button button : buttons) {
      button.setEnabled(enabled);
    }
  }

  @Override
  public List<Button> getButtons() {
    return buttons;
  }

  @Override
  public List<TextView> getBodyViews() {
    return bodyViews;
  }

  @Override
  public TextView getTitleView() {
    return titleView;
  }

  @Override
  public TextView getFooterView() {
    return footerView;
  }

  @Override
  public View getMainView() {
    return pageView;
  }

  @Override
  public ViewGroup getContainerView() {
    return containerView;
  }

  private void resetButtons(final Page page) {
    TutorialButton[] pageButtons = page.getButtonSet(isReplayed, isExternal).getButtons();
    // Button views and the page's button definitions are paired by index, so a size mismatch is
    // rejected rather than partly applied. For example, two views with three definitions throws
    // "Expected 2 but has 3".
    if (buttons.size() != pageButtons.length) {
      throw new IllegalArgumentException(String.format("The provided page does not have "
              + "the expected number of buttons. Expected %d but has %d", buttons.size(),
          pageButtons.length));
    } else {
      for (int i = 0; i < pageButtons.length; i++) {
        Button button = buttons.get(i);
        button.setText(pageButtons[i].getDisplayTextResId());
        // Each button's click listener is looked up from the matching definition's action, which
        // replaces any listener set by an earlier page.
        button.setOnClickListener(listeners.getListener(pageButtons[i].getAction()));

      }
    }
  }

  /**
   * A builder class for defining a {@link TutorialPageView}.
   */
  public static class Builder {

    private final Context context;
    private final boolean isReplayed;
    private final boolean isExternal;
    private final ViewGroup containerView;
    private final View pageView;
    private final int titleViewId;
    private TextView titleView;
    /**
     * The ids are copied into the builder's own list at construction, so later changes to the
     * caller's list do not affect which views are resolved.
     */
    private final List<Integer> bodyViewIds = new ArrayList<>();
    private final List<TextView> bodyViews = new ArrayList<>();
    private TextView footerView;
    private int[] buttonIds;
    private final List<Button> buttons = new ArrayList<>();
    private View accessibilitySubLayout;
    private final TutorialButtonListeners listeners;

    /**
     * Null means the optional view was not requested, and validate then leaves the matching field
     * null.
     */
    private Integer footerViewId = null;
    private Integer accessibilitySubLayoutId = null;

    public Builder(
        final Context context,
        final boolean isReplayed,
        final boolean isExternal,
        final int pageLayoutId,
        final LayoutInflater layoutInflater,
        final ViewGroup parent,
        final int titleViewId,
        final List<Integer> bodyViewIds,
        final TutorialButtonListeners listeners) {
      this.context = context;
      this.isReplayed = isReplayed;
      this.isExternal = isExternal;
      this.containerView = parent;
      this.titleViewId = titleViewId;
      // The layout is inflated at once with attachToRoot false, so parent supplies layout
      // parameters but the view is not added to it here.
      pageView = Objects
          .requireNonNull(layoutInflater.inflate(pageLayoutId, parent, false));
      this.bodyViewIds.addAll(bodyViewIds);
      this.listeners = listeners;
    }

    public Builder withFooterView(final int footerViewId) {
      this.footerViewId = footerViewId;
      return this;
    }

    /**
     * Must be called before build(), because validate iterates buttonIds and throws
     * NullPointerException while it is still null.
     */
    public Builder withButtonSetView(final int... buttonIds) {
      this.buttonIds = buttonIds;
      return this;
    }

    public Builder withAccessibilityLayoutId(final int accessibilitySubLayoutId) {
      this.accessibilitySubLayoutId = accessibilitySubLayoutId;
      return this;
    }

    /**
     * Resolves each requested id inside the inflated page view. A missing view makes
     * Objects.requireNonNull throw NullPointerException, so build() fails instead of producing a
     * view with null parts. Body and button views keep the order of their ids, and resetButtons
     * relies on that order to pair them with the page's buttons.
     */
    private void validate() {
      titleView = Objects.requireNonNull(pageView.findViewById(titleViewId));
      for (int i: bodyViewIds) {
        bodyViews.add(Objects.requireNonNull(pageView.findViewById(i)));
      }
      if (footerViewId != null) {
        footerView = Objects.requireNonNull(pageView.findViewById(footerViewId));
      }
      for (int i : buttonIds) {
        buttons.add(Objects.requireNonNull(pageView.findViewById(i)));
      }
      if (accessibilitySubLayoutId != null) {
        accessibilitySubLayout = Objects.requireNonNull(pageView.findViewById(
            accessibilitySubLayoutId));
      }
    }

    /**
     * A second call resolves the views again and appends duplicates to the body and button lists,
     * so each Builder should be built only once.
     */
    public TutorialPageView build() {
      validate();
      DefaultTutorialPageView defaultTutorialPageView = new DefaultTutorialPageView(context,
          isReplayed, isExternal, pageView, titleView, bodyViews, footerView, buttons,
          accessibilitySubLayout, listeners, containerView);
      defaultTutorialPageView.initialize();
      return defaultTutorialPageView;
    }
  }
}
