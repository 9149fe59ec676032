package com.amazon.firecard.action;

/**
 * Provides an action for a notification.
 */
public interface NotificationAction {
    /**
     * Returns the action for the notification.
     */
    Action getNotificationAction();
}
