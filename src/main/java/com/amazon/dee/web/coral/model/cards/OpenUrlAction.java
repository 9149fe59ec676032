package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Card Action which causes the UI to open a webpage
 */
public class OpenUrlAction extends CardAction {

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.OpenUrlAction");

    /**
     * The URL that will be opened
     */
    private String url;

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int hashCode() {
        // url feeds both hash and equals; keep the two in step when adding fields.
        return Helper.hash(super.hashCode(), classNameHashCode, url);
    }

    @Override
    public boolean equals(Object object) {
        // instanceof lets subclasses such as OpenAudibleUrlAction pass; after the parent, only url
        // is compared.
        if (!(object instanceof OpenUrlAction)) {
            return false;
        } else {
            OpenUrlAction val = (OpenUrlAction) object;
            return super.equals(object) &&
                    (Helper.equals(url, val.url));
        }
    }

}
