/*
 * Groups a title and an ordered list of StandardCard slides; it extends Card directly, as
 * SportsCard does, rather than SportsBaseCard, so it inherits none of the base sports card state.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

// Representation of the slideshow version of the Games
public class SportsSlideshowCard extends Card {
  private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.SportsSlideshowCard");

  private String title;
  private List<StandardCard> slides;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<StandardCard> getSlides() {
        return slides;
    }

    public void setSlides(List<StandardCard> slides) {
        this.slides = slides;
    }
    /**
     * Combines the Card hash with the title and the slide list; since slides is kept by reference,
     * adding or removing slides after it is set changes the hash.
     */
    @Override
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, title, slides);
    }

    @Override
    public boolean equals(Object object) {
        if(!(object instanceof SportsSlideshowCard)) return false;

        SportsSlideshowCard cast = (SportsSlideshowCard) object;
        return super.equals(object) &&
               Helper.equals(this.title, cast.title) &&
               Helper.equals(this.slides, cast.slides);
    }
}
