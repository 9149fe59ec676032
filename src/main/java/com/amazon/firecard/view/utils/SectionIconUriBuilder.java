package com.amazon.firecard.view.utils;

import android.net.Uri;

public class SectionIconUriBuilder {
	
	public static final String SCHEME = "icon";

	/**
	 * String constant for the card ID query parameter
	 */
	public static final String CARD_ID = "cardId";
	
	/**
	 * String constant for the icon ID query parameter
	 */
	public static final String ICON_ID = "iconId";
	
	/**
	 * Method to build a path for a given icon resource providing an authority and an icon resource ID
	 * @param authority - String authority which should be prefixed to the image path
	 * @param iconResourceId - resource ID for the icon resource to be used
	 * @return String of image path comprised of given authority and icon resource uri representation
	 */
	public static final String buildImagePathForResource(String authority, String iconResourceId){
		return new Uri.Builder()
       .scheme(SCHEME)
       .authority(authority)
       .appendQueryParameter(ICON_ID, iconResourceId)
       .build()
       .toString();
	}
	
	/**
	 * Method to build a path for a given card resource providing an authority and card ID
	 * @param authority - String authority which should be prefixed to the icon location
	 * @param cardId - card ID for the icon resource to be used
	 * @return String of image path comprised of the given authority and card resource uri representation
	 */
	public static final String buildImagePathForCard(String authority, String cardId){
		// Same shape as the icon path, but with the cardId key. A reader tells the two apart by
		// which query key is present.
		return new Uri.Builder()
		 	.scheme(SCHEME)
			.authority(authority)
			.appendQueryParameter(CARD_ID, cardId)
			.build()
			.toString();
	}

}
