/*
 * Forwards every TutorialPageView call unchanged to a wrapped page view, so a subclass overrides
 * only the methods whose behaviour it changes and inherits the rest. Getters return whatever the
 * wrapped view returns, and the refresh, show and button-enable calls pass their arguments
 * straight through.
 */
package com.amazon.firelauncher.tutorial;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

/**
 * A {@link TutorialPageView} that wraps another {@link TutorialPageView}.
 */
abstract class DecoratedTutorialPageView implements TutorialPageView {

  /**
   * The wrapped view that receives every forwarded call; it is set once in the constructor and
   * never replaced.
   */
  private final TutorialPageView pageView;

  /**
   * No null check here, so a null argument only fails with a NullPointerException on the first
   * forwarded call.
   */
  DecoratedTutorialPageView(final TutorialPageView pageView) {
    this.pageView = pageView;
  }

  @Override
  public void refreshContents(final Page page) {
    pageView.refreshContents(page);
  }

  @Override
  public void showContents(final Page page, final AnimationEndListener animationEndListener) {
    pageView.showContents(page, animationEndListener);
  }

  @Override
  public void setButtonsEnabled(final boolean enabled) {
    pageView.setButtonsEnabled(enabled);
  }

  @Override
  public List<Button> getButtons() {
    return pageView.getButtons();
  }

  @Override
  public List<TextView> getBodyViews() {
    return pageView.getBodyViews();
  }

  @Override
  public TextView getTitleView() {
    return pageView.getTitleView();
  }

  @Override
  public TextView getFooterView() {
    return pageView.getFooterView();
  }

  @Override
  public View getMainView() {
    return pageView.getMainView();
  }

  @Override
  public ViewGroup getContainerView() {
    return pageView.getContainerView();
  }
}
