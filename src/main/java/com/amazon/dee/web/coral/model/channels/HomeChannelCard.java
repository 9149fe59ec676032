/*
 * A home-channel card extending Card with display fields (title, icon data, route, context,
 * message bundle, localization arguments), publish and expiry times, publisher and card id, and
 * nested action and content lists. Equality checks the type first, then defers to Card's equals,
 * then compares all fifteen of its own fields; hashCode likewise starts from Card's hash. Setters
 * store values and list references unchanged, with no validation, so the object is a plain data
 * carrier.
 */
package com.amazon.dee.web.coral.model.channels;

import com.amazon.CoralAndroidClient.ClientBase.Helper;
import com.amazon.dee.web.coral.model.cards.Card;

import java.util.List;

public class HomeChannelCard extends Card {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.channels.HomeChannelCard");
    private List<LocalizationArgs> localizationArgs;
    private String title;
    private String channelsCardType;
    private String context;
    private String iconAssetType;
    private String route;
    private String messageBundle;
    private String iconAssetId;
    private String iconUrl;
    /**
     * publishes and expires are primitive longs, so an unset value reads as 0 rather than null,
     * and no ordering between the two is checked.
     */
    private long publishes;
    private String publisher;
    private String cardId;
    /**
     * Declared as the base type, so it can hold any of the action subclasses, such as
     * DismissCardAction or OpenUrlAction.
     */
    private List<CardAction> actions;
    private long expires;
    private List<CardContent> content;

    public List<LocalizationArgs> getLocalizationArgs() {
        return localizationArgs;
    }

    public void setLocalizationArgs(List<LocalizationArgs> localizationArgs) {
        this.localizationArgs = localizationArgs;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChannelsCardType() {
        return channelsCardType;
    }

    public void setChannelsCardType(String channelsCardType) {
        this.channelsCardType = channelsCardType;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getIconAssetType() {
        return iconAssetType;
    }

    public void setIconAssetType(String iconAssetType) {
        this.iconAssetType = iconAssetType;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getMessageBundle() {
        return messageBundle;
    }

    public void setMessageBundle(String messageBundle) {
        this.messageBundle = messageBundle;
    }

    public String getIconAssetId() {
        return iconAssetId;
    }

    public void setIconAssetId(String iconAssetId) {
        this.iconAssetId = iconAssetId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public long getPublishes() {
        return publishes;
    }

    public void setPublishes(long publishes) {
        this.publishes = publishes;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public List<CardAction> getActions() {
        return actions;
    }

    public void setActions(List<CardAction> actions) {
        this.actions = actions;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public List<CardContent> getContent() {
        return content;
    }

    /**
     * Stored by reference like the other lists; each content item carries its own actions,
     * separate from this card-level actions list.
     */
    public void setContent(List<CardContent> content) {
        this.content = content;
    }


    @Override
    public int hashCode() {
        // Every field compared in equals is fed in here in the same order, so keep the two lists
        // in step when adding a field so that equal cards hash equally. The parent's hash goes
        // first so Card's own state is included.
        return Helper.hash(super.hashCode(), classNameHashCode, localizationArgs, title, channelsCardType, context, iconAssetType, route, messageBundle, iconAssetId, iconUrl, publishes, publisher, cardId, actions, expires, content);
    }

    @Override
    public boolean equals(Object that) {
        // The type check runs before super.equals, so Card's comparison only sees objects already
        // known to be a HomeChannelCard or a subclass.
        if (!(that instanceof HomeChannelCard)) {
            return false;
        }
        if (!super.equals(that)) {
            return false;
        }

        HomeChannelCard thatHomeChannelCard = (HomeChannelCard) that;
        // Fields are compared in declaration order, and the chain stops at the first mismatch.
        return Helper.equals(localizationArgs, thatHomeChannelCard.localizationArgs) &&
                Helper.equals(title, thatHomeChannelCard.title) &&
                Helper.equals(channelsCardType, thatHomeChannelCard.channelsCardType) &&
                Helper.equals(context, thatHomeChannelCard.context) &&
                Helper.equals(iconAssetType, thatHomeChannelCard.iconAssetType) &&
                Helper.equals(route, thatHomeChannelCard.route) &&
                Helper.equals(messageBundle, thatHomeChannelCard.messageBundle) &&
                Helper.equals(iconAssetId, thatHomeChannelCard.iconAssetId) &&
                Helper.equals(iconUrl, thatHomeChannelCard.iconUrl) &&
                Helper.equals(publishes, thatHomeChannelCard.publishes) &&
                Helper.equals(publisher, thatHomeChannelCard.publisher) &&
                Helper.equals(cardId, thatHomeChannelCard.cardId) &&
                Helper.equals(actions, thatHomeChannelCard.actions) &&
                Helper.equals(expires, thatHomeChannelCard.expires) &&
                Helper.equals(content, thatHomeChannelCard.content);
    }
}
