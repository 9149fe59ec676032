/*
 * Holds four independent yes/no product flags with value equality. Every field is a primitive
 * boolean, so an unset flag reads as false.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

    public class ProductInfoBadges {
    	/**
    	 * Per-class hash seed from the qualified name, computed once at class load.
    	 */
    	private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.ProductInfoBadges");
    
    	private boolean addOnItem;
    
    	private boolean primeShipping;
    
    	private boolean primePantry;
    
    	private boolean primeNow;
    
    
    	public boolean isAddOnItem() {
    		return addOnItem;
    	}
    
    	public void setAddOnItem(boolean obj) {
    		addOnItem = obj;
    	}
    
    	public boolean isPrimeShipping() {
    		return primeShipping;
    	}
    
    	public void setPrimeShipping(boolean obj) {
    		primeShipping = obj;
    	}
    
    	public boolean isPrimePantry() {
    		return primePantry;
    	}
    
    	public void setPrimePantry(boolean obj) {
    		primePantry = obj;
    	}
    
    	public boolean isPrimeNow() {
    		return primeNow;
    	}
    
    	public void setPrimeNow(boolean obj) {
    		primeNow = obj;
    	}
    
    
    	/**
    	 * Seeds with the class hash, then adds the four flags in declaration order. Keep this list
    	 * and the one in equals in step when adding a flag.
    	 */
    	public int hashCode() {
    		return Helper.hash(
    			ProductInfoBadges.classNameHashCode,
    			addOnItem,
    			primeShipping,
    			primePantry,
    			primeNow);
    	}
    
    	public boolean equals(Object oth) {
    		if (!(oth instanceof ProductInfoBadges))
    				return false;
    		ProductInfoBadges pt = (ProductInfoBadges)oth;
    		// Each flag is boxed and compared through Helper.equals, and the chain stops at the
    		// first flag that differs.
    		return Helper.equals(Boolean.valueOf(addOnItem), Boolean.valueOf(pt.addOnItem)) && 
    			Helper.equals(Boolean.valueOf(primeShipping), Boolean.valueOf(pt.primeShipping)) && 
    			Helper.equals(Boolean.valueOf(primePantry), Boolean.valueOf(pt.primePantry)) && 
    			Helper.equals(Boolean.valueOf(primeNow), Boolean.valueOf(pt.primeNow));
    	}
    
    }
