/*
 * Holds the parameters of a local search as a plain mutable bean, with no validation or defaults,
 * so every field is null until its setter is called. Each setter stores its argument as given and
 * each getter returns that same reference. hashCode and equals both cover all eleven instance
 * fields, and the hash is seeded with a constant computed from the class name.
 */
package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class LocalSearchQuery {
    /**
     * Computed once, when the class is loaded, from the fully qualified class name, and used only
     * as the first input to hashCode.
     */
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.templates.LocalSearchQuery");

    private String query;

    private List<String> placeFeatures;

    private String queryType;

    private String rankingStrategy;

    private String secondaryRankingStrategy;

    private List<Double> geolocation;

    private String locale;

    /**
     * Boxed, so an unset count stays null rather than defaulting to zero.
     */
    private Integer numOfResults;

    private LocalSearchQuerySearchLocation searchLocation;

    /**
     * A list of lists of doubles, one level deeper than geolocation and destination; nothing here
     * enforces a size on either level.
     */
    private List<List<Double>> route;

    private List<Double> destination;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public List<String> getPlaceFeatures() {
        return placeFeatures;
    }

    /**
     * The list is stored by reference, so later changes to it show through the getter and change
     * what equals and hashCode return, which matters if an instance is used as a map key.
     */
    public void setPlaceFeatures(List<String> placeFeatures) {
        this.placeFeatures = placeFeatures;
    }

    public String getQueryType() {
        return queryType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public String getRankingStrategy() {
        return rankingStrategy;
    }

    public void setRankingStrategy(String rankingStrategy) {
        this.rankingStrategy = rankingStrategy;
    }

    public String getSecondaryRankingStrategy() {
        return secondaryRankingStrategy;
    }

    public void setSecondaryRankingStrategy(String secondaryRankingStrategy) {
        this.secondaryRankingStrategy = secondaryRankingStrategy;
    }

    public List<Double> getGeolocation() {
        return geolocation;
    }

    public void setGeolocation(List<Double> geolocation) {
        this.geolocation = geolocation;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Integer getNumOfResults() {
        return numOfResults;
    }

    public void setNumOfResults(Integer numOfResults) {
        this.numOfResults = numOfResults;
    }

    public LocalSearchQuerySearchLocation getSearchLocation() {
        return searchLocation;
    }

    public void setSearchLocation(LocalSearchQuerySearchLocation searchLocation) {
        this.searchLocation = searchLocation;
    }

    public List<List<Double>> getRoute() {
        return route;
    }

    public void setRoute(List<List<Double>> route) {
        this.route = route;
    }

    public List<Double> getDestination() {
        return destination;
    }

    public void setDestination(List<Double> destination) {
        this.destination = destination;
    }

    /**
     * Auto generated implementation of hash.
     * Calculation of the hash is based on class type and member fields.
     * @return The hash code for this object.
     */
    @Override
    public int hashCode() {
        // Passes exactly the fields that equals compares; a field added to only one of the two
        // methods can make objects that equals treats as equal hash differently.
        return Helper.hash(classNameHashCode, query, placeFeatures, queryType, rankingStrategy,
                secondaryRankingStrategy, geolocation, locale, numOfResults, searchLocation, route,
                destination);
    }

    /**
     * Auto generated implementation of equals.
     * Comparison is recursively based on class type and member fields.
     * @param obj The object to compare
     * @return True if the object are equal, false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false before any field is read;
        // instances of subclasses also pass this check.
        if (!(obj instanceof LocalSearchQuery)) return false;
        LocalSearchQuery other = (LocalSearchQuery)obj;
        // The && chain stops at the first field that differs, so later fields are not compared
        // once a mismatch is found.
        return (Helper.equals(this.query, other.query) &&
            Helper.equals(this.placeFeatures, other.placeFeatures) &&
            Helper.equals(this.queryType, other.queryType) &&
            Helper.equals(this.rankingStrategy, other.rankingStrategy) &&
            Helper.equals(this.secondaryRankingStrategy, other.secondaryRankingStrategy) &&
            Helper.equals(this.geolocation, other.geolocation) &&
            Helper.equals(this.locale, other.locale) &&
            Helper.equals(this.numOfResults, other.numOfResults) &&
            Helper.equals(this.searchLocation, other.searchLocation) &&
            Helper.equals(this.route, other.route) &&
            Helper.equals(this.destination, other.destination));
    }
}
