/*
 * Extends Card with an action, a title and one descriptive text string, each stored as given.
 * hashCode and equals cover these three fields after the parent's, so any added field must go into
 * both.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class ErrorCard extends Card {
    private transient static final int classNameHashCode =
        Helper.hash("com.amazon.dee.web.coral.model.cards.ErrorCard");
private CardAction action;
private String title;
private String descriptiveText;

public CardAction getAction() {
        return action;
    }

public void setAction(CardAction action) {
        this.action = action;
    }

public String getTitle() {
        return title;
    }

public void setTitle(String title) {
        this.title = title;
    }

public String getDescriptiveText() {
        return descriptiveText;
    }

public void setDescriptiveText(String descriptiveText) {
        this.descriptiveText = descriptiveText;
    }

@Override
  public int hashCode() {
    return Helper.hash(super.hashCode(), classNameHashCode, action, title, descriptiveText);
  }
  
@Override
public boolean equals(Object object) {
        if (!(object instanceof ErrorCard)) {
            return false;
        }
        ErrorCard that = (ErrorCard) object;
        // The action is compared through Helper.equals, so whether two error cards match on it
        // rests on how CardAction values compare.
        return super.equals(that)
        && Helper.equals(this.action, that.action)
        && Helper.equals(this.title, that.title)
        && Helper.equals(this.descriptiveText, that.descriptiveText);
     }
}
