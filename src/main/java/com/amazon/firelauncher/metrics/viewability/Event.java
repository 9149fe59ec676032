package com.amazon.firelauncher.metrics.viewability;

/**
 * Represents an event (impression, click, etc.) and wraps its type and its resultant feedback
 */
public class Event {

    /**
     * Shared instances. Event does not override equals, so equality is identity. Feedback set on
     * one of these changes it for every holder.
     */
    public static final Event VIEWABLE_IMPRESSION_GROUPM = new Event(EventType.VIEWABLE_IMPRESSION_GROUPM);
    public static final Event VIEWABLE_IMPRESSION_MRC = new Event(EventType.VIEWABLE_IMPRESSION_MRC);
    public static final Event IMPRESSION = new Event(EventType.IMPRESSION);
    public static final Event CLICK = new Event(EventType.CLICK);
    public static final Event STREAM = new Event(EventType.STREAM);

    private final EventType eventType;
    /**
     * Empty until set. The setter stores whatever it is given, including null.
     */
    private String userFeedback = "";

    public Event(EventType type) {
        this.eventType = type;
    }

    public EventType getEventType() {
        return eventType;
    }

    public String name() {
        return eventType.name();
    }

    /**
     * Sets the user feedback of the event
     */
    public void setUserFeedback(String userFeedback) {
        this.userFeedback = userFeedback;
    }

    /**
     * @return the user feedback of the event
     */
    public String getUserFeedback() {
        return userFeedback;
    }
}
