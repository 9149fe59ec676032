/*
 * Mutable record for one film: title, years, running time, rating, certificates, cast, trailer
 * link and image URLs, each read and written through a plain getter and setter. hashCode and
 * equals cover all fourteen fields through Helper, so equals needs Helper.equals to accept every
 * field pair. Lists and the map are held by reference, so changes the caller makes after setting
 * them alter this object's hash and equality.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;
import java.util.Map;

public class IMDBMovie {
    /**
     * A boxed Integer, so an unknown year stays null rather than reading as 0. displayYear holds
     * the text form separately, and nothing here keeps the two in step.
     */
    private Integer year;
    private String displayRunningTime;
    private List<String> certificates;
    private String title;
    private String displayYear;
    /**
     * Also boxed and nullable. displayRunningTime is an independent string and is not derived from
     * this number.
     */
    private Integer runningTimeInMinutes;
    private String id;
    /**
     * A primitive double, so an unset rating reads as 0.0 and cannot be told apart from a real
     * zero.
     */
    private double rating;
    private String dataSource;
    private List<IMDBPerson> cast;
    /**
     * Upper bound of the rating scale, stored as a long, which is also 0 when unset. Nothing here
     * checks rating against it, for example a rating of 7.5 with a ratingMax of 10.
     */
    private long ratingMax;
    private String displayRating;
    private String trailerUrl;
    /**
     * Keys and values are plain strings, and this class sets no rule on which keys appear.
     */
    private Map<String, String> imageURLs;

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.IMDBMovie");

    public Integer getYear()
    {
        return year;
    }

    public void setYear(Integer year)
    {
        this.year = year;
    }

    public String getDisplayRunningTime()
    {
        return displayRunningTime;
    }

    public void setDisplayRunningTime(String displayRunningTime)
    {
        this.displayRunningTime = displayRunningTime;
    }

    public List<String> getCertificates()
    {
        return certificates;
    }

    public void setCertificates(List<String> certificates)
    {
        this.certificates = certificates;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDisplayYear()
    {
        return displayYear;
    }

    public void setDisplayYear(String displayYear)
    {
        this.displayYear = displayYear;
    }

    public Integer getRunningTimeInMinutes()
    {
        return runningTimeInMinutes;
    }

    public void setRunningTimeInMinutes(Integer runningTimeInMinutes)
    {
        this.runningTimeInMinutes = runningTimeInMinutes;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public double getRating()
    {
        return rating;
    }

    public void setRating(double rating)
    {
        this.rating = rating;
    }

    public String getDataSource()
    {
        return dataSource;
    }

    public void setDataSource(String dataSource)
    {
        this.dataSource = dataSource;
    }

    public List<IMDBPerson> getCast()
    {
        return cast;
    }

    public void setCast(List<IMDBPerson> cast)
    {
        this.cast = cast;
    }

    public long getRatingMax()
    {
        return ratingMax;
    }

    public void setRatingMax(long ratingMax)
    {
        this.ratingMax = ratingMax;
    }

    public String getDisplayRating()
    {
        return displayRating;
    }

    public void setDisplayRating(String displayRating)
    {
        this.displayRating = displayRating;
    }

    public String getTrailerUrl()
    {
        return trailerUrl;
    }

    public void setTrailerUrl(String trailerUrl)
    {
        this.trailerUrl = trailerUrl;
    }

    public Map<String, String> getImageURLs()
    {
        return imageURLs;
    }

    public void setImageURLs(Map<String, String> imageURLs)
    {
        this.imageURLs = imageURLs;
    }

    /**
     * Puts the seed first, then the fourteen fields in declaration order, including the nested
     * cast list of IMDBPerson. Keep the field set identical to the one compared in equals.
     */
    @Override
    public int hashCode() {
        return Helper.hash(
           classNameHashCode,
           year,
           displayRunningTime,
           certificates,
           title,
           displayYear,
           runningTimeInMinutes,
           id,
           rating,
           dataSource,
           cast,
           ratingMax,
           displayRating,
           trailerUrl,
           imageURLs);
    }

    /**
     * instanceof turns away null and other types, and && stops at the first field pair that fails.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IMDBMovie)) {
            return false;
        }

        IMDBMovie other = (IMDBMovie)o;
        return
             Helper.equals(this.year, other.year) &&
             Helper.equals(this.displayRunningTime, other.displayRunningTime) &&
             Helper.equals(this.certificates, other.certificates) &&
             Helper.equals(this.title, other.title) &&
             Helper.equals(this.displayYear, other.displayYear) &&
             Helper.equals(this.runningTimeInMinutes, other.runningTimeInMinutes) &&
             Helper.equals(this.id, other.id) &&
             Helper.equals(this.rating, other.rating) &&
             Helper.equals(this.dataSource, other.dataSource) &&
             Helper.equals(this.cast, other.cast) &&
             Helper.equals(this.ratingMax, other.ratingMax) &&
             Helper.equals(this.displayRating, other.displayRating) &&
             Helper.equals(this.trailerUrl, other.trailerUrl) &&
             Helper.equals(this.imageURLs, other.imageURLs);
    }

}
