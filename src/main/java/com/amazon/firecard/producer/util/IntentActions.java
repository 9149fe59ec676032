package com.amazon.firecard.producer.util;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.action.AndroidIntentAction.LaunchMode;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Helper for quickly building {@link Action Actions}
 * for including in a {@link com.amazon.firecard.Card}.
 *
 * These Helpers allow easy conversion of {@link Intent Intents} into {@link Action}, specifying
 * the appropriate {@link AndroidIntentAction.LaunchMode} based on the usage of the returned method.
 */
public final class IntentActions {
    /**
     * This tag is used when reporting extras that cannot be carried over.
     */
    private static final String TAG = FireLog.getTag(IntentActions.class);

    // Private Constructor, class only uses static utility methods
    private IntentActions() {}

    // =============================
    // ACTIVITY-based Launch modes
    // =============================

    /**
     * Create an {@link Action} to provide to a {@link com.amazon.firecard.Card}.
     *
     * Adapt the provided {@link Intent} (e.g.
     * {@link android.content.pm.PackageManager#queryIntentActivities}).
     *
     * @param intent  the Intent Action to be adapted into an Action
     * @param name  the name of the query provided along with this Intent (see
     * {@link Action#getName()})
     * @return the built Action
     * @throws ValidationException if the built-Action is not valid
     */
    public static Action forActivity(Intent intent, String name)
            throws ValidationException{
        // The action type is left null.
        return forActivity(intent, name, null);
    }

    /**
     * The app store package name is left null.
     */
    public static Action forActivity(Intent intent, String name, String actionType)
            throws ValidationException{
        return forActivity(intent, name, actionType, null);
    }

    /**
     * Create an {@link Action} to provide to a {@link com.amazon.firecard.Card}.
     *
     * Adapt the provided {@link Intent} (e.g.
     * {@link android.content.pm.PackageManager#queryIntentActivities}).
     *
     * @param intent  the Intent Action to be adapted into an Action
     * @param name  the name of the query provided along with this Intent (see
     * {@link Action#getName()})
     * @param appStorePackageName the app store package name to set on the Action
     * @return the built Action
     * @throws ValidationException if the built-Action is not valid
     */
    public static Action forActivity(Intent intent, String name, String actionType,
                                     String appStorePackageName) throws ValidationException {
        // The notification action is left null.
        return forActivity(intent, name, actionType, appStorePackageName, null);
    }

    /**
     * Create an {@link Action} to provide to a {@link com.amazon.firecard.Card}.
     *
     * Adapt the provided {@link Intent} (e.g.
     * {@link android.content.pm.PackageManager#queryIntentActivities}).
     *
     * @param intent  the Intent Action to be adapted into an Action
     * @param name  the name of the query provided along with this Intent (see
     * {@link Action#getName()})
     * @param appStorePackageName the app store package name to set on the Action
     * @param notificationAction the notification Action to set on the Action
     * @return the built Action
     * @throws ValidationException if the built-Action is not valid
     */
    public static Action forActivity(Intent intent, String name, String actionType,
                                     String appStorePackageName,
                                     Action notificationAction) throws ValidationException {
        // Only the activity launch mode sets an app store package name.
        return getCommonBuilder(intent, name, actionType, LaunchMode.ACTIVITY, notificationAction)
            .withAppStorePackageName(appStorePackageName)
            .build();
    }

    // =============================
    // SERVICE-based Launch modes
    // =============================

    /**
     * Create an {@link Action} to provide to a {@link com.amazon.firecard.Card}.
     *
     * Adapt the provided {@link Intent} (e.g.
     * {@link android.content.pm.PackageManager#queryIntentServices}).
     *
     * @param intent  the Intent Action to be adapted into an Action
     * @param name  the name of the query provided along with this Intent (see
     * {@link Action#getName()})
     * @return the built Action
     * @throws ValidationException if the built-Action is not valid
     */
    public static Action forService(Intent intent, String name)
            throws ValidationException {
        // The action type is left null.
        return forService(intent, name, null);
    }

    /**
     * The notification action is left null.
     */
    public static Action forService(Intent intent, String name, String actionType)
            throws ValidationException {
        return forService(intent, name, actionType, null);
    }

    /**
     * The service mode sets neither an app store package name nor a receiver permission.
     */
    public static Action forService(Intent intent, String name, String actionType,
                                    Action notificationAction) throws ValidationException {
        return getCommonBuilder(intent, name, actionType, LaunchMode.SERVICE, notificationAction)
            .build();
    }

    // =============================
    // BROADCAST-based Launch modes
    // =============================

    /**
     * Create an {@link Action} to provide to a {@link com.amazon.firecard.Card}.
     *
     * Adapt the provided {@link Intent} (e.g.
     * {@link android.content.pm.PackageManager#queryBroadcastReceivers}).
     *
     * @param intent  the Intent Action to be adapted into an Action
     * @param name  the name of the query provided along with this Intent (see
     * {@link Action#getName()})
     * @return the built Action
     * @throws ValidationException if the built-Action is not valid
     */
    public static Action forBroadcast(Intent intent, String name)
            throws ValidationException{
        // The receiver permission is left null.
        return forBroadcast(intent, name, null);
    }

    /**
     * Create an {@link Action} to provide to a {@link com.amazon.firecard.Card}.
     *
     * Adapt the provided {@link Intent} (e.g.
     * {@link android.content.pm.PackageManager#queryBroadcastReceivers}).
     *
     * @param intent  the Intent Action to be adapted into an Action
     * @param name  the name of the query provided along with this Intent (see
     * {@link Action#getName()})
     * @param receiverPermission the Android permission required for a receiver to receive the
     * Intent, as specified in {@link android.content.Context#sendBroadcast(Intent, String)}
     * @return the built Action
     * @throws ValidationException if the built-Action is not valid
     */
    public static Action forBroadcast(Intent intent, String name, String receiverPermission)
            throws ValidationException{
        // Unlike the three-argument forActivity and forService, this three-argument overload's
        // third parameter is the receiver permission, not the action type. The action type is left
        // null.
        return forBroadcast(intent, name, null, receiverPermission);
    }

    /**
     * The notification action is left null.
     */
    public static Action forBroadcast(Intent intent, String name, String actionType,
                                      String receiverPermission)
            throws ValidationException {
        return forBroadcast(intent, name, actionType, receiverPermission, null);
    }

    /**
     * Create an {@link Action} to provide to a {@link com.amazon.firecard.Card}.
     *
     * Adapt the provided {@link Intent} (e.g.
     * {@link android.content.pm.PackageManager#queryBroadcastReceivers}).
     *
     * @param intent  the Intent Action to be adapted into an Action
     * @param name  the name of the query provided along with this Intent (see
     * {@link Action#getName()})
     * @param receiverPermission the Android permission required for a receiver to receive the
     * Intent, as specified in {@link android.content.Context#sendBroadcast(Intent, String)}
     * @return the built Action
     * @throws ValidationException if the built-Action is not valid
     */
    public static Action forBroadcast(Intent intent, String name, String actionType,
                                      String receiverPermission, Action notificationAction)
            throws ValidationException {
        // Only the broadcast mode sets a receiver permission.
        return getCommonBuilder(intent, name, actionType, LaunchMode.BROADCAST, notificationAction)
            .withReceiverPermission(receiverPermission)
            .build();
    }

    // =============================
    //      Utility Methods
    // =============================

    private static AndroidIntentAction.Builder getCommonBuilder(Intent intent, String name,
                                                                String actionType,
                                                                LaunchMode mode,
                                                                Action notificationAction) {
        // The intent must be non-null. The action, data, type and package are copied as the Intent
        // reports them, and any of them may be null.
        AndroidIntentAction.Builder builder =
                new AndroidIntentAction.Builder(intent.getAction(), mode, name)
                        .withActionType(actionType)
                        .withCategories(intent.getCategories())
                        .withUri(intent.getDataString())
                        .withType(intent.getType())
                        .withFlags(intent.getFlags())
                        .withPackage(intent.getPackage())
                        .withNotificationAction(notificationAction);
        // Extras are copied one by one with typed setters, not as a Bundle.
        builder = withIntentExtras(builder, intent.getExtras());
        // A component is set only for an explicit Intent.
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            builder.withComponent(componentName.getPackageName(), componentName.getClassName());
        }
        return builder;
    }

    private static AndroidIntentAction.Builder withIntentExtras(AndroidIntentAction.Builder builder,
                                                                Bundle extras) {
        // A null Bundle adds no extras.
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // The specific types must be tested before the Serializable fallback. Boxed
                // primitives, primitive arrays, String and String[] are all Serializable and would
                // otherwise take that branch.
                if (value instanceof Byte) {
                    builder.withExtra(key, (Byte) value);
                } else if (value instanceof byte[]) {
                    builder.withExtra(key, (byte[]) value);
                } else if (value instanceof Character) {
                    builder.withExtra(key, (Character) value);
                } else if (value instanceof char[]) {
                    builder.withExtra(key, (char[]) value);
                } else if (value instanceof Float) {
                    builder.withExtra(key, (Float) value);
                } else if (value instanceof float[]) {
                    builder.withExtra(key, (float[]) value);
                } else if (value instanceof Integer) {
                    builder.withExtra(key, (Integer) value);
                } else if (value instanceof int[]) {
                    builder.withExtra(key, (int[]) value);
                } else if (value instanceof Long) {
                    builder.withExtra(key, (Long) value);
                } else if (value instanceof long[]) {
                    builder.withExtra(key, (long[]) value);
                } else if (value instanceof Short) {
                    builder.withExtra(key, (Short) value);
                } else if (value instanceof short[]) {
                    builder.withExtra(key, (short[]) value);
                } else if (value instanceof Boolean) {
                    builder.withExtra(key, (Boolean) value);
                } else if (value instanceof boolean[]) {
                    builder.withExtra(key, (boolean[]) value);
                } else if (value instanceof Double) {
                    builder.withExtra(key, (Double) value);
                } else if (value instanceof double[]) {
                    builder.withExtra(key, (double[]) value);
                } else if (value instanceof String) {
                    builder.withExtra(key, (String) value);
                } else if (value instanceof String[]) {
                    builder.withExtra(key, (String[]) value);
                } else if (value instanceof ArrayList) {
                    // Generic casts are unchecked, so the String attempt fails only if the builder
                    // call itself throws ClassCastException. An empty list therefore goes down the
                    // String path.
                    boolean processed = false;
                    try {
                        builder.withStringArrayListExtra(key, (ArrayList<String>) value);
                        processed = true;
                    } catch (ClassCastException e) {
                        // Entry is not an ArrayList of Strings (tries next)
                    }
                    if (processed) {
                        // This skips the Integer attempt once the list was accepted as Strings.
                        continue;
                    }
                    try {
                        builder.withIntegerArrayListExtra(key, (ArrayList<Integer>) value);
                    } catch (ClassCastException e) {
                        // The list was accepted neither as Strings nor as Integers.
                        RuntimeUtils.warnOrDie(TAG, "Unable to determine ArrayList extra type", e);
                    }
                } else if (value instanceof Serializable && !(value instanceof CharSequence)) {
                    builder.withExtra(key, (Serializable) value);
                } else {
                    // Null values end up here too and are reported as "null".
                    RuntimeUtils.warnOrDie(TAG, "Invalid extra type " +
                            ((value != null) ? value.getClass() : "null"));
                }
            }
        }
        return builder;
    }
}
