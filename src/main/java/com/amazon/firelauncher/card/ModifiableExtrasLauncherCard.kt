package com.amazon.firelauncher.card

import com.amazon.firelauncher.templatedatasources.SimpleLauncherCard

/**
 * A SimpleLauncherCard that provides modifiable extras through [setExtra]. This can be used to do shallow
 * overwrites on extras without having to change the extras of the original card.
 */
class ModifiableExtrasLauncherCard(
  card: SimpleLauncherCard
): SimpleLauncherCard(card) {
  /**
   * The extras, plus any extras that were added after instantiation.
   */
  private val modifiableExtras: MutableMap<String, Any?> = super.getExtras().toMutableMap()

  /**
   * Adds an extra value with a specified key. The value can be retrieved with [getExtra].
   */
  public fun setExtra(key: String, value: Any) {
    // Writes only to the copy made at construction. The source card's map is not changed, although
    // the values themselves are shared.
    modifiableExtras.put(key, value)
  }

  /**
   * Get the extra value associated with a given key. This returns null either if the value does not exist,
   * or the value is null.
   */
  override fun getExtra(key: String?): Any? {
    return modifiableExtras[key]
  }

  /**
   * This is the live map, so later setExtra calls show up through it.
   */
  override fun getExtras(): Map<String, Any?> {
    return modifiableExtras
  }
}
