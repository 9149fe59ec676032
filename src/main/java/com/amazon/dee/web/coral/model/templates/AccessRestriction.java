/*
 * Describes an access restriction with two strings, a type and a restricted access type, and gives
 * equality and hashing over both.
 */
package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class AccessRestriction {
  private static final int classNameHashCode =
      Helper.hash("com.amazon.dee.web.coral.model.templates.AccessRestriction");

  /**
   * Both fields are free text; no allowed values are enforced in this class.
   */
  private String type;

  private String restrictedAccessType;

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getRestrictedAccessType() {
    return restrictedAccessType;
  }

  public void setRestrictedAccessType(String restrictedAccessType) {
    this.restrictedAccessType = restrictedAccessType;
  }

  @Override
  public int hashCode() {
    // Mixes the class-name hash with both fields, matching the fields that equals compares.
    return Helper.hash(classNameHashCode, type, restrictedAccessType);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof AccessRestriction)) {
      return false;
    }
    AccessRestriction objCasted = (AccessRestriction) obj;
    // Compares type first and returns false on the first mismatch.
    if (!Helper.equals(type, objCasted.type)) {
      return false;
    }
    if (!Helper.equals(restrictedAccessType, objCasted.restrictedAccessType)) {
      return false;
    }
    return true;
  }
}
