package com.amazon.firelauncher.tutorial;

/**
 * An interface for the LauncherTutorialController to interact with the Magazine Controller.
 * This interface is used to navigate through the controlled activity in particular ways during the tutorial.
 */
public interface MagazineActions {

  /**
   * Simulate a swipe to the requested page.
   *
   * @param targetPage The page to swipe to.
   */
  void goToPage(final int targetPage);

  /**
   * @return The current page index.
   */
  int getCurrentPage();

  /**
   * Swipe left or right in the specified direction.
   * @param direction The direction to swipe in.
   */
  boolean swipePage(final ArrowPattern direction);

  /**
   * Put the whole magazine back to its default state.
   */
  void resetMagazine();

  /**
   * Make sure that the magazine navbar remains usable.
   */
  void resetMagazineNavBarListener();

  /**
   * Navigate to the Home page.
   */
  void goToHome();
}
