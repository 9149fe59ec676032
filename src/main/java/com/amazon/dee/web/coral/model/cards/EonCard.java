/*
 * Extends Card with display text, three boolean flags, an account holder name, a count of
 * remaining events, and two lists holding links and events. Setters store the given references as
 * they are, so a list passed in stays shared with the caller, and later changes to it show through
 * the getters, hashCode and equals. hashCode and equals cover the same eleven fields after the
 * parent's state.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class EonCard extends Card {
    private transient static final int classNameHashCode =
        Helper.hash("com.amazon.dee.web.coral.model.cards.EonCard");
/**
 * The three flags are primitive booleans and read false until set. Their getters carry the isIs
 * prefix because each is "is" joined to a field name that already starts with "is".
 */
private boolean isCreateEventCard;
private boolean isNoWriteToCalendarCard;
private String title;
/**
 * This card keeps its descriptive text as a list of strings, whereas ErrorCard holds it as a
 * single string.
 */
private List<String> descriptiveText;
private String subtitle;
private boolean isNoLinkedCalendarCard;
private String accountHolderName;
/**
 * remainingEvents is a boxed Integer, so it can be null when no count was set, which the boolean
 * flags cannot.
 */
private Integer remainingEvents;
private List<EonLink> eonLinks;
/**
 * The setter does not check this value against EonMoreEventBehaviorEnum.values(), so any string,
 * including null, is stored.
 */
private String moreEventBehavior;
private List<EonEvent> eonEventList;

public boolean isIsCreateEventCard() {
        return isCreateEventCard;
    }

public void setIsCreateEventCard(boolean isCreateEventCard) {
        this.isCreateEventCard = isCreateEventCard;
    }

public boolean isIsNoWriteToCalendarCard() {
        return isNoWriteToCalendarCard;
    }

public void setIsNoWriteToCalendarCard(boolean isNoWriteToCalendarCard) {
        this.isNoWriteToCalendarCard = isNoWriteToCalendarCard;
    }

public String getTitle() {
        return title;
    }

public void setTitle(String title) {
        this.title = title;
    }

public List<String> getDescriptiveText() {
        return descriptiveText;
    }

public void setDescriptiveText(List<String> descriptiveText) {
        this.descriptiveText = descriptiveText;
    }

public String getSubtitle() {
        return subtitle;
    }

public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

public boolean isIsNoLinkedCalendarCard() {
        return isNoLinkedCalendarCard;
    }

public void setIsNoLinkedCalendarCard(boolean isNoLinkedCalendarCard) {
        this.isNoLinkedCalendarCard = isNoLinkedCalendarCard;
    }

public String getAccountHolderName() {
        return accountHolderName;
    }

public void setAccountHolderName(String accountHolderName) {
        this.accountHolderName = accountHolderName;
    }

public Integer getRemainingEvents() {
        return remainingEvents;
    }

public void setRemainingEvents(Integer remainingEvents) {
        this.remainingEvents = remainingEvents;
    }

public List<EonLink> getEonLinks() {
        return eonLinks;
    }

public void setEonLinks(List<EonLink> eonLinks) {
        this.eonLinks = eonLinks;
    }

public String getMoreEventBehavior() {
        return moreEventBehavior;
    }

public void setMoreEventBehavior(String moreEventBehavior) {
        this.moreEventBehavior = moreEventBehavior;
    }

public List<EonEvent> getEonEventList() {
        return eonEventList;
    }

public void setEonEventList(List<EonEvent> eonEventList) {
        this.eonEventList = eonEventList;
    }

@Override
  public int hashCode() {
    // Starts from the parent's hash and the class-name seed, then mixes in all eleven fields in
    // declaration order, the same fields that equals compares.
    return Helper.hash(super.hashCode(), classNameHashCode, isCreateEventCard, isNoWriteToCalendarCard, 
    title, descriptiveText, subtitle, isNoLinkedCalendarCard, accountHolderName, remainingEvents, 
    eonLinks, moreEventBehavior, eonEventList);
  }
  
@Override
public boolean equals(Object object) {
        // Rejects null and every object that is not an EonCard, so the cast below cannot fail.
        if (!(object instanceof EonCard)) {
            return false;
        }
        EonCard that = (EonCard) object;
        return super.equals(that)
        && Helper.equals(this.isCreateEventCard, that.isCreateEventCard)
        && Helper.equals(this.isNoWriteToCalendarCard, that.isNoWriteToCalendarCard)
        && Helper.equals(this.title, that.title)
        && Helper.equals(this.descriptiveText, that.descriptiveText)
        && Helper.equals(this.subtitle, that.subtitle)
        && Helper.equals(this.isNoLinkedCalendarCard, that.isNoLinkedCalendarCard)
        && Helper.equals(this.accountHolderName, that.accountHolderName)
        && Helper.equals(this.remainingEvents, that.remainingEvents)
        && Helper.equals(this.eonLinks, that.eonLinks)
        && Helper.equals(this.moreEventBehavior, that.moreEventBehavior)
        && Helper.equals(this.eonEventList, that.eonEventList);
     }
}
