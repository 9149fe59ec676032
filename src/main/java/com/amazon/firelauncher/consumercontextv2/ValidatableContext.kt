package com.amazon.firelauncher.consumercontextv2

/**
 * For contexts that can be validated independently, use this interface to declare a root method for context validation.
 */
interface ValidatableContext {
  /**
   * Checks that the serialized context is valid.
   * @return true if the context is valid, false otherwise.
   */
  fun isContextValid(context: Map<String, String>): Boolean
}
