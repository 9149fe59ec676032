/*
 * A general-purpose mobile card with main text, a description, an attribution, an image and a
 * link, layered on the mobile Card chain. Its hash and equality first defer to the parent, so
 * whatever the base classes compare also decides whether two such cards match.
 */
package com.amazon.dee.web.coral.model.mobile;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class StandardMobileCard extends Card {
  private static final int classNameHashCode =
      Helper.hash("com.amazon.dee.web.coral.model.mobile.StandardMobileCard");

  private String attribution;

  private String description;

  private MobileImage image;

  private MobileLink link;

  private String mainText;

  public MobileLink getLink() {
    return link;
  }

  public void setLink(MobileLink link) {
    this.link = link;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getMainText() {
    return mainText;
  }

  public void setMainText(String mainText) {
    this.mainText = mainText;
  }

  public String getAttribution() {
    return attribution;
  }

  public void setAttribution(String attribution) {
    this.attribution = attribution;
  }

  public MobileImage getImage() {
    return image;
  }

  public void setImage(MobileImage image) {
    this.image = image;
  }

  @Override
  public int hashCode() {
    // Starts from the parent hash, which already folds in the mobile Card class hash, then adds
    // this class's hash and its five fields.
    return Helper.hash(
        super.hashCode(), classNameHashCode, link, description, mainText, attribution, image);
  }

  @Override
  public boolean equals(Object obj) {
    // Returns false for null and for other card types, such as MoviesMobileCard, before the cast.
    if (!(obj instanceof StandardMobileCard)) {
      return false;
    }
    StandardMobileCard objCasted = (StandardMobileCard) obj;
    // The five local fields are compared only after the parent check passes; adding a field means
    // adding it here and in hashCode.
    return super.equals(obj)
        && Helper.equals(link, objCasted.link)
        && Helper.equals(description, objCasted.description)
        && Helper.equals(mainText, objCasted.mainText)
        && Helper.equals(attribution, objCasted.attribution)
        && Helper.equals(image, objCasted.image);
  }
}
