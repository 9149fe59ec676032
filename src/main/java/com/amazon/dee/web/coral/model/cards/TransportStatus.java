/*
 * One entry of TransportStatusCard's status list: an id and a name, a color and an image for
 * display, and a delay flag with a message. The class has no parent state, so hashCode and equals
 * cover just these six fields, and two entries match only when every one of them matches, the flag
 * included.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class TransportStatus {

    public TransportStatus() {
    }

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.TransportStatus");

    private String transportColor;

    private String transportImage;

    private String id;

    private String name;

    /**
     * Primitive boolean, so a new status reports not delayed until setDelayed(true) is called;
     * there is no unset state.
     */
    private boolean delayed;

    /**
     * Not tied to the flag: nothing here clears or requires the message when delayed changes.
     */
    private String delayMessage;



    public String getTransportColor() {
        return transportColor;
    }

    public void setTransportColor(String transportColor) {
        this.transportColor = transportColor;
    }

    public String getTransportImage() {
        return transportImage;
    }

    public void setTransportImage(String transportImage) {
        this.transportImage = transportImage;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDelayed() {
        return delayed;
    }

    public void setDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    public String getDelayMessage() {
        return delayMessage;
    }

    public void setDelayMessage(String delayMessage) {
        this.delayMessage = delayMessage;
    }

    @Override
    public int hashCode() {
        // All six fields are hashed, the flag included; since any of them can be changed through a
        // setter, an instance changed after it was put in a hash-based collection may no longer be
        // found there.
        return Helper.hash(
                classNameHashCode,
                transportColor,
                transportImage,
                id,
                name,
                delayed,
                delayMessage
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TransportStatus)) return false;
        TransportStatus target = (TransportStatus) obj;
        return (
                Helper.equals(transportColor, target.transportColor) &&
                Helper.equals(transportImage, target.transportImage) &&
                Helper.equals(id, target.id) &&
                Helper.equals(name, target.name) &&
                Helper.equals(delayed, target.delayed) &&
                Helper.equals(delayMessage, target.delayMessage)
        );
    }

}
