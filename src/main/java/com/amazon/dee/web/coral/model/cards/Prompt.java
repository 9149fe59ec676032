/*
 * Value object pairing a ttsUrl string with an ssml string. Equality and hashing cover both, and
 * hashing is seeded by a hash of the qualified class name.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

    public class Prompt {
    	private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.Prompt");
    
    	private String ttsUrl;
    
    	private String ssml;
    
    
    	public String getTtsUrl() {
    		return ttsUrl;
    	}
    
    	public void setTtsUrl(String obj) {
    		ttsUrl = obj;
    	}
    
    	public String getSsml() {
    		return ssml;
    	}
    
    	public void setSsml(String obj) {
    		ssml = obj;
    	}
    
    
    	public int hashCode() {
    		return Helper.hash(
    			Prompt.classNameHashCode,
    			ttsUrl,
    			ssml);
    	}
    
    	public boolean equals(Object oth) {
    		if (!(oth instanceof Prompt))
    				return false;
    		Prompt pt = (Prompt)oth;
    		// Both strings go through Helper.equals; ttsUrl is checked first, and a mismatch there
    		// skips the ssml comparison.
    		return Helper.equals(ttsUrl, pt.ttsUrl) && 
    			Helper.equals(ssml, pt.ssml);
    	}
    
    }
