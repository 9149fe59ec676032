package com.amazon.fireappscardproducer.apps;

import android.content.Context;

import com.amazon.fireappscardproducer.UserRestrictions;
import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.PlayBackDescriptiveImageItem;

/**
 * Interface for basic app functionalities.
 */
public interface App {

    /**
     * Get the type of this app.
     *
     * @return the type of this app
     */
    String getType();

    /**
     * Get the ID of the app.
     *
     * @return the id of app
     */
    AppId getId();

    /**
     * Get the label of this app.
     *
     * @return the label of this app
     */
    String getLabel();

    /**
     * Get the image path of this app.
     *
     * @return the image path of this app
     */
    String getImagePath();

    /**
     * Is the app suppressed.
     *
     * @return true if the app is suppressed
     */
    boolean isSuppressed();

    /**
     * Was the app recently accessed.
     *
     * @return true if the app was recently accessed by the user
     */
    boolean wasAccessed();

    /**
     * Get the time the app was last used, null if it has never been used.
     *
     * @return the last usage time of this app, null if the app has never been used
     */
    Long getLastUsageTime();

    /**
     * Get the Amazon Standard Identification Number.
     *
     * @return the asin
     */
    String getAsin();

    /**
     * Convert this app into a CMS DescriptiveImageItem.
     *
     * @param producerContext The request context to use in computing dynamic fields such as actions
     * @param cardAction The CardAction to use for this card
     * @param userRestrictions The representation of the restrictions on this user.
     * @return DescriptiveImageItem the image item of this app
     * @throws Exception for any unexpected exception when rendering the DescriptiveImageItem
     */
    DescriptiveImageItem toDescriptiveImageItem(
            Context producerContext,
            Action cardAction,
            UserRestrictions userRestrictions) throws Exception;

    /**
     * Convert this app into a CMS DescriptiveImageItem.
     *
     * @param producerContext The request context to use in computing dynamic fields such as actions
     * @param cardAction The CardAction to use for this card
     * @param userRestrictions The representation of the restrictions on this user.
     * @param priority The priority of this app item.
     * @return DescriptiveImageItem the image item of this app
     * @throws Exception for any unexpected exception when rendering the DescriptiveImageItem
     */
    DescriptiveImageItem toDescriptiveImageItem(
            Context producerContext,
            Action cardAction,
            UserRestrictions userRestrictions,
            int priority) throws Exception;

    /**
     * Convert this app into a CMS ImageItem.
     *
     * @param producerContext The request context to use in computing dynamic fields such as actions
     * @param cardAction The CardAction to use for this card
     * @param userRestrictions The representation of the restrictions on this user.
     * @return ImageItem the image item of this app
     * @throws Exception for any unexpected exception when rendering the ImageItem
     */
    ImageItem toImageItem(
            Context producerContext,
            Action cardAction,
            UserRestrictions userRestrictions) throws Exception;

    /**
     * Convert this app into a CMS PlayBackDescriptiveImageItem.
     *
     * @param producerContext The request context to use in computing dynamic fields such as actions
     * @param cardAction The CardAction to use for this card
     * @param userRestrictions The representation of the restrictions on this user.
     * @return PlayBackDescriptiveImageItem the DescriptiveImageItem of this app
     * @throws Exception for any unexpected exception when rendering the DescriptiveImageItem
     */
    PlayBackDescriptiveImageItem toPlayBackDescriptiveImageItem(
            Context producerContext,
            Action cardAction,
            UserRestrictions userRestrictions) throws Exception;

    /**
     * Package part of the app's identity. AppCategoryProvider uses it alone as the key for
     * predefined categories, so every activity of a package gets the same categories.
     * CardAppIconInventory combines it with the activity name to name the icon file.
     */
    String getPackageName();

    /**
     * Activity part of the identity. Together with the package name it forms an AppId, whose
     * string form joins both parts with '#'. AppId.parse rejects any string that does not split
     * into exactly two parts, so neither part may contain '#'.
     */
    String getActivityName();
}
