/*
 * Pairs a link string with a provider string. hashCode uses the class-name seed plus exactly these
 * two fields, and equals compares the same two.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class EonLink {
    private transient static final int classNameHashCode =
        Helper.hash("com.amazon.dee.web.coral.model.cards.EonLink");
private String link;
private String provider;

public String getLink() {
        return link;
    }

public void setLink(String link) {
        this.link = link;
    }

public String getProvider() {
        return provider;
    }

public void setProvider(String provider) {
        this.provider = provider;
    }

@Override
  public int hashCode() {
    return Helper.hash(classNameHashCode, link, provider);
  }
  
@Override
public boolean equals(Object object) {
        if (!(object instanceof EonLink)) {
            return false;
        }
        EonLink that = (EonLink) object;
        // Only the two fields decide equality; the class-name seed affects hashing alone.
        return Helper.equals(this.link, that.link)
        && Helper.equals(this.provider, that.provider);
     }
}
