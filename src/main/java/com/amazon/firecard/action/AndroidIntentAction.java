/*
 * Describes an Intent launch as data built through the nested Builder, copied with copy or the
 * copyWith methods, and compared by value. The Builder gathers categories and extras in mutable
 * collections, and the constructor snapshots them into unmodifiable copies, storing null when they
 * are empty; the getters turn those nulls back into empty collections. Builder.validate rejects
 * empty display text and a null launch mode. copy shares the collections but copies the
 * notification action, so copyWithMoreExtras and copyWithNewUri change only the copy's field.
 */
package com.amazon.firecard.action;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * An action that launches an Android Intent: starts an activity or a service, or sends a
 * broadcast, as its {@link LaunchMode} says. An optional notification action runs after it.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class AndroidIntentAction extends Action implements NotificationAction {

    /**
     * How the Intent is launched.
     */
    public enum LaunchMode {
        ACTIVITY,
        SERVICE,
        FOREGROUND_SERVICE,
        BROADCAST
    }

    private String intentAction;
    private LaunchMode launchMode;
    private String intentPackage;
    private int flags;
    private String componentPackage;
    private String componentClass;
    private Set<String> categories;
    private String uri;
    private String type;
    private Map<String, Object> extras;
    private String receiverPermission;
    private String appStorePackageName;
    private Action notificationAction;

    /**
     * Leaves every field at its default (null collections, flags 0), so the category and extras
     * getters return empty collections until fields are filled in.
     */
    @SuppressWarnings("unused")
    private AndroidIntentAction() {
    }

    private AndroidIntentAction(Builder builder) {
        super(builder);
        this.intentAction = builder.intentAction;
        this.launchMode = builder.launchMode;
        this.intentPackage = builder.intentPackage;
        this.flags = builder.flags;
        this.componentPackage = builder.componentPackage;
        this.componentClass = builder.componentClass;
        // An empty builder set is stored as null, not as an empty set; getCategories, equals and
        // hashCode all go through the getter, so null and empty count as the same. The
        // LinkedHashSet copy keeps insertion order and stays unchanged if the builder is changed
        // after building.
        this.categories = builder.categories.isEmpty() ? null
                : Collections.unmodifiableSet(new LinkedHashSet<>(builder.categories));
        this.uri = builder.uri;
        this.type = builder.type;
        // Same rule as categories: no extras is stored as null, and the copy keeps the builder's
        // insertion order.
        this.extras = builder.extras.isEmpty() ? null
                : Collections.unmodifiableMap(new LinkedHashMap<>(builder.extras));
        this.receiverPermission = builder.receiverPermission;
        this.appStorePackageName = builder.appStorePackageName;
        this.notificationAction = builder.notificationAction;
    }

    private AndroidIntentAction(AndroidIntentAction action) {
        super(action);
        this.intentAction = action.intentAction;
        this.launchMode = action.launchMode;
        this.intentPackage = action.intentPackage;
        this.flags = action.flags;
        this.componentPackage = action.componentPackage;
        this.componentClass = action.componentClass;
        // The categories and extras collections are shared with the source, not copied;
        // copyWithMoreExtras replaces the copy's whole extras map rather than changing it, so the
        // source keeps its own.
        this.categories = action.categories;
        this.uri = action.uri;
        this.type = action.type;
        this.extras = action.extras;
        this.receiverPermission = action.receiverPermission;
        this.appStorePackageName = action.appStorePackageName;
        // The notification action is copied through CopyUtils, so the copy does not share that
        // action object with the source.
        this.notificationAction = CopyUtils.copy(action.notificationAction);
    }

    @Override
    public AndroidIntentAction copy() {
        return new AndroidIntentAction(this);
    }

    /**
     * Copy this action with more extras; an extra of the same key replaces the existing one.
     *
     * @param moreExtras Extras to add
     * @return the copy
     */
    public AndroidIntentAction copyWithMoreExtras(Map<String, ?> moreExtras) {
        final AndroidIntentAction copy = copy();
        // getExtras turns null into an empty map, so the merge always starts from a map. Example:
        // extras {a=1, b=2} with moreExtras {b=3, c=4} gives {a=1, b=3, c=4}; b keeps its place
        // because putAll on an existing key keeps its position.
        final Map<String, Object> merged = new LinkedHashMap<>(getExtras());
        merged.putAll(moreExtras);
        // Unlike the constructor, an empty merge is stored as an empty map, not null;
        // getExtras-based equality still treats the two the same.
        copy.extras = Collections.unmodifiableMap(merged);
        return copy;
    }

    /**
     * Copy this action with another uri.
     *
     * @param newUri Uri of the copy
     * @return the copy
     */
    public AndroidIntentAction copyWithNewUri(String newUri) {
        final AndroidIntentAction copy = copy();
        // Only the uri differs; every other field comes from copy().
        copy.uri = newUri;
        return copy;
    }

    public String getIntentAction() {
        return intentAction;
    }

    public LaunchMode getLaunchMode() {
        return launchMode;
    }

    public String getPackage() {
        return intentPackage;
    }

    public int getFlags() {
        return flags;
    }

    public String getComponentPackage() {
        return componentPackage;
    }

    public String getComponentClass() {
        return componentClass;
    }

    public Set<String> getCategories() {
        // Callers always get a set and never need a null check.
        return categories == null ? Collections.<String>emptySet() : categories;
    }

    public String getUri() {
        return uri;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getExtras() {
        return extras == null ? Collections.<String, Object>emptyMap() : extras;
    }

    /**
     * @param key Extra key
     * @return the extra's value, or <code>null</code> if there is none
     */
    public Object getExtra(String key) {
        // Absent keys and keys mapped to a null value both give null.
        return extras == null ? null : extras.get(key);
    }

    /**
     * @param key Extra key
     * @return the extra's value if it is a String, otherwise <code>null</code>
     */
    public String getStringExtra(String key) {
        final Object value = getExtra(key);
        // A value of another type, such as an Integer, gives null just like a missing key.
        return value instanceof String ? (String) value : null;
    }

    /**
     * @return the permission a broadcast receiver must hold, or <code>null</code>
     */
    public String getReceiverPermission() {
        return receiverPermission;
    }

    @Override
    public Action getNotificationAction() {
        return notificationAction;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // super.equals compares display text, action type and enabled; the class is final, so the
        // instanceof check cannot match a subclass.
        if (!(o instanceof AndroidIntentAction && super.equals(o))) {
            return false;
        }
        final AndroidIntentAction that = (AndroidIntentAction) o;
        // Categories and extras are compared through their getters so a null field equals an empty
        // one; hashCode uses the same getters, which keeps equal actions at equal hashes.
        return flags == that.flags
                && launchMode == that.launchMode
                && Objects.equals(intentAction, that.intentAction)
                && Objects.equals(intentPackage, that.intentPackage)
                && Objects.equals(componentPackage, that.componentPackage)
                && Objects.equals(componentClass, that.componentClass)
                && getCategories().equals(that.getCategories())
                && Objects.equals(uri, that.uri)
                && Objects.equals(type, that.type)
                && getExtras().equals(that.getExtras())
                && Objects.equals(receiverPermission, that.receiverPermission)
                && Objects.equals(appStorePackageName, that.appStorePackageName)
                && Objects.equals(notificationAction, that.notificationAction);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(intentAction);
        result = 31 * result + Objects.hashCode(launchMode);
        result = 31 * result + Objects.hashCode(intentPackage);
        result = 31 * result + flags;
        result = 31 * result + Objects.hashCode(componentPackage);
        result = 31 * result + Objects.hashCode(componentClass);
        result = 31 * result + getCategories().hashCode();
        result = 31 * result + Objects.hashCode(uri);
        result = 31 * result + Objects.hashCode(type);
        result = 31 * result + getExtras().hashCode();
        result = 31 * result + Objects.hashCode(receiverPermission);
        result = 31 * result + Objects.hashCode(appStorePackageName);
        result = 31 * result + Objects.hashCode(notificationAction);
        return result;
    }

    @Override
    public String toString() {
        // Shows only the intent action, launch mode and component; two actions with the same text
        // here can still be unequal.
        return "AndroidIntentAction{" + "intentAction='" + intentAction + '\''
                + ", launchMode=" + launchMode
                + ", component=" + componentPackage + '/' + componentClass + '}';
    }

    /**
     * Builder for {@link AndroidIntentAction} objects. The launch mode must be set.
     */
    @SuppressWarnings("WeakerAccess") // Need public access
    public static final class Builder extends Action.Builder<AndroidIntentAction, Builder> {

        private final String intentAction;
        private final LaunchMode launchMode;
        private String intentPackage;
        private int flags;
        private String componentPackage;
        private String componentClass;
        /**
         * Builder collections only grow: a repeated category is kept once, and a repeated extra
         * key keeps the last value.
         */
        private final Set<String> categories = new LinkedHashSet<>();
        private String uri;
        private String type;
        private final Map<String, Object> extras = new LinkedHashMap<>();
        private String receiverPermission;
        private String appStorePackageName;
        private Action notificationAction;

        /**
         * @param intentAction Action of the Intent
         * @param launchMode   How the Intent is launched
         * @param displayText  Text that describes the action
         */
        public Builder(String intentAction, LaunchMode launchMode, String displayText) {
            super(displayText);
            this.intentAction = intentAction;
            this.launchMode = launchMode;
        }

        public Builder withPackage(String intentPackage) {
            this.intentPackage = intentPackage;
            return this;
        }

        /**
         * Replace the Intent flags.
         */
        public Builder withFlags(int flags) {
            // Overwrites all earlier flags, including those from withFlag, so call order matters.
            this.flags = flags;
            return this;
        }

        /**
         * Add one Intent flag to those set.
         */
        public Builder withFlag(int flag) {
            // ORs one flag in. Example: withFlag(0x10) then withFlag(0x4) gives 0x14; a later
            // withFlags(0x1) leaves 0x1.
            this.flags |= flag;
            return this;
        }

        public Builder withComponent(String componentPackage, String componentClass) {
            this.componentPackage = componentPackage;
            this.componentClass = componentClass;
            return this;
        }

        /**
         * Add categories; <code>null</code> adds none.
         */
        public Builder withCategories(Set<String> categories) {
            // Repeated calls add to the categories already gathered.
            if (categories != null) {
                this.categories.addAll(categories);
            }
            return this;
        }

        public Builder withUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder withType(String type) {
            this.type = type;
            return this;
        }

        public Builder withExtra(String key, Object value) {
            // A null value is stored as a key with null, which getExtra cannot tell apart from a
            // missing key.
            extras.put(key, value);
            return this;
        }

        /**
         * Stored in the same map as withExtra; the list type constrains only the caller.
         */
        public Builder withStringArrayListExtra(String key, ArrayList<String> value) {
            extras.put(key, value);
            return this;
        }

        public Builder withIntegerArrayListExtra(String key, ArrayList<Integer> value) {
            extras.put(key, value);
            return this;
        }

        public Builder withReceiverPermission(String receiverPermission) {
            this.receiverPermission = receiverPermission;
            return this;
        }

        /**
         * @param appStorePackageName Package of the app store that offers the Intent's app
         */
        public Builder withAppStorePackageName(String appStorePackageName) {
            this.appStorePackageName = appStorePackageName;
            return this;
        }

        public Builder withNotificationAction(Action notificationAction) {
            this.notificationAction = notificationAction;
            return this;
        }

        @Override
        protected AndroidIntentAction create() {
            // The constructor snapshots the collections, so each action keeps what the builder
            // held at that moment even if the builder is changed and built again.
            return new AndroidIntentAction(this);
        }

        @Override
        protected void validate(AndroidIntentAction action) throws ValidationException {
            // The base check runs first, so empty display text is reported before a null launch
            // mode.
            super.validate(action);
            ValidationUtils.checkNotNull(action.launchMode, "launch mode");
        }

        @Override
        protected Builder getBuilder() {
            // Returns this so the inherited withActionType and withEnabled return this Builder and
            // chains can go on to the Intent setters.
            return this;
        }
    }
}
