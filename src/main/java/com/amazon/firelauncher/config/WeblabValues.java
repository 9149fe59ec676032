package com.amazon.firelauncher.config;

/**
 * Represents a generic Weblab. It provides the basic functionality like:
 * <ul>
 *   <li>Weblab ID</li>
 *   <li>Treatment Name</li>
 *   <li>isWeblabOn().</li>
 * </ul>
 */
public interface WeblabValues {

  /** @return whether the weblab is on for the given user. */
  boolean isWeblabOn();

  /** @return treatment name for the device/account. */
  String treatment();

  /** @return the Weblab ID string. */
  String weblabId();
}
