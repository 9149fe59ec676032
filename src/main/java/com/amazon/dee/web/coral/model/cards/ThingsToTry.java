/*
 * Holds one suggestion entry with eight String fields: title, description, utterance, format,
 * image URL, learn-more text and URL, and one named bullseye. It does not extend another model
 * type. Its hashCode and equals therefore cover only these eight fields, with no super call.
 * ThingsToTryBaseCard keeps a list of these.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class ThingsToTry {

    /**
     * Class-name hash computed once at load time and used as the first input to hashCode.
     */
    private static final int classNameHashCode =
            Helper.hash("com.amazon.dee.web.coral.model.cards.ThingsToTry");
    /**
     * Field names keep their underscore form, and the getters and setters mirror it exactly, for
     * example getLearn_more_url.
     */
    private String learn_more_url;
    private String image_url;
    private String desc;
    private String format;
    private String learn_more;
    private String bullseye;
    private String utterance;
    private String title;

    public String getLearn_more_url() {
        return learn_more_url;
    }

    public void setLearn_more_url(final String value) {
        learn_more_url = value;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(final String value) {
        image_url = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(final String value) {
        desc = value;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(final String value) {
        format = value;
    }

    public String getLearn_more() {
        return learn_more;
    }

    public void setLearn_more(final String value) {
        learn_more = value;
    }

    public String getBullseye() {
        return bullseye;
    }

    public void setBullseye(final String value) {
        bullseye = value;
    }

    public String getUtterance() {
        return utterance;
    }

    public void setUtterance(final String value) {
        utterance = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String value) {
        title = value;
    }

    /**
     * Starts from the class-name hash rather than super.hashCode(). Object's identity hash would
     * give two equal entries different hashes.
     */
    public int hashCode() {
        return Helper.hash(classNameHashCode, learn_more_url, image_url, desc, format, learn_more, bullseye, utterance, title);
    }

    /**
     * Returns false for null or a non-ThingsToTry, then compares all eight strings pairwise and
     * stops at the first mismatch.
     */
    public boolean equals(final Object o) {
        if (!(o instanceof ThingsToTry)) {
            return false;
        }

        final ThingsToTry other = (ThingsToTry) o;
        return Helper.equals(learn_more_url, other.learn_more_url) && Helper.equals(image_url, other.image_url) && Helper.equals(desc, other.desc) && Helper.equals(format, other.format) && Helper.equals(learn_more, other.learn_more) && Helper.equals(bullseye, other.bullseye) && Helper.equals(utterance, other.utterance) && Helper.equals(title, other.title);
    }
}
