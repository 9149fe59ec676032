package com.amazon.dee.web.coral.model.templates;

/**
 * One rendition of an image. Its size appears both as a text label and as pixel width and height,
 * and nothing here keeps them consistent.
 */
public class ImageInstance {

    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.templates.ImageInstance");
    /**
     * Boxed so an absent value can be null. Unboxing a null to int throws NullPointerException,
     * and the same holds for heightPixels.
     */
    private Integer widthPixels;
    private String darkBackgroundUrl;
    /**
     * Free text. ImageSizeEnum lists known labels, but any string, including null, is accepted.
     */
    private String size;
    private Integer heightPixels;
    private String url;


    /**
     * Gets the widthPixels.
     *
     * @return a widthPixels
     */
    public Integer getWidthPixels() {
        return this.widthPixels;
    }


    /**
     * Sets the widthPixels.
     *
     * @param widthPixels the widthPixels to set
     */
    public void setWidthPixels(Integer widthPixels) {
        this.widthPixels = widthPixels;
    }


    /**
     * Gets the darkBackgroundUrl.
     *
     * @return a darkBackgroundUrl
     */
    public String getDarkBackgroundUrl() {
        return this.darkBackgroundUrl;
    }


    /**
     * Sets the darkBackgroundUrl.
     *
     * @param darkBackgroundUrl the darkBackgroundUrl to set
     */
    public void setDarkBackgroundUrl(String darkBackgroundUrl) {
        this.darkBackgroundUrl = darkBackgroundUrl;
    }


    /**
     * Gets the size.
     *
     * @return a size
     */
    public String getSize() {
        return this.size;
    }


    /**
     * Sets the size.
     *
     * @param size the size to set
     */
    public void setSize(String size) {
        this.size = size;
    }


    /**
     * Gets the heightPixels.
     *
     * @return a heightPixels
     */
    public Integer getHeightPixels() {
        return this.heightPixels;
    }


    /**
     * Sets the heightPixels.
     *
     * @param heightPixels the heightPixels to set
     */
    public void setHeightPixels(Integer heightPixels) {
        this.heightPixels = heightPixels;
    }


    /**
     * Gets the url.
     *
     * @return a url
     */
    public String getUrl() {
        return this.url;
    }


    /**
     * Sets the url.
     *
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int hashCode() {
        // Every field takes part. A new field must be added here and in equals together.
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(ImageInstance.classNameHashCode, this.widthPixels, this.darkBackgroundUrl, this.size, this.heightPixels, this.url);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        // A null argument or any other type returns false.
        if (!(obj instanceof ImageInstance)) {
            return result;
        }
        ImageInstance toCheck = ((ImageInstance)obj);
        result =  (com.amazon.CoralAndroidClient.ClientBase.Helper.equals(widthPixels, toCheck.widthPixels)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(darkBackgroundUrl, toCheck.darkBackgroundUrl)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(size, toCheck.size)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(heightPixels, toCheck.heightPixels)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(url, toCheck.url)
        );
        return result;
    }

}
