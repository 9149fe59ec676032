// Stand-in for the recommendations library's recommended item. Besides what the launcher reads, it carries the intent
// URI the intent generator opens it with.
package com.amazon.kindle.p13n.model;

import java.util.List;
import java.util.Map;

public class Recommendation {
    private final String asin;
    private final String title;
    private final String description;
    private final List<String> contributors;
    private final Image image;
    private final double averageRating;
    private final long reviewCount;
    private final String productGroupID;
    private final boolean isAmazonShopProduct;
    private final boolean isMusicStation;
    private final boolean isFeedbackEnabled;
    private final boolean isPrime;
    private final Map<String, String> asinLinkParameters;
    private final String intentUri;

    public Recommendation(final String asin, final String title, final String description,
                          final List<String> contributors, final Image image, final double averageRating,
                          final long reviewCount, final String productGroupID, final boolean isAmazonShopProduct,
                          final boolean isMusicStation, final boolean isFeedbackEnabled, final boolean isPrime,
                          final Map<String, String> asinLinkParameters, final String intentUri) {
        this.asin = asin;
        this.title = title;
        this.description = description;
        this.contributors = contributors;
        this.image = image;
        this.averageRating = averageRating;
        this.reviewCount = reviewCount;
        this.productGroupID = productGroupID;
        this.isAmazonShopProduct = isAmazonShopProduct;
        this.isMusicStation = isMusicStation;
        this.isFeedbackEnabled = isFeedbackEnabled;
        this.isPrime = isPrime;
        this.asinLinkParameters = asinLinkParameters;
        this.intentUri = intentUri;
    }

    public String getAsin() {
        return asin;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getContributors() {
        return contributors;
    }

    public Image getImage() {
        return image;
    }

    public double getAverageRating() {
        return averageRating;
    }

    public long getReviewCount() {
        return reviewCount;
    }

    public String getProductGroupID() {
        return productGroupID;
    }

    public boolean getIsAmazonShopProduct() {
        return isAmazonShopProduct;
    }

    public boolean getIsMusicStation() {
        return isMusicStation;
    }

    public boolean getIsFeedbackEnabled() {
        return isFeedbackEnabled;
    }

    public boolean getIsPrime() {
        return isPrime;
    }

    /** The item's own link parameters; the map is the item's and may be added to. */
    public Map<String, String> getAsinLinkParameters() {
        return asinLinkParameters;
    }

    /** The URI (an intent: URI or a plain URI to view) that opens the item, or null. */
    public String getIntentUri() {
        return intentUri;
    }
}
