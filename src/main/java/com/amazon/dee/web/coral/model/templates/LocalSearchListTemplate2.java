package com.amazon.dee.web.coral.model.templates;

import java.util.List;

/**
 * A list of PointOfInterest results with its query and metadata. Unlike LocalSearchListTemplate1,
 * its title is a plain String and its rows are PointOfInterest objects.
 */
public class LocalSearchListTemplate2 extends Template {

    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.templates.LocalSearchListTemplate2");
    private String title;
    /**
     * Free text. No set of sort values is defined or checked here, and this class never reorders
     * pointOfInterests.
     */
    private String sortType;
    /**
     * A plain String, not a list of MessageContainer as in the list rows. It is stored unparsed.
     */
    private String onInteraction;
    private LocalSearchQuery searchQuery;
    private LocalSearchOemMetadata oemMetadata;
    /**
     * Held by reference. Caller edits to the list change equals and hashCode.
     */
    private List<PointOfInterest> pointOfInterests;


    /**
     * Gets the title.
     *
     * @return a title
     */
    public String getTitle() {
        return this.title;
    }


    /**
     * Sets the title.
     *
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Gets the sortType.
     *
     * @return a sortType
     */
    public String getSortType() {
        return this.sortType;
    }


    /**
     * Sets the sortType.
     *
     * @param sortType the sortType to set
     */
    public void setSortType(String sortType) {
        this.sortType = sortType;
    }


    /**
     * Gets the onInteraction.
     *
     * @return a onInteraction
     */
    public String getOnInteraction() {
        return this.onInteraction;
    }


    /**
     * Sets the onInteraction.
     *
     * @param onInteraction the onInteraction to set
     */
    public void setOnInteraction(String onInteraction) {
        this.onInteraction = onInteraction;
    }


    /**
     * Gets the searchQuery.
     *
     * @return a searchQuery
     */
    public LocalSearchQuery getSearchQuery() {
        return this.searchQuery;
    }


    /**
     * Sets the searchQuery.
     *
     * @param searchQuery the searchQuery to set
     */
    public void setSearchQuery(LocalSearchQuery searchQuery) {
        this.searchQuery = searchQuery;
    }


    /**
     * Gets the oemMetadata.
     *
     * @return a oemMetadata
     */
    public LocalSearchOemMetadata getOemMetadata() {
        return this.oemMetadata;
    }


    /**
     * Sets the oemMetadata.
     *
     * @param oemMetadata the oemMetadata to set
     */
    public void setOemMetadata(LocalSearchOemMetadata oemMetadata) {
        this.oemMetadata = oemMetadata;
    }


    /**
     * Gets the pointOfInterests.
     *
     * @return a pointOfInterests
     */

    public List<PointOfInterest> getPointOfInterests() {
        return this.pointOfInterests;
    }


    /**
     * Sets the pointOfInterests.
     *
     * @param pointOfInterests  the pointOfInterests to set
     */
    public void setPointOfInterests(List<PointOfInterest> pointOfInterests) {
        this.pointOfInterests = pointOfInterests;
    }

    @Override
    public int hashCode() {
        // Template hash, class seed, then the six fields. equals must compare the same six.
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(super.hashCode(), LocalSearchListTemplate2.classNameHashCode, this.title, this.sortType, this.onInteraction, this.searchQuery, this.oemMetadata, this.pointOfInterests);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        // A null argument and unrelated types return false.
        if (!(obj instanceof LocalSearchListTemplate2)) {
            return result;
        }
        LocalSearchListTemplate2 toCheck = ((LocalSearchListTemplate2)obj);
        // The Template part is compared first, and && stops at the first field that differs.
        result =  (super.equals(obj) &&
                com.amazon.CoralAndroidClient.ClientBase.Helper.equals(title, toCheck.title)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(sortType, toCheck.sortType)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(onInteraction, toCheck.onInteraction)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(searchQuery, toCheck.searchQuery)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(oemMetadata, toCheck.oemMetadata)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(pointOfInterests, toCheck.pointOfInterests)
        );
        return result;
    }

}
