/*
 * A Template subtype holding a Title and one text field, adding both to the parent's equality and
 * hash.
 */
package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class BodyTemplate1 extends Template {
  private static final int classNameHashCode =
      Helper.hash("com.amazon.dee.web.coral.model.templates.BodyTemplate1");

  private Title title;

  private String textField;

  public Title getTitle() {
    return title;
  }

  public void setTitle(Title title) {
    this.title = title;
  }

  public String getTextField() {
    return textField;
  }

  public void setTextField(String textField) {
    this.textField = textField;
  }

  @Override
  public int hashCode() {
    // Chains the Template hash, then this class's hash, title and textField.
    return Helper.hash(super.hashCode(), classNameHashCode, title, textField);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof BodyTemplate1)) {
      return false;
    }
    BodyTemplate1 objCasted = (BodyTemplate1) obj;
    // Template's fields must match first; then title and textField are compared, stopping at the
    // first mismatch.
    return super.equals(obj)
        && Helper.equals(title, objCasted.title)
        && Helper.equals(textField, objCasted.textField);
  }
}
