package com.amazon.firecard.arcus;

import android.content.Context;

import java.util.Objects;

/**
 * Utility functions for working with {@link ArcusCache}
 */

public final class ArcusUtils {
	
	private ArcusUtils() {}

	/**
	 * Get the {@link ArcusCache} application level system service.
	 * 
	 * @return The {@link ArcusCache}
	 */
	public static ArcusCache getArcusCache(Context context) {
		context = Objects.requireNonNull(context);
		// Looked up on the application context. Returns null if nothing is registered under
		// "ArcusCache".
		return (ArcusCache)context.getApplicationContext().getSystemService("ArcusCache");
	}
}
