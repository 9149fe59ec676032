package com.amazon.dee.web.coral.model.cards.ra;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * An object containing display properties and metadata for rendering to the device and displaying to the app.
 */
public class Hint
{
  /**
   * The class name's hash is fed into hashCode because there is no parent hash to include.
   */
  private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.ra.Hint"); // no parent
  private ResponseCardAction action;
  private String text;

  public Hint() { super(); }

  public ResponseCardAction getAction()
  {
    return this.action;
  }

  /**
   * An action to execute on the device when the hint is clicked.
   */
  public void setAction(ResponseCardAction action)
  {
    this.action = action;
  }

  public String getText()
  {
    return this.text;
  }

  /**
   * The text of this hint.
   */
  public void setText(String text)
  {
    this.text = text;
  }

  public int hashCode()
  {
    return Helper.hash((classNameHashCode), (this.action), (this.text));
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof Hint))
      return false;
    Hint rhs = (Hint)o;
    // super.equals is not called here. The parent is Object, whose equals holds only for the same
    // instance, so two separate hints would never match.
    return

      Helper.equals(this.action, rhs.action) &&
      Helper.equals(this.text, rhs.text);
  }
}
