/*
 * A MessageContainer that also carries one Directive, which joins the parent's fields in equality
 * and hashing.
 */
package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class DirectiveContainer extends MessageContainer {
  private static final int classNameHashCode =
      Helper.hash("com.amazon.dee.web.coral.model.templates.DirectiveContainer");

  private Directive directive;

  public Directive getDirective() {
    return directive;
  }

  public void setDirective(Directive directive) {
    this.directive = directive;
  }

  @Override
  public int hashCode() {
    // Chains the MessageContainer hash, then this class's hash and the directive, whose own hash
    // includes Message's.
    return Helper.hash(super.hashCode(), classNameHashCode, directive);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof DirectiveContainer)) {
      return false;
    }
    DirectiveContainer objCasted = (DirectiveContainer) obj;
    // The parent check runs first; && skips the directive comparison when that check fails.
    return super.equals(obj) && Helper.equals(directive, objCasted.directive);
  }
}
