package com.amazon.firecard.view;

import com.amazon.firecard.view.download.DownloadDataProvider;

public class ViewParameters {

  /**
   * Defaults to DownloadDataProvider.DEFAULT, so the getter returns a provider even if
   * setDownloadInformation is never called. The setter stores null if given null.
   */
  private DownloadDataProvider downloadDataProvider = DownloadDataProvider.DEFAULT;
  /**
   * Starts as an empty string rather than null. The setter stores whatever it is given, including
   * null.
   */
  private String preferredMarketplace = "";
  private String placeholderId;

  public ViewParameters() {

  }

  /**
   * @param downloadDataProvider the consumer implementation of the DownloadDataProvider
   */
  public void setDownloadInformation(DownloadDataProvider downloadDataProvider) {
    this.downloadDataProvider = downloadDataProvider;
  }

  /**
   * Sets the preferred marketplace.
   * @param preferredMarketplace a marketplace, e.g. 'EN_US'
   */
  public void setPreferredMarketplace(String preferredMarketplace) {
    this.preferredMarketplace = preferredMarketplace;
  }

  /**
   * Sets the placeholder Id of the View.
   */
  public void setPlaceholderId(String placeholderId) {
    this.placeholderId = placeholderId;
  }

  /**
   * Returns the preferred marketplace
   * @return the marketplace string
   */
  public String getPreferredMarketplace() {
    return preferredMarketplace;
  }

  /**
   * Gets the placeholder Id used in the View placeholder state
   * @return the placeholder Id. Null indicates none has been set.
   */
  public String getPlaceholderId() {
    return placeholderId;
  }

  /**
   * Returns the DownloadDataProvider implementation set in the ViewParameters
   * @return DownloadDataProvider implementation for this object
   */
  public DownloadDataProvider getDownloadInformation() {
    return downloadDataProvider;
  }
}
