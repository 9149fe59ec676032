/*
 * Card that shows a titled list of TransportStatus entries with a type string and primary actions,
 * built on Card's common fields. hashCode and equals first defer to Card and then cover the four
 * fields declared here, so the whole status list counts toward card equality.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class TransportStatusCard extends Card {

    public TransportStatusCard() {
    }

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.TransportStatusCard");

    private String title;

    private List<CardAction> primaryActions;

    /**
     * Order and duplicates are whatever the setter receives; nothing here sorts or filters the
     * entries.
     */
    private List<TransportStatus> transportStatusList;

    /**
     * Free-form type string, not checked against any set of values here.
     */
    private String transportStatusType;



    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<CardAction> getPrimaryActions() {
        return primaryActions;
    }

    public void setPrimaryActions(List<CardAction> primaryActions) {
        this.primaryActions = primaryActions;
    }

    public List<TransportStatus> getTransportStatusList() {
        return transportStatusList;
    }

    public void setTransportStatusList(List<TransportStatus> transportStatusList) {
        this.transportStatusList = transportStatusList;
    }

    public String getTransportStatusType() {
        return transportStatusType;
    }

    public void setTransportStatusType(String transportStatusType) {
        this.transportStatusType = transportStatusType;
    }

    @Override
    public int hashCode() {
        return Helper.hash(
                super.hashCode(),
                classNameHashCode,
                title,
                primaryActions,
                transportStatusList,
                transportStatusType
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TransportStatusCard)) return false;
        TransportStatusCard target = (TransportStatusCard) obj;
        // super.equals is called on the cast target first, so cards whose Card fields differ are
        // unequal before any field of this class is read.
        return (
                super.equals(target) &&
                Helper.equals(title, target.title) &&
                Helper.equals(primaryActions, target.primaryActions) &&
                Helper.equals(transportStatusList, target.transportStatusList) &&
                Helper.equals(transportStatusType, target.transportStatusType)
        );
    }

}
