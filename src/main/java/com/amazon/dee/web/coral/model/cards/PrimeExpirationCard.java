/*
 * Card model that adds a CardAction and two strings to the state inherited from Card, with value
 * equality over all of it. hashCode and equals both start from the superclass result. Two
 * instances therefore match only when their Card state and all three fields here match.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

    public class PrimeExpirationCard extends Card {
    	/**
    	 * Hash of the qualified class name, computed once when the class loads and used as a
    	 * per-class seed in hashCode.
    	 */
    	private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.PrimeExpirationCard");
    
    	private CardAction openPrimeSignupAction;
    
    	private String iOSAlternativeText;
    
    	private String text;
    
    
    	public CardAction getOpenPrimeSignupAction() {
    		return openPrimeSignupAction;
    	}
    
    	public void setOpenPrimeSignupAction(CardAction obj) {
    		openPrimeSignupAction = obj;
    	}
    
    	public String getIOSAlternativeText() {
    		return iOSAlternativeText;
    	}
    
    	public void setIOSAlternativeText(String obj) {
    		iOSAlternativeText = obj;
    	}
    
    	public String getText() {
    		return text;
    	}
    
    	public void setText(String obj) {
    		text = obj;
    	}
    
    
    	public int hashCode() {
    		return Helper.hash(
    			super.hashCode(),
    			PrimeExpirationCard.classNameHashCode,
    			openPrimeSignupAction,
    			iOSAlternativeText,
    			text);
    	}
    
    	public boolean equals(Object oth) {
    		if (!(oth instanceof PrimeExpirationCard))
    				return false;
    		PrimeExpirationCard pt = (PrimeExpirationCard)oth;
    		// super.equals runs first and short-circuits, so the three local fields are compared
    		// only after the inherited state already matches.
    		return super.equals(oth) && 
    			Helper.equals(openPrimeSignupAction, pt.openPrimeSignupAction) && 
    			Helper.equals(iOSAlternativeText, pt.iOSAlternativeText) && 
    			Helper.equals(text, pt.text);
    	}
    
    }
