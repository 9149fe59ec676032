/*
 * Callback contract for objects that release resources when destroyed.
 */
package com.amazon.fireappscardproducer;

public interface Destroyable {
  void onDestroy();
}
