/*
 * Mutable product record holding display strings, price and total texts, merchant and delivery
 * details, a nested badge set and a delivery estimate. Each field is set and read through a plain
 * accessor pair with no validation or formatting, so any value, null included, is stored as given.
 * hashCode and equals cover every instance field. Two separately built records with the same
 * values therefore compare equal and hash alike.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

    public class ProductInfo {
    	/**
    	 * Hash of the qualified class name, computed once at class load and fed first into
    	 * hashCode, so this class starts from a different seed than other model classes built the
    	 * same way.
    	 */
    	private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.ProductInfo");
    
    	/**
    	 * First of several price and total strings. This class never parses them or relates them
    	 * to each other, so this value, grandTotalText and regulatoryFeesText stay exactly as the
    	 * caller set them, even if their amounts disagree.
    	 */
    	private String grandTotalWithoutRegulatoryFeesText;
    
    	private String baseUrl;
    
    	/**
    	 * Nested reference that is compared and hashed through Helper like the strings. Two
    	 * records match here only as far as Helper judges their DeliveryEstimate objects equal.
    	 */
    	private DeliveryEstimate deliveryEstimate;
    
    	private String program;
    
    	/**
    	 * Boxed Integer, so it can be null, and an unset count stays distinct from a count of
    	 * zero.
    	 */
    	private Integer ratingCount;
    
    	private String suggestionSource;
    
    	private String title;
    
    	private String byLineText;
    
    	private String shippedAndSoldBy;
    
    	private String merchantId;
    
    	private String fulfilledBy;
    
    	/**
    	 * Kept as a string rather than a date type, so no parsing or time-zone handling happens in
    	 * this class.
    	 */
    	private String formattedDeliveryDateString;
    
    	private String unavailableMessage;
    
    	/**
    	 * Nested mutable ProductInfoBadges, compared and hashed through Helper like the other
    	 * references.
    	 */
    	private ProductInfoBadges badges;
    
    	private String ratingStars;
    
    	private String listPriceText;
    
    	private String activeCustomerId;
    
    	/**
    	 * Primitive boolean, so it starts false and can never be null; a record that was never
    	 * told otherwise reports false.
    	 */
    	private boolean enableMoreDetails;
    
    	private String regulatoryFeesText;
    
    	/**
    	 * Also primitive and false by default; its accessor pair is isIsPromoted and
    	 * setIsPromoted.
    	 */
    	private boolean isPromoted;
    
    	private String merchantName;
    
    	private String grandTotalText;
    
    	private String ourPriceText;
    
    	private String unitPriceText;
    
    	private String formattedSourceTimestamp;
    
    	private String imageUrl;
    
    	private String merchantUrl;
    
    	private String cannotPurchaseMessage;
    
    	private String asin;
    
    	private String superSaverShippingText;
    
    
    	public String getGrandTotalWithoutRegulatoryFeesText() {
    		return grandTotalWithoutRegulatoryFeesText;
    	}
    
    	public void setGrandTotalWithoutRegulatoryFeesText(String obj) {
    		grandTotalWithoutRegulatoryFeesText = obj;
    	}
    
    	public String getBaseUrl() {
    		return baseUrl;
    	}
    
    	public void setBaseUrl(String obj) {
    		baseUrl = obj;
    	}
    
    	public DeliveryEstimate getDeliveryEstimate() {
    		return deliveryEstimate;
    	}
    
    	public void setDeliveryEstimate(DeliveryEstimate obj) {
    		deliveryEstimate = obj;
    	}
    
    	public String getProgram() {
    		return program;
    	}
    
    	public void setProgram(String obj) {
    		program = obj;
    	}
    
    	/**
    	 * Returns null when no count was set, so callers that unbox to int must check for null
    	 * first.
    	 */
    	public Integer getRatingCount() {
    		return ratingCount;
    	}
    
    	public void setRatingCount(Integer obj) {
    		ratingCount = obj;
    	}
    
    	public String getSuggestionSource() {
    		return suggestionSource;
    	}
    
    	public void setSuggestionSource(String obj) {
    		suggestionSource = obj;
    	}
    
    	public String getTitle() {
    		return title;
    	}
    
    	public void setTitle(String obj) {
    		title = obj;
    	}
    
    	public String getByLineText() {
    		return byLineText;
    	}
    
    	public void setByLineText(String obj) {
    		byLineText = obj;
    	}
    
    	public String getShippedAndSoldBy() {
    		return shippedAndSoldBy;
    	}
    
    	public void setShippedAndSoldBy(String obj) {
    		shippedAndSoldBy = obj;
    	}
    
    	public String getMerchantId() {
    		return merchantId;
    	}
    
    	public void setMerchantId(String obj) {
    		merchantId = obj;
    	}
    
    	public String getFulfilledBy() {
    		return fulfilledBy;
    	}
    
    	public void setFulfilledBy(String obj) {
    		fulfilledBy = obj;
    	}
    
    	public String getFormattedDeliveryDateString() {
    		return formattedDeliveryDateString;
    	}
    
    	public void setFormattedDeliveryDateString(String obj) {
    		formattedDeliveryDateString = obj;
    	}
    
    	public String getUnavailableMessage() {
    		return unavailableMessage;
    	}
    
    	public void setUnavailableMessage(String obj) {
    		unavailableMessage = obj;
    	}
    
    	public ProductInfoBadges getBadges() {
    		return badges;
    	}
    
    	/**
    	 * Keeps the caller's object itself, so later setter calls on that ProductInfoBadges change
    	 * this record's equals and hashCode results as well.
    	 */
    	public void setBadges(ProductInfoBadges obj) {
    		badges = obj;
    	}
    
    	public String getRatingStars() {
    		return ratingStars;
    	}
    
    	public void setRatingStars(String obj) {
    		ratingStars = obj;
    	}
    
    	public String getListPriceText() {
    		return listPriceText;
    	}
    
    	public void setListPriceText(String obj) {
    		listPriceText = obj;
    	}
    
    	public String getActiveCustomerId() {
    		return activeCustomerId;
    	}
    
    	public void setActiveCustomerId(String obj) {
    		activeCustomerId = obj;
    	}
    
    	/**
    	 * Returns false when never set, because the backing field is primitive.
    	 */
    	public boolean isEnableMoreDetails() {
    		return enableMoreDetails;
    	}
    
    	public void setEnableMoreDetails(boolean obj) {
    		enableMoreDetails = obj;
    	}
    
    	public String getRegulatoryFeesText() {
    		return regulatoryFeesText;
    	}
    
    	public void setRegulatoryFeesText(String obj) {
    		regulatoryFeesText = obj;
    	}
    
    	public boolean isIsPromoted() {
    		return isPromoted;
    	}
    
    	public void setIsPromoted(boolean obj) {
    		isPromoted = obj;
    	}
    
    	public String getMerchantName() {
    		return merchantName;
    	}
    
    	public void setMerchantName(String obj) {
    		merchantName = obj;
    	}
    
    	public String getGrandTotalText() {
    		return grandTotalText;
    	}
    
    	public void setGrandTotalText(String obj) {
    		grandTotalText = obj;
    	}
    
    	public String getOurPriceText() {
    		return ourPriceText;
    	}
    
    	public void setOurPriceText(String obj) {
    		ourPriceText = obj;
    	}
    
    	public String getUnitPriceText() {
    		return unitPriceText;
    	}
    
    	public void setUnitPriceText(String obj) {
    		unitPriceText = obj;
    	}
    
    	public String getFormattedSourceTimestamp() {
    		return formattedSourceTimestamp;
    	}
    
    	public void setFormattedSourceTimestamp(String obj) {
    		formattedSourceTimestamp = obj;
    	}
    
    	public String getImageUrl() {
    		return imageUrl;
    	}
    
    	public void setImageUrl(String obj) {
    		imageUrl = obj;
    	}
    
    	public String getMerchantUrl() {
    		return merchantUrl;
    	}
    
    	public void setMerchantUrl(String obj) {
    		merchantUrl = obj;
    	}
    
    	public String getCannotPurchaseMessage() {
    		return cannotPurchaseMessage;
    	}
    
    	public void setCannotPurchaseMessage(String obj) {
    		cannotPurchaseMessage = obj;
    	}
    
    	public String getAsin() {
    		return asin;
    	}
    
    	public void setAsin(String obj) {
    		asin = obj;
    	}
    
    	public String getSuperSaverShippingText() {
    		return superSaverShippingText;
    	}
    
    	public void setSuperSaverShippingText(String obj) {
    		superSaverShippingText = obj;
    	}
    
    
    	/**
    	 * Feeds the class seed and then every field, in declaration order, into Helper.hash. Any
    	 * field added to the class must be added both here and in equals, or equal records could
    	 * hash differently.
    	 */
    	public int hashCode() {
    		return Helper.hash(
    			ProductInfo.classNameHashCode,
    			grandTotalWithoutRegulatoryFeesText,
    			baseUrl,
    			deliveryEstimate,
    			program,
    			ratingCount,
    			suggestionSource,
    			title,
    			byLineText,
    			shippedAndSoldBy,
    			merchantId,
    			fulfilledBy,
    			formattedDeliveryDateString,
    			unavailableMessage,
    			badges,
    			ratingStars,
    			listPriceText,
    			activeCustomerId,
    			enableMoreDetails,
    			regulatoryFeesText,
    			isPromoted,
    			merchantName,
    			grandTotalText,
    			ourPriceText,
    			unitPriceText,
    			formattedSourceTimestamp,
    			imageUrl,
    			merchantUrl,
    			cannotPurchaseMessage,
    			asin,
    			superSaverShippingText);
    	}
    
    	/**
    	 * The instanceof test makes null and other types return false before the cast, and it also
    	 * lets subclass instances through to the field comparison.
    	 */
    	public boolean equals(Object oth) {
    		if (!(oth instanceof ProductInfo))
    				return false;
    		ProductInfo pt = (ProductInfo)oth;
    		// Fields are compared pairwise with Helper.equals, and the chain stops at the first
    		// mismatch. The two primitive booleans are boxed with Boolean.valueOf so they take the
    		// same path as the reference fields.
    		return Helper.equals(grandTotalWithoutRegulatoryFeesText, pt.grandTotalWithoutRegulatoryFeesText) && 
    			Helper.equals(baseUrl, pt.baseUrl) && 
    			Helper.equals(deliveryEstimate, pt.deliveryEstimate) && 
    			Helper.equals(program, pt.program) && 
    			Helper.equals(ratingCount, pt.ratingCount) && 
    			Helper.equals(suggestionSource, pt.suggestionSource) && 
    			Helper.equals(title, pt.title) && 
    			Helper.equals(byLineText, pt.byLineText) && 
    			Helper.equals(shippedAndSoldBy, pt.shippedAndSoldBy) && 
    			Helper.equals(merchantId, pt.merchantId) && 
    			Helper.equals(fulfilledBy, pt.fulfilledBy) && 
    			Helper.equals(formattedDeliveryDateString, pt.formattedDeliveryDateString) && 
    			Helper.equals(unavailableMessage, pt.unavailableMessage) && 
    			Helper.equals(badges, pt.badges) && 
    			Helper.equals(ratingStars, pt.ratingStars) && 
    			Helper.equals(listPriceText, pt.listPriceText) && 
    			Helper.equals(activeCustomerId, pt.activeCustomerId) && 
    			Helper.equals(Boolean.valueOf(enableMoreDetails), Boolean.valueOf(pt.enableMoreDetails)) && 
    			Helper.equals(regulatoryFeesText, pt.regulatoryFeesText) && 
    			Helper.equals(Boolean.valueOf(isPromoted), Boolean.valueOf(pt.isPromoted)) && 
    			Helper.equals(merchantName, pt.merchantName) && 
    			Helper.equals(grandTotalText, pt.grandTotalText) && 
    			Helper.equals(ourPriceText, pt.ourPriceText) && 
    			Helper.equals(unitPriceText, pt.unitPriceText) && 
    			Helper.equals(formattedSourceTimestamp, pt.formattedSourceTimestamp) && 
    			Helper.equals(imageUrl, pt.imageUrl) && 
    			Helper.equals(merchantUrl, pt.merchantUrl) && 
    			Helper.equals(cannotPurchaseMessage, pt.cannotPurchaseMessage) && 
    			Helper.equals(asin, pt.asin) && 
    			Helper.equals(superSaverShippingText, pt.superSaverShippingText);
    	}
    
    }
