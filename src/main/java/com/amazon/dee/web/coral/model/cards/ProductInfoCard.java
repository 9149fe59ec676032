/*
 * Card built on StandardCard that carries product details twice: once in a nested ProductInfo, and
 * once as a flat set of deprecated fields mirroring most of ProductInfo's fields, plus a search
 * term found only here. The two copies are stored independently, so setting a flat field never
 * touches productInfo and setting productInfo never touches the flat fields. hashCode and equals
 * fold in the StandardCard result and then every field of both copies.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

    public class ProductInfoCard extends StandardCard{
    	/**
    	 * Per-class hash seed computed once from the qualified class name.
    	 */
    	private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.ProductInfoCard");
    
    	private String superSaverShippingText;
    
    	private String regulatoryFeesText;
    
    	/**
    	 * Boxed Integer like its ProductInfo counterpart; null means no count was set.
    	 */
    	private Integer ratingCount;
    
    	private String unavailableMessage;
    
    	private String unitPriceText;
    
    	private String ratingStars;
    
    	private String shippedAndSoldBy;
    
    	private String suggestionSource;
    
    	private String listPriceText;
    
    	private String formattedSourceTimestamp;
    
    	/**
    	 * Holds its own values for fields such as asin and imageUrl. equals compares it alongside
    	 * the flat copies, so two cards with the same productInfo but different flat fields are
    	 * not equal.
    	 */
    	private ProductInfo productInfo;
    
    	private String merchantName;
    
    	private String asin;
    
    	private String grandTotalText;
    
    	/**
    	 * Has no counterpart in ProductInfo, so it exists only in this flat, deprecated form.
    	 */
    	private String searchTerm;
    
    	/**
    	 * Same ProductInfoBadges type as productInfo's badges, but a separate reference that
    	 * equals and hashCode treat on its own.
    	 */
    	private ProductInfoBadges badges;
    
    	private String fulfilledBy;
    
    	private String imageUrl;
    
    	private String ourPriceText;
    
    	private String cannotPurchaseMessage;
    
    	private String activeCustomerId;
    
    	private String byLineText;
    
    	/**
    	 * Separate from productInfo's deliveryEstimate; both are hashed and compared.
    	 */
    	private DeliveryEstimate deliveryEstimate;
    
    	/**
    	 * Last flat field. Like the others, it is compared and hashed but never derived from
    	 * grandTotalText or regulatoryFeesText.
    	 */
    	private String grandTotalWithoutRegulatoryFeesText;
    
    
    	/**
    	 * Flat accessors like this one read and write only the card's own field. They do not fall
    	 * back to productInfo or update it when one side is unset.
    	 */
    	@Deprecated
    	public String getSuperSaverShippingText() {
    		return superSaverShippingText;
    	}
    
    	@Deprecated
    	public void setSuperSaverShippingText(String obj) {
    		superSaverShippingText = obj;
    	}
    
    	@Deprecated
    	public String getRegulatoryFeesText() {
    		return regulatoryFeesText;
    	}
    
    	@Deprecated
    	public void setRegulatoryFeesText(String obj) {
    		regulatoryFeesText = obj;
    	}
    
    	@Deprecated
    	public Integer getRatingCount() {
    		return ratingCount;
    	}
    
    	@Deprecated
    	public void setRatingCount(Integer obj) {
    		ratingCount = obj;
    	}
    
    	@Deprecated
    	public String getUnavailableMessage() {
    		return unavailableMessage;
    	}
    
    	@Deprecated
    	public void setUnavailableMessage(String obj) {
    		unavailableMessage = obj;
    	}
    
    	@Deprecated
    	public String getUnitPriceText() {
    		return unitPriceText;
    	}
    
    	@Deprecated
    	public void setUnitPriceText(String obj) {
    		unitPriceText = obj;
    	}
    
    	@Deprecated
    	public String getRatingStars() {
    		return ratingStars;
    	}
    
    	@Deprecated
    	public void setRatingStars(String obj) {
    		ratingStars = obj;
    	}
    
    	@Deprecated
    	public String getShippedAndSoldBy() {
    		return shippedAndSoldBy;
    	}
    
    	@Deprecated
    	public void setShippedAndSoldBy(String obj) {
    		shippedAndSoldBy = obj;
    	}
    
    	@Deprecated
    	public String getSuggestionSource() {
    		return suggestionSource;
    	}
    
    	@Deprecated
    	public void setSuggestionSource(String obj) {
    		suggestionSource = obj;
    	}
    
    	@Deprecated
    	public String getListPriceText() {
    		return listPriceText;
    	}
    
    	@Deprecated
    	public void setListPriceText(String obj) {
    		listPriceText = obj;
    	}
    
    	@Deprecated
    	public String getFormattedSourceTimestamp() {
    		return formattedSourceTimestamp;
    	}
    
    	@Deprecated
    	public void setFormattedSourceTimestamp(String obj) {
    		formattedSourceTimestamp = obj;
    	}
    
    	/**
    	 * Returns null until setProductInfo is called. The flat getters keep working either way,
    	 * because they read their own fields.
    	 */
    	public ProductInfo getProductInfo() {
    		return productInfo;
    	}
    
    	/**
    	 * Stores the given object itself, so later setter calls on it change this card's equals
    	 * and hashCode results.
    	 */
    	public void setProductInfo(ProductInfo obj) {
    		productInfo = obj;
    	}
    
    	@Deprecated
    	public String getMerchantName() {
    		return merchantName;
    	}
    
    	@Deprecated
    	public void setMerchantName(String obj) {
    		merchantName = obj;
    	}
    
    	@Deprecated
    	public String getAsin() {
    		return asin;
    	}
    
    	/**
    	 * Changing asin here leaves productInfo's asin as it was; set both if readers of either
    	 * form must see the new value.
    	 */
    	@Deprecated
    	public void setAsin(String obj) {
    		asin = obj;
    	}
    
    	@Deprecated
    	public String getGrandTotalText() {
    		return grandTotalText;
    	}
    
    	@Deprecated
    	public void setGrandTotalText(String obj) {
    		grandTotalText = obj;
    	}
    
    	/**
    	 * Returns whatever setSearchTerm stored, or null by default; ProductInfo has no field to
    	 * hold this value.
    	 */
    	@Deprecated
    	public String getSearchTerm() {
    		return searchTerm;
    	}
    
    	@Deprecated
    	public void setSearchTerm(String obj) {
    		searchTerm = obj;
    	}
    
    	@Deprecated
    	public ProductInfoBadges getBadges() {
    		return badges;
    	}
    
    	@Deprecated
    	public void setBadges(ProductInfoBadges obj) {
    		badges = obj;
    	}
    
    	@Deprecated
    	public String getFulfilledBy() {
    		return fulfilledBy;
    	}
    
    	@Deprecated
    	public void setFulfilledBy(String obj) {
    		fulfilledBy = obj;
    	}
    
    	@Deprecated
    	public String getImageUrl() {
    		return imageUrl;
    	}
    
    	@Deprecated
    	public void setImageUrl(String obj) {
    		imageUrl = obj;
    	}
    
    	@Deprecated
    	public String getOurPriceText() {
    		return ourPriceText;
    	}
    
    	@Deprecated
    	public void setOurPriceText(String obj) {
    		ourPriceText = obj;
    	}
    
    	@Deprecated
    	public String getCannotPurchaseMessage() {
    		return cannotPurchaseMessage;
    	}
    
    	@Deprecated
    	public void setCannotPurchaseMessage(String obj) {
    		cannotPurchaseMessage = obj;
    	}
    
    	@Deprecated
    	public String getActiveCustomerId() {
    		return activeCustomerId;
    	}
    
    	@Deprecated
    	public void setActiveCustomerId(String obj) {
    		activeCustomerId = obj;
    	}
    
    	@Deprecated
    	public String getByLineText() {
    		return byLineText;
    	}
    
    	@Deprecated
    	public void setByLineText(String obj) {
    		byLineText = obj;
    	}
    
    	@Deprecated
    	public DeliveryEstimate getDeliveryEstimate() {
    		return deliveryEstimate;
    	}
    
    	@Deprecated
    	public void setDeliveryEstimate(DeliveryEstimate obj) {
    		deliveryEstimate = obj;
    	}
    
    	@Deprecated
    	public String getGrandTotalWithoutRegulatoryFeesText() {
    		return grandTotalWithoutRegulatoryFeesText;
    	}
    
    	@Deprecated
    	public void setGrandTotalWithoutRegulatoryFeesText(String obj) {
    		grandTotalWithoutRegulatoryFeesText = obj;
    	}
    
    
    	/**
    	 * Starts from StandardCard's hashCode, then adds the class seed, then every field in
    	 * declaration order including productInfo. A field added to the class needs a matching
    	 * entry here and in equals.
    	 */
    	public int hashCode() {
    		return Helper.hash(
    			super.hashCode(),
    			ProductInfoCard.classNameHashCode,
    			superSaverShippingText,
    			regulatoryFeesText,
    			ratingCount,
    			unavailableMessage,
    			unitPriceText,
    			ratingStars,
    			shippedAndSoldBy,
    			suggestionSource,
    			listPriceText,
    			formattedSourceTimestamp,
    			productInfo,
    			merchantName,
    			asin,
    			grandTotalText,
    			searchTerm,
    			badges,
    			fulfilledBy,
    			imageUrl,
    			ourPriceText,
    			cannotPurchaseMessage,
    			activeCustomerId,
    			byLineText,
    			deliveryEstimate,
    			grandTotalWithoutRegulatoryFeesText);
    	}
    
    	public boolean equals(Object oth) {
    		// The instanceof check runs first, so null and unrelated types return false before any
    		// cast.
    		if (!(oth instanceof ProductInfoCard))
    				return false;
    		ProductInfoCard pt = (ProductInfoCard)oth;
    		// super.equals runs first and short-circuits. Then the flat fields and productInfo are
    		// compared with Helper.equals in declaration order, ending at the first mismatch.
    		return super.equals(oth) && 
    			Helper.equals(superSaverShippingText, pt.superSaverShippingText) && 
    			Helper.equals(regulatoryFeesText, pt.regulatoryFeesText) && 
    			Helper.equals(ratingCount, pt.ratingCount) && 
    			Helper.equals(unavailableMessage, pt.unavailableMessage) && 
    			Helper.equals(unitPriceText, pt.unitPriceText) && 
    			Helper.equals(ratingStars, pt.ratingStars) && 
    			Helper.equals(shippedAndSoldBy, pt.shippedAndSoldBy) && 
    			Helper.equals(suggestionSource, pt.suggestionSource) && 
    			Helper.equals(listPriceText, pt.listPriceText) && 
    			Helper.equals(formattedSourceTimestamp, pt.formattedSourceTimestamp) && 
    			Helper.equals(productInfo, pt.productInfo) && 
    			Helper.equals(merchantName, pt.merchantName) && 
    			Helper.equals(asin, pt.asin) && 
    			Helper.equals(grandTotalText, pt.grandTotalText) && 
    			Helper.equals(searchTerm, pt.searchTerm) && 
    			Helper.equals(badges, pt.badges) && 
    			Helper.equals(fulfilledBy, pt.fulfilledBy) && 
    			Helper.equals(imageUrl, pt.imageUrl) && 
    			Helper.equals(ourPriceText, pt.ourPriceText) && 
    			Helper.equals(cannotPurchaseMessage, pt.cannotPurchaseMessage) && 
    			Helper.equals(activeCustomerId, pt.activeCustomerId) && 
    			Helper.equals(byLineText, pt.byLineText) && 
    			Helper.equals(deliveryEstimate, pt.deliveryEstimate) && 
    			Helper.equals(grandTotalWithoutRegulatoryFeesText, pt.grandTotalWithoutRegulatoryFeesText);
    	}
    
    }
