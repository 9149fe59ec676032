/*
 * A Message subtype that adds no fields; only its equality, which requires a Directive, and its
 * hash, seeded with its own class name, set it apart.
 */
package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class Directive extends Message {
  private static final int classNameHashCode =
      Helper.hash("com.amazon.dee.web.coral.model.templates.Directive");

  @Override
  public int hashCode() {
    return Helper.hash(super.hashCode(), classNameHashCode);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Directive)) {
      return false;
    }
    return super.equals(obj);
  }
}
