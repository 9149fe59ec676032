/*
 * Immutable app record that turns an installed launchable activity into card template items. The
 * static factories build instances from the package manager, the icon inventory and the store
 * facade. createNewApp starts from scratch, while the update methods copy an existing App and
 * recompute only some of its fields. getAppType classifies each app, and that type later controls
 * which secondary actions the card items get: a remove-from-home broadcast always, plus an
 * uninstall activity for non-system apps when the user is allowed to uninstall. Equality and
 * hashing cover every field.
 */
package com.amazon.fireappscardproducer.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;

import com.amazon.fireappscardproducer.R;
import com.amazon.fireappscardproducer.UserRestrictions;
import com.amazon.firecard.action.Action;
import com.amazon.firecard.producer.util.IntentActions;
import com.amazon.firecard.template.ActivityCountBadge;
import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.PlayBackControl;
import com.amazon.firecard.template.PlayBackDescriptiveImageItem;
import com.amazon.firecard.template.PlayBackItem;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.RemoveActions;
import com.amazon.mas.platform.api.data.ContentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A simple implementation of {@linkplain App}. */
public final class SimpleApp implements App {

    private static final String TAG = FireLog.getTag(SimpleApp.class);
    /**
     * Never passed in; the constructor derives it from packageName and activityName.
     */
    private final AppId appId;
    private final String packageName;
    private final String activityName;
    private final String asin;
    private final String imagePath;
    private final String type;
    private final String label;
    /**
     * Boxed and unchecked by the constructor, so it may be null.
     */
    private final Long lastUsageTime;
    private final boolean wasAccessed;
    private final boolean isSuppressed;

    /**
     * A new app always starts as not accessed and not suppressed. The asin is fetched first
     * because getAppType needs it. Any failure propagates to the caller, for example
     * NameNotFoundException from getAppLabel when the activity is not a launchable activity of the
     * package.
     */
    public static SimpleApp createNewApp(
            String pkg,
            String activity,
            Long usage,
            CardAppIconInventory inventory,
            PackageManagerUtils packageManager,
            AppstoreLockerFacade facade)
            throws Exception {
        String asin = facade.getAsin(pkg);
        boolean wasAccessed = false;
        boolean isSuppressed = false;
        return new SimpleApp(
                pkg,
                activity,
                asin,
                usage,
                wasAccessed,
                isSuppressed,
                inventory.createImageFile(pkg, activity).getAbsolutePath(),
                getAppType(pkg, asin, packageManager, facade),
                packageManager.getAppLabel(pkg, activity));
    }

    /**
     * Keeps the identity, asin, usage time and both flags, and recomputes the icon file, type and
     * label. The type is derived from the asin already stored, because the asin is not fetched
     * again here.
     */
    public static SimpleApp updateApplicationFields(
            App app,
            CardAppIconInventory inventory,
            PackageManagerUtils packageManager,
            AppstoreLockerFacade facade)
            throws Exception {
        return new SimpleApp(
                app.getPackageName(),
                app.getActivityName(),
                app.getAsin(),
                app.getLastUsageTime(),
                app.wasAccessed(),
                app.isSuppressed(),
                inventory.createImageFile(app.getPackageName(), app.getActivityName())
                        .getAbsolutePath(),
                getAppType(app.getPackageName(), app.getAsin(), packageManager, facade),
                packageManager.getAppLabel(app.getPackageName(), app.getActivityName()));
    }

    /**
     * Only the label is reloaded from the package manager. Every other field is copied from the
     * given app.
     */
    public static SimpleApp updateLocalizedFields(App app, PackageManagerUtils packageManager)
            throws NameNotFoundException {
        return new SimpleApp(
                app.getPackageName(),
                app.getActivityName(),
                app.getAsin(),
                app.getLastUsageTime(),
                app.wasAccessed(),
                app.isSuppressed(),
                app.getImagePath(),
                app.getType(),
                packageManager.getAppLabel(app.getPackageName(), app.getActivityName()));
    }

    /**
     * Fetches the asin again and derives the type from that new asin rather than from the stored
     * one. The image path and label are copied unchanged.
     */
    public static SimpleApp updateAppstoreBasedFields(
            App app, PackageManagerUtils packageManager, AppstoreLockerFacade facade)
            throws NameNotFoundException {
        String asin = facade.getAsin(app.getPackageName());
        return new SimpleApp(
                app.getPackageName(),
                app.getActivityName(),
                asin,
                app.getLastUsageTime(),
                app.wasAccessed(),
                app.isSuppressed(),
                app.getImagePath(),
                getAppType(app.getPackageName(), asin, packageManager, facade),
                app.getLabel());
    }

    /**
     * The order of the checks decides the result. A system app is typed "SYSTEM" even if its
     * installer is not the store, so a preloaded system package never becomes "SIDELOADED". The
     * facade's content type is consulted only for non-system apps that were not sideloaded.
     * isSystemApp throws NameNotFoundException when the package is not installed.
     */
    private static String getAppType(
            String pkg, String asin, PackageManagerUtils packageManager, AppstoreLockerFacade facade)
            throws NameNotFoundException {
        // Determine app type.
        // System and sideloaded apps are typed directly. Everything else uses Appstore returned
        // Content Types.
        String type;
        if (packageManager.isSystemApp(pkg)) {
            type = "SYSTEM";
        } else if (packageManager.isSideloaded(pkg)) {
            type = "SIDELOADED";
        } else {
            ContentType contentType = facade.getContentType(asin);
            // A missing content type gives "UNKNOWN". Any content type other than PERIODICAL or
            // GAME falls through to "REGULAR".
            if (contentType == null) {
                type = "UNKNOWN";
            } else if (contentType == ContentType.PERIODICAL) {
                type = "PERIODICAL";
            } else if (contentType == ContentType.GAME) {
                type = "GAME";
            } else {
                type = "REGULAR";
            }
        }

        return type;
    }

    /**
     * packageName, activityName, imagePath, type and label must be non-null, otherwise a
     * NullPointerException is thrown before appId is set. asin and lastUsageTime may be null.
     */
    public SimpleApp(
            String packageName,
            String activityName,
            String asin,
            Long lastUsageTime,
            boolean wasAccessed,
            boolean isSuppressed,
            String imagePath,
            String type,
            String label) {
        this.packageName = Objects.requireNonNull(packageName);
        this.activityName = Objects.requireNonNull(activityName);
        this.asin = asin;
        this.lastUsageTime = lastUsageTime;
        this.wasAccessed = wasAccessed;
        this.isSuppressed = isSuppressed;
        this.imagePath = Objects.requireNonNull(imagePath);
        this.type = Objects.requireNonNull(type);
        this.label = Objects.requireNonNull(label);

        appId = new AppId(packageName, activityName);
    }

    @Override
    public AppId getId() {
        return appId;
    }

    @Override
    public String getAsin() {
        return asin;
    }

    @Override
    public Long getLastUsageTime() {
        return lastUsageTime;
    }

    @Override
    public boolean wasAccessed() {
        return wasAccessed;
    }

    @Override
    public boolean isSuppressed() {
        return isSuppressed;
    }

    @Override
    public String getImagePath() {
        return imagePath;
    }

    @Override
    public ImageItem toImageItem(Context context, Action action, UserRestrictions userRestrictions)
            throws Exception {
        // The same image path is passed for both image arguments. The id is the asin, which may be
        // null.
        ImageItem.Builder builder =
                new ImageItem.Builder(getImagePath(), getImagePath(), label)
                        .withId(getAsin())
                        .withPrimaryAction(action)
                        .withSecondaryActions(getSecondaryActions(context, userRestrictions))
                        .withActivityCountBadge(
                                new ActivityCountBadge(packageName, activityName));
        return builder.build();
    }

    @Override
    public DescriptiveImageItem toDescriptiveImageItem(
            Context context, Action action, UserRestrictions userRestrictions) throws Exception {
        // Uses remove_from_home as the default label of the first secondary action.
        return toDescriptiveImageItem(
                context, action, userRestrictions, R.string.remove_from_home);
    }

    @Override
    public DescriptiveImageItem toDescriptiveImageItem(
            Context context,
            Action action,
            UserRestrictions userRestrictions,
            int secondaryActionLabelRes)
            throws Exception {

        // The label is used for both text arguments.
        DescriptiveImageItem.Builder builder =
                new DescriptiveImageItem.Builder(
                                getImagePath(), getImagePath(), label, label)
                        .withId(getAsin())
                        .withPrimaryAction(action)
                        .withSecondaryActions(
                                getSecondaryActions(
                                        context, userRestrictions, secondaryActionLabelRes))
                        .withActivityCountBadge(
                                new ActivityCountBadge(packageName, activityName));
        return builder.build();
    }

    @Override
    public PlayBackDescriptiveImageItem toPlayBackDescriptiveImageItem(
            Context context, Action action, UserRestrictions userRestrictions) throws Exception {

        // The image path is passed for all three image arguments. The asin id is set on this inner
        // item and again on the playback wrapper built below.
        DescriptiveImageItem imageItem =
                new DescriptiveImageItem.Builder(
                                getImagePath(),
                                getImagePath(),
                                getImagePath(),
                                label,
                                label)
                        .withPrimaryAction(action)
                        .withSecondaryActions(getSecondaryActions(context, userRestrictions))
                        .withActivityCountBadge(
                                new ActivityCountBadge(packageName, activityName))
                        .withId(getAsin())
                        .build();

        // A single LAUNCH control whose info text is "Start".
        PlayBackItem playBackControlItem =
                new PlayBackItem.Builder()
                        .withPlayBackControl(PlayBackControl.LAUNCH)
                        .withPlayBackInfo("Start")
                        .build();

        PlayBackDescriptiveImageItem.Builder playBackBuilder =
                new PlayBackDescriptiveImageItem.Builder(imageItem, playBackControlItem)
                        .withId(getAsin());

        return playBackBuilder.build();
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getActivityName() {
        return activityName;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        // Fields are joined with "/" in constructor order, and null fields print as "null".
        return packageName + "/"
                + activityName + "/"
                + asin + "/"
                + lastUsageTime + "/"
                + wasAccessed + "/"
                + isSuppressed + "/"
                + imagePath + "/"
                + type + "/"
                + label;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal instances hash alike. getId is
        // itself derived from packageName and activityName.
        return Objects.hash(
                getId(),
                packageName,
                activityName,
                asin,
                lastUsageTime,
                wasAccessed,
                isSuppressed,
                imagePath,
                type,
                label);
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof SimpleApp)) {
            return false;
        }

        SimpleApp other = (SimpleApp) obj;
        // Every field must match, so two instances with the same package and activity but
        // different labels or usage times are not equal.
        return Objects.equals(other.getId(), getId())
                && Objects.equals(other.packageName, packageName)
                && Objects.equals(other.activityName, activityName)
                && Objects.equals(other.asin, asin)
                && Objects.equals(other.lastUsageTime, lastUsageTime)
                && other.wasAccessed == wasAccessed
                && other.isSuppressed == isSuppressed
                && Objects.equals(other.imagePath, imagePath)
                && Objects.equals(other.type, type)
                && Objects.equals(other.label, label);
    }

    private List<Action> getSecondaryActions(Context context, UserRestrictions userRestrictions)
            throws Exception {
        return getSecondaryActions(context, userRestrictions, R.string.remove_from_home);
    }

    private List<Action> getSecondaryActions(
            Context context, UserRestrictions userRestrictions, int secondaryActionLabelRes)
            throws Exception {

        List<Action> actions = new ArrayList<>();

        // Only type "GAME" selects the games content type for the remove-from-home action. Every
        // other type, including "SYSTEM" and "UNKNOWN", uses the apps content type.
        String removeFromHome =
                type.equals("GAME")
                        ? "CONTENT_TYPE_GAMES"
                        : "CONTENT_TYPE_APPS";

        // Always added, so the returned list is never empty. The broadcast carries the content id
        // as ITEM_ID, and its label comes from the given string resource.
        actions.add(
                IntentActions.forBroadcast(
                        new Intent(RemoveActions.getAction(
                                        RemoveActions.RemoveType.FROM_HOME, removeFromHome))
                                .putExtra("ITEM_ID", getContentId()),
                        context.getString(secondaryActionLabelRes),
                        "REMOVE_FROM_HOME",
                        "com.amazon.firecard.permission.CARD_PRODUCER"));

        // For example, a "SIDELOADED" app with uninstall allowed gets two actions, while a
        // "SYSTEM" app gets only the remove-from-home action.
        if (!type.equals("SYSTEM") && !userRestrictions.disallowUninstallApps()) {
            actions.add(
                    IntentActions.forActivity(
                            new Intent(
                                            Intent.ACTION_DELETE,
                                            Uri.parse("package:" + appId.toString()))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra("ITEM_ID", getContentId()),
                            context.getString(R.string.remove_from_device),
                            "FILLER",
                            "com.amazon.firecard.permission.CARD_PRODUCER"));
        }

        return actions;
    }

    private String getContentId() {
        // Prefers the asin and falls back to the id's string form when there is none. This lets
        // both secondary actions carry an ITEM_ID even for apps without an asin.
        return asin == null ? appId.toString() : asin;
    }
}
