/*
 * Marks a Value that can also be written to an Android Parcel.
 */
package com.amazon.firelauncher.reccardproducer.settings.values;

import android.os.Parcelable;

public interface ParcelableValue<T> extends Value<T>, Parcelable {}
