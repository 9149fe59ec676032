/*
 * Extends ResponseCardItem, so the content itself carries every item field (texts, image, action)
 * plus a layout type string and a list of child items. ResponseCardLayoutType names the layout
 * strings, but the setter does not check against them. hashCode and equals first apply the item
 * rules, then add layoutType and listItems.
 */
package com.amazon.dee.web.coral.model.cards.ra;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

/**
 * The configuration of the card content.
 */
public class ResponseCardContent
  extends ResponseCardItem
{
  private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.ra.ResponseCardContent");
  private String layoutType;
  /**
   * Elements are typed as ResponseCardItem, so an element may itself be a ResponseCardContent with
   * its own nested list.
   */
  private List<ResponseCardItem> listItems;

  public ResponseCardContent() { super(); }

  public String getLayoutType()
  {
    return this.layoutType;
  }

  /**
   * The layout for the items in this card content.
   */
  public void setLayoutType(String layoutType)
  {
    this.layoutType = layoutType;
  }

  public List<ResponseCardItem> getListItems()
  {
    return this.listItems;
  }

  /**
   * All items in this response card.
   */
  public void setListItems(List<ResponseCardItem> listItems)
  {
    this.listItems = listItems;
  }

  public int hashCode()
  {
    // The item hash covers all inherited fields first, so a change to any text, image or action
    // field also changes this hash.
    return Helper.hash((super.hashCode()), (classNameHashCode), (this.layoutType), (this.listItems));
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof ResponseCardContent))
      return false;
    ResponseCardContent rhs = (ResponseCardContent)o;
    return
      super.equals(o) &&
      Helper.equals(this.layoutType, rhs.layoutType) &&
      Helper.equals(this.listItems, rhs.listItems);
  }
}
