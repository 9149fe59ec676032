package com.amazon.dee.web.coral.model.cards.ra;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * A single item of a response card.
 */
public class ResponseCardItem
{
  /**
   * The class name's hash is included in hashCode because there is no parent hash to start from.
   */
  private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.ra.ResponseCardItem"); // no parent
  private String primaryText;
  private ResponseCardAction primaryAction;
  /**
   * This is a primitive float, so it is 0.0 until set and never null. An unset ratio and one set
   * to 0 cannot be told apart. It is width over height: a 1600 by 900 image gives 1.78, and a
   * square one gives 1.0.
   */
  private float imageAspectRatio;
  private String tertiaryText;
  private String document;
  private String secondaryText;
  /**
   * This is expected to be ImageShape.Box or ImageShape.Round, but any string, or null, is
   * accepted.
   */
  private String imageShape;
  private String attribution;
  private String id;
  private String trailingText;
  private String imageUrl;

  public ResponseCardItem() { super(); }

  public String getPrimaryText()
  {
    return this.primaryText;
  }

  /**
   * The primary text in the Card Item.
   */
  public void setPrimaryText(String primaryText)
  {
    this.primaryText = primaryText;
  }

  public ResponseCardAction getPrimaryAction()
  {
    return this.primaryAction;
  }

  /**
   * The primary action to perform when this item is clicked/tapped.
   */
  public void setPrimaryAction(ResponseCardAction primaryAction)
  {
    this.primaryAction = primaryAction;
  }

  public float getImageAspectRatio()
  {
    return this.imageAspectRatio;
  }

  /**
   * The aspect ratio (width/height) for the image displayed for this card item.
   */
  public void setImageAspectRatio(float imageAspectRatio)
  {
    this.imageAspectRatio = imageAspectRatio;
  }

  public String getTertiaryText()
  {
    return this.tertiaryText;
  }

  /**
   * The tertiary, or third line of text for this Card Item.
   */
  public void setTertiaryText(String tertiaryText)
  {
    this.tertiaryText = tertiaryText;
  }

  public String getDocument()
  {
    return this.document;
  }

  /**
   * The optional document property of this item.
   */
  public void setDocument(String document)
  {
    this.document = document;
  }

  public String getSecondaryText()
  {
    return this.secondaryText;
  }

  /**
   * The secondary line of text for the Card Item.
   */
  public void setSecondaryText(String secondaryText)
  {
    this.secondaryText = secondaryText;
  }

  public String getImageShape()
  {
    return this.imageShape;
  }

  /**
   * The image shape for the thumbnail, one of {@link ImageShape}.
   */
  public void setImageShape(String imageShape)
  {
    this.imageShape = imageShape;
  }

  public String getAttribution()
  {
    return this.attribution;
  }

  /**
   * The attribution associated with the image.
   */
  public void setAttribution(String attribution)
  {
    this.attribution = attribution;
  }

  public String getId()
  {
    return this.id;
  }

  /**
   * Optional id of the item.
   */
  public void setId(String id)
  {
    this.id = id;
  }

  public String getTrailingText()
  {
    return this.trailingText;
  }

  /**
   * The text displayed at the end of the list item.
   */
  public void setTrailingText(String trailingText)
  {
    this.trailingText = trailingText;
  }

  public String getImageUrl()
  {
    return this.imageUrl;
  }

  /**
   * The URI of the image displayed for this item.
   */
  public void setImageUrl(String imageUrl)
  {
    this.imageUrl = imageUrl;
  }

  /**
   * The hash covers all eleven fields plus the class hash. Keep it to the same field set as
   * equals, so that equal items hash alike.
   */
  public int hashCode()
  {
    return Helper.hash((classNameHashCode), (this.primaryText), (this.primaryAction), (this.imageAspectRatio), (this.tertiaryText), (this.document), (this.secondaryText), (this.imageShape), (this.attribution), (this.id), (this.trailingText), (this.imageUrl));
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof ResponseCardItem))
      return false;
    ResponseCardItem rhs = (ResponseCardItem)o;
    // The parent is Object, so super.equals is left out. It would only match the same instance.
    return
      Helper.equals(this.primaryText, rhs.primaryText) &&
      Helper.equals(this.primaryAction, rhs.primaryAction) &&
      Helper.equals(this.imageAspectRatio, rhs.imageAspectRatio) &&
      Helper.equals(this.tertiaryText, rhs.tertiaryText) &&
      Helper.equals(this.document, rhs.document) &&
      Helper.equals(this.secondaryText, rhs.secondaryText) &&
      Helper.equals(this.imageShape, rhs.imageShape) &&
      Helper.equals(this.attribution, rhs.attribution) &&
      Helper.equals(this.id, rhs.id) &&
      Helper.equals(this.trailingText, rhs.trailingText) &&
      Helper.equals(this.imageUrl, rhs.imageUrl);
  }
}
