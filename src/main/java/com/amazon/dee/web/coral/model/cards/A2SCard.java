/*
 * Value object for one card kind with eleven optional fields, ten of them text and one a
 * CardAction list, exposed through plain getters and setters. equals and hashCode extend the Card
 * base with every field. Fields are set one by one after construction, so any field left unset
 * stays null.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class A2SCard extends Card
{
    /**
     * Hash of the fully qualified class name, mixed into hashCode so that card types holding the
     * same field values usually get different hashes.
     */
    private static final int classNameHashCode =
            Helper.hash("com.amazon.dee.web.coral.model.cards.A2SCard");

    private String listPrice;

    private String developer;

    private String subTitle;

    private String iconUrl;

    private String title;

    private String examplePhrase;

    /**
     * Held by reference: setPrimaryActions keeps the caller's list rather than a copy, so changing
     * that list later changes this card's equality and hash.
     */
    private List<CardAction> primaryActions;

    private String skillTitle;

    private String priceDescription;

    private String description;

    private String price;

    public String getListPrice()
    {
        return listPrice;
    }

    public void setListPrice(String listPrice)
    {
        this.listPrice = listPrice;
    }

    public String getDeveloper()
    {
        return developer;
    }

    public void setDeveloper(String developer)
    {
        this.developer = developer;
    }

    public String getSubTitle()
    {
        return subTitle;
    }

    public void setSubTitle(String subTitle)
    {
        this.subTitle = subTitle;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getExamplePhrase()
    {
        return examplePhrase;
    }

    public void setExamplePhrase(String examplePhrase)
    {
        this.examplePhrase = examplePhrase;
    }

    public List<CardAction> getPrimaryActions()
    {
        return primaryActions;
    }

    public void setPrimaryActions(List<CardAction> primaryActions)
    {
        this.primaryActions = primaryActions;
    }

    public String getSkillTitle()
    {
        return skillTitle;
    }

    public void setSkillTitle(String skillTitle)
    {
        this.skillTitle = skillTitle;
    }

    public String getPriceDescription()
    {
        return priceDescription;
    }

    public void setPriceDescription(String priceDescription)
    {
        this.priceDescription = priceDescription;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getPrice()
    {
        return price;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    /**
     * Folds the Card base hash, the class-name hash and all eleven fields through Helper.hash,
     * using the same fields equals compares, so equal cards get equal hashes. Changing a field
     * after the card is placed in a hash-based collection changes its hash.
     */
    public int hashCode()
    {
        return Helper.hash(
            super.hashCode(),
            classNameHashCode,
            listPrice,
            developer,
            subTitle,
            iconUrl,
            title,
            examplePhrase,
            primaryActions,
            skillTitle,
            priceDescription,
            description,
            price);
    }

    public boolean equals(Object object)
    {
        // The instanceof test also rejects null, so equals(null) returns false without a separate
        // null check.
        if (!(object instanceof A2SCard))
        {
            return false;
        }
        A2SCard other = (A2SCard) object;

        // The Card base comparison runs first, and the && chain stops at the first field that
        // differs.
        return super.equals(object) &&
                Helper.equals(listPrice, other.listPrice) &&
                Helper.equals(developer, other.developer) &&
                Helper.equals(subTitle, other.subTitle) &&
                Helper.equals(iconUrl, other.iconUrl) &&
                Helper.equals(title, other.title) &&
                Helper.equals(examplePhrase, other.examplePhrase) &&
                Helper.equals(primaryActions, other.primaryActions) &&
                Helper.equals(skillTitle, other.skillTitle) &&
                Helper.equals(priceDescription, other.priceDescription) &&
                Helper.equals(description, other.description) &&
                Helper.equals(price, other.price);
    }
}
