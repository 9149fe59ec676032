/*
 * Combines Key with Android's Parcelable so that a key can be written to a Parcel.
 */
package com.amazon.firelauncher.reccardproducer.settings.keys;

import android.os.Parcelable;

public interface ParcelableKey extends Key, Parcelable {
}
