/*
 * Groups news entries under one category label. Each entry is typed as the base CardAction, so any
 * action subtype can sit in the list; NewsSummaryCard holds a list of these.
 */
package com.amazon.dee.web.coral.model.cards;

public class NewsCategory { 

    public NewsCategory() {

    }

    private String category;

    /**
     * Because the element type is CardAction, subtypes such as NavigateAction can be stored side
     * by side.
     */
    private java.util.List<CardAction> newsItems;

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public java.util.List<CardAction> getNewsItems() {
        return this.newsItems;
    }

    public void setNewsItems(java.util.List<CardAction> newsItems) {
        this.newsItems = newsItems;
    }

    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.cards.NewsCategory");
    public int hashCode() {
        // There is no parent to call, so the seed, category and newsItems form the full hash.
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(NewsCategory.classNameHashCode, this.category, this.newsItems);
    }

    public boolean equals(Object object) {
        if (!(object instanceof NewsCategory)) { return false; }

        NewsCategory other = (NewsCategory)object;
        // The category label is compared before the item lists.
        return com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.category, other.category) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.newsItems, other.newsItems) 
            ;
    }

}
