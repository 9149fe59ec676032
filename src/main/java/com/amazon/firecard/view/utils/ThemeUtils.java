/*
 * Resolves a theme attribute to the resource ID it points at in the context's current theme, and
 * returns the given default when the theme leaves it unset.
 */
package com.amazon.firecard.view.utils;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.IntegerRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

public class ThemeUtils {
  public static int getLayout(@NonNull Context context, int attributeId, @LayoutRes int defaultLayoutId) {
    TypedArray typedArray = context.obtainStyledAttributes(new int[] { attributeId });
    int layoutId = typedArray.getResourceId(0, defaultLayoutId);
    // The ID is read before recycling because a recycled TypedArray must not be read again.
    typedArray.recycle();
    return layoutId;
  }

  public static int getIntegerRes(@NonNull Context context, int attributeId, @IntegerRes int defaultResId) {
    TypedArray typedArray = context.obtainStyledAttributes(new int[] {attributeId});
    int resId = typedArray.getResourceId(0, defaultResId);
    typedArray.recycle();
    return resId;
  }
}
