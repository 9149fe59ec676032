/*
 * Holds one app's API fields and assembles them in stages, each stage taking an earlier AppObject
 * plus new attributes and producing a fresh instance through AppObjectBuilder.
 * buildAppObjectFromEntitlementsAttributes starts the chain from raw values, translating a locker
 * state string into a State. The apps stage copies only the five entitlement fields forward and
 * drops icon locations and origin, so it has to run before the origins and icon stages to keep
 * their data. The origins and icon stages each copy the other's fields, so those two can run in
 * either order without losing anything.
 */
package com.amazon.mas.platform.api.data;

import java.util.HashMap;
import java.util.Map;

/**
 * API representation of App fields
 */
public class AppObject {

    /**
     * Translates locker state strings into State values; lookup is exact and case-sensitive, so
     * "available", an unknown string or a null key all give null rather than an error.
     */
    private static final Map<String, State> LOCKER_STATE_TO_ENUM_STATE = new HashMap<String, State>();
    static {
        LOCKER_STATE_TO_ENUM_STATE.put("AVAILABLE", State.AVAILABLE);
        LOCKER_STATE_TO_ENUM_STATE.put("ARCHIVED", State.ARCHIVED);
    }
    
    /**
     * Assigned only in the private constructor and exposed only through getters, so an instance
     * never changes after build; a newer stage always means a new object.
     */
    private String ownerDirectedId;
    private String asin;
    private State state;
    /**
     * Stays 0 when a builder never sets it, as the two version fields and both booleans stay 0 or
     * false.
     */
    private long lastAccessedTime;
    private String packageName;
    private String title;
    private String appPreviewIconLoc;
    private String appThumbnailIconLoc;
    private ContentType contentType;
    private boolean isInstalled;
    private boolean isCompatible;
    private long installedVersion;
    private long latestVersion;
    /**
     * Holds the very map handed to withOriginInfo, not a copy, so getOrigin returns that map and
     * later changes to it show through every AppObject built from it, including those carried
     * forward by the icon stage.
     */
    private Map<Origin, String> origin;

    public long getLatestVersion() {
		return latestVersion;
	}

	public long getInstalledVersion() {
		return installedVersion;
	}

	public boolean isCompatible() {
		return isCompatible;
	}

	public ContentType getContentType() {
		return contentType;
	}

	public String getAppThumbnailIconLoc() {
		return appThumbnailIconLoc;
	}

	public String getAppPreviewIconLoc() {
		return appPreviewIconLoc;
	}

	public String getTitle() {
		return title;
	}

	public String getPackageName() {
		return packageName;
	}

	public long getLastAccessedTime() {
		return lastAccessedTime;
	}

	public State getState() {
		return state;
	}

	public String getAsin() {
		return asin;
	}

	public String getOwnerDirectedId() {
		return ownerDirectedId;
	}
	
	public Map<Origin, String> getOrigin() {
		return origin;
	}

	public boolean isInstalled() {
		return isInstalled;
	}

	/**
	 * Joins every field as "name = value" with ", " between them inside square brackets; origin
	 * comes last with no trailing separator, and unset references print as "null", for example
	 * "[ownerDirectedId=null, asin = null, ...]".
	 */
	@Override
    public String toString() {
        String ownerDirectedId = "ownerDirectedId=" + this.ownerDirectedId + ", ";
        String asin = "asin = " + this.asin + ", ";
        String packageName = "packageName = " + this.packageName + ", ";
        String titleString = "title = " + this.title + ", ";
        String previewIcon  = "previewIconLocation = " + this.appPreviewIconLoc + ", ";
        String thumbnailIcon = "thumbnailIconLocation = " + this.appThumbnailIconLoc + ", ";
        String state = "state = " + this.state + ", ";
        String lastAccessTime = "lastAccessedTime = " + this.lastAccessedTime + ", ";
        String contentType = "contentType = " + this.contentType + ", ";
        String isInstalled = "isInstalled = " + this.isInstalled + ", ";
        String isCompatible = "isCompatible = " + this.isCompatible + ", ";
        String installedVersion = "installedVersion = " + this.installedVersion + ", ";
        String latestVersion = "latestVersion = " + this.latestVersion + ", ";
        String origin = "origin = " + this.origin;

        return "[" + ownerDirectedId + asin + packageName + titleString +
        previewIcon + thumbnailIcon + state + lastAccessTime + contentType + 
        isInstalled + isCompatible + installedVersion + latestVersion + origin  + "]";

    }

    /**
     * Starting stage: only directed id, ASIN, package name, state and last-accessed time are set,
     * so title, icons, content type, versions and origin begin as null, false or 0. The state
     * comes from the static map, so "ARCHIVED" becomes State.ARCHIVED while any unmapped string
     * leaves state null.
     */
    public static AppObject buildAppObjectFromEntitlementsAttributes(final String ownerDirectedId, final String asin, 
            final String packageName, final String lockerState, final long lastAccessedTime) {

        return new AppObjectBuilder().
            withDirectedId(ownerDirectedId).
            withAsin(asin).
            withPackageName(packageName).
            withState(LOCKER_STATE_TO_ENUM_STATE.get(lockerState)).
            withLastAccessedTime(lastAccessedTime).
            build();

    }

    /**
     * Copies the five entitlement fields from firstPass and adds title, content type, installed
     * and compatible flags and both versions. Icon locations and origin are not copied, so any
     * values already on firstPass become null here. A null firstPass throws NullPointerException
     * at the first getter.
     */
    public static AppObject buildAppObjectFromAppsAttributes(final AppObject firstPass, final String title, final ContentType contentType,
            final boolean isInstalled, final boolean isCompatible, final long installedVersion, final long latestVersion) {
        return new AppObjectBuilder().
                withDirectedId(firstPass.getOwnerDirectedId()).
                withAsin(firstPass.getAsin()).
                withState(firstPass.getState()).
                withLastAccessedTime(firstPass.getLastAccessedTime()).
                withPackageName(firstPass.getPackageName()).
                withTitle(title).
                withContentType(contentType).
                withIsInstalled(isInstalled).
                withIsCompatible(isCompatible).
                withInstalledVersion(installedVersion).
                withLatestVersion(latestVersion).
                build();
    }

    /**
     * Carries forward every field of secondPass, icon locations included, and replaces origin with
     * originInfo; passing null clears origin. Because secondPass is read field by field, the
     * result is a new object and secondPass keeps its own values.
     */
    public static AppObject buildAppObjectFromOriginsAttributes(final AppObject secondPass, final Map<Origin, String> originInfo) {

        return new AppObjectBuilder().
                withDirectedId(secondPass.getOwnerDirectedId()).
                withAsin(secondPass.getAsin()).
                withState(secondPass.getState()).
                withLastAccessedTime(secondPass.getLastAccessedTime()).
                withPackageName(secondPass.getPackageName()).
                withTitle(secondPass.getTitle()).
                withAppPreviewIconLocation(secondPass.getAppPreviewIconLoc()).
                withAppThumbnailIconLocation(secondPass.getAppThumbnailIconLoc()).
                withContentType(secondPass.getContentType()).
                withIsInstalled(secondPass.isInstalled()).
                withIsCompatible(secondPass.isCompatible()).
                withInstalledVersion(secondPass.getInstalledVersion()).
                withLatestVersion(secondPass.getLatestVersion()).
                withOriginInfo(originInfo).
                build();
    }
    
    /**
     * Carries forward every field of thirdPass, origin included, and replaces both icon locations
     * with the given strings. As both icon fields are always overwritten, passing null for either
     * clears it even if thirdPass had a value.
     */
    public static AppObject buildAppObjectFromAppIconAttributes(final AppObject thirdPass, final String appPreviewIconLoc, 
            final String appThumbnailIconLoc) {
        return new AppObjectBuilder().
                withDirectedId(thirdPass.getOwnerDirectedId()).
                withAsin(thirdPass.getAsin()).
                withState(thirdPass.getState()).
                withLastAccessedTime(thirdPass.getLastAccessedTime()).
                withPackageName(thirdPass.getPackageName()).
                withTitle(thirdPass.getTitle()).
                withContentType(thirdPass.getContentType()).
                withIsInstalled(thirdPass.isInstalled()).
                withIsCompatible(thirdPass.isCompatible()).
                withInstalledVersion(thirdPass.getInstalledVersion()).
                withLatestVersion(thirdPass.getLatestVersion()).
                withOriginInfo(thirdPass.getOrigin()).
                withAppPreviewIconLocation(appPreviewIconLoc).
                withAppThumbnailIconLocation(appThumbnailIconLoc).
                build();
    }

    /**
     * Private, so instances come only from AppObjectBuilder.build; it copies the builder's current
     * values one to one, renaming originInfo to origin.
     */
    private AppObject (AppObjectBuilder builder) {
        this.ownerDirectedId = builder.ownerDirectedId;
        this.asin = builder.asin;
        this.state = builder.state;
        this.lastAccessedTime = builder.lastAccessedTime;
        this.packageName = builder.packageName;
        this.title = builder.title;
        this.appPreviewIconLoc = builder.appPreviewIconLoc;
        this.appThumbnailIconLoc = builder.appThumbnailIconLoc;
        this.contentType = builder.contentType;
        this.isInstalled = builder.isInstalled;
        this.isCompatible = builder.isCompatible;
        this.installedVersion = builder.installedVersion;
        this.latestVersion = builder.latestVersion;
        this.origin = builder.originInfo;
    }

    /**
     * Mutable, chainable builder: each with method stores its argument and returns the same
     * builder, and any field never set keeps its Java default.
     */
    public static class AppObjectBuilder {
        private String ownerDirectedId;
        private String asin;
        private State state;
        private long lastAccessedTime;
        private String packageName;
        private String title;
        private String appPreviewIconLoc;
        private String appThumbnailIconLoc;
        private ContentType contentType;
        private boolean isInstalled;
        private boolean isCompatible;
        private long installedVersion;
        private long latestVersion;
        private Map<Origin, String> originInfo;

        public AppObjectBuilder withDirectedId(final String ownerDirectedId) {
            this.ownerDirectedId = ownerDirectedId;
            return this;
        }

        public AppObjectBuilder withAsin(final String asin) {
            this.asin = asin;
            return this;
        }

        public AppObjectBuilder withState(final State state) {
            this.state = state;
            return this;
        }

        public AppObjectBuilder withLastAccessedTime(final long lastAccessedTime) {
            this.lastAccessedTime = lastAccessedTime;
            return this;
        }

        public AppObjectBuilder withPackageName(final String packageName) {
            this.packageName = packageName;
            return this;
        }

        public AppObjectBuilder withTitle(final String title) {
            this.title = title;
            return this;
        }

        public AppObjectBuilder withAppPreviewIconLocation(final String appPreviewIconLoc) {
            this.appPreviewIconLoc = appPreviewIconLoc;
            return this;
        }

        public AppObjectBuilder withAppThumbnailIconLocation(final String appThumbnailIconLoc) {
            this.appThumbnailIconLoc = appThumbnailIconLoc;
            return this;
        }

        public AppObjectBuilder withContentType(final ContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        public AppObjectBuilder withIsInstalled(final boolean isInstalled) {
            this.isInstalled = isInstalled;
            return this;
        }

        public AppObjectBuilder withIsCompatible(final boolean isCompatible) {
            this.isCompatible = isCompatible;
            return this;
        }

        public AppObjectBuilder withInstalledVersion(final long installedVersion) {
            this.installedVersion = installedVersion;
            return this;
        }

        public AppObjectBuilder withLatestVersion(final long latestVersion) {
            this.latestVersion = latestVersion;
            return this;
        }

        /**
         * Stores the reference itself; the map is shared with the AppObject that build later
         * creates.
         */
        public AppObjectBuilder withOriginInfo(final Map<Origin, String> originInfo) {
            this.originInfo = originInfo;
            return this;
        }

        /**
         * Each call creates a separate AppObject from the builder's values at that moment, so
         * setting more fields and building again gives a second object and leaves the first one
         * unchanged.
         */
        public AppObject build() {
            return new AppObject(this);
        }
    }
}
