/*
 * Card for a video, extending StandardCard with links to the video and to its thumbnail, a
 * marketplace id, a locale and a numeric version. hashCode and equals apply StandardCard's
 * versions first, so the fields inherited from StandardCard count too, and then add the five
 * fields declared here.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class VideoCard extends StandardCard {

    public VideoCard() {
    }

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.VideoCard");

    private String marketplaceId;

    /**
     * Primitive long, so an unset version reads as 0 and can't be told apart from an explicit 0.
     */
    private long version;

    /**
     * The link is a plain string; nothing here checks its form.
     */
    private String linkToVideo;

    private String linkToThumbnail;

    private String locale;



    public String getMarketplaceId() {
        return marketplaceId;
    }

    public void setMarketplaceId(String marketplaceId) {
        this.marketplaceId = marketplaceId;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getLinkToVideo() {
        return linkToVideo;
    }

    public void setLinkToVideo(String linkToVideo) {
        this.linkToVideo = linkToVideo;
    }

    public String getLinkToThumbnail() {
        return linkToThumbnail;
    }

    public void setLinkToThumbnail(String linkToThumbnail) {
        this.linkToThumbnail = linkToThumbnail;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public int hashCode() {
        return Helper.hash(
                super.hashCode(),
                classNameHashCode,
                marketplaceId,
                version,
                linkToVideo,
                linkToThumbnail,
                locale
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof VideoCard)) return false;
        VideoCard target = (VideoCard) obj;
        // The version, both links, the marketplace id and the locale must all match, so the same
        // video under another locale is a different card.
        return (
                super.equals(target) &&
                Helper.equals(marketplaceId, target.marketplaceId) &&
                Helper.equals(version, target.version) &&
                Helper.equals(linkToVideo, target.linkToVideo) &&
                Helper.equals(linkToThumbnail, target.linkToThumbnail) &&
                Helper.equals(locale, target.locale)
        );
    }

}
