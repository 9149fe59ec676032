package com.amazon.firecard.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * This class provides diff functions based on build type.
 */
public enum RuntimeUtils {
    /**
     * The singleton instance of the RuntimeUtils.
     */
    INSTANCE;

    private static final String TAG = FireLog.getTag(RuntimeUtils.class);
    private Utils runtimeUtils;

    RuntimeUtils() {
        runtimeUtils = new ReleaseUtils();
    }

    /**
     * Sets the RuntimeUtils implementation provider.
     *
     * @param runtimeUtils The {@link Utils utils} implementation to delegate to.
     *
     * @return The existing instance.
     */
    public static Utils setRuntimeUtils(Utils runtimeUtils) {
        Utils originalRuntimeUtils = RuntimeUtils.INSTANCE.runtimeUtils;
        RuntimeUtils.INSTANCE.runtimeUtils = runtimeUtils;
        return originalRuntimeUtils;
    }

    /**
     * Checks whether the apk is debuggable.
     *
     * @return {@link Boolean#TRUE true} if the APK is debuggable.
     * @see Utils#isDebuggable()
     */
    public static boolean isDebuggable() {
        return RuntimeUtils.INSTANCE.runtimeUtils.isDebuggable();
    }

    /**
     * Checks whether the apk is an internal apk.
     *
     * @return {@link Boolean#TRUE true} if the apk is an internal apk.
     * @see Utils#isInternalApk()
     */
    public static boolean isInternalApk() {
        return RuntimeUtils.INSTANCE.runtimeUtils.isInternalApk();
    }

    /**
     * Logs or crashes with a warning message based on build target.
     *
     * @param tag the Tag to use for logging the message.
     * @param warningMsg the details of the error message.
     * @see Utils#warnOrDie(String, String)
     */
    public static void warnOrDie(String tag, String warningMsg) {
        RuntimeUtils.INSTANCE.runtimeUtils.warnOrDie(tag, warningMsg);
    }

    /**
     * Logs or crashes with a warning message based on build target.
     *
     * @param tag the Tag to use for logging the message.
     * @param warningMsg the details of the error message.
     * @param throwable the Throwable to log.
     * @see Utils#warnOrDie(String, String, Throwable)
     */
    public static void warnOrDie(String tag, String warningMsg, Throwable throwable) {
        RuntimeUtils.INSTANCE.runtimeUtils.warnOrDie(tag, warningMsg, throwable);
    }

    /**
     * Reports a message based on build target.
     *
     * @param tag          the Tag to use for logging the message.
     * @param errorMessage the details of the error message.
     * @param exception    the exception to report
     * @see Utils#warnOrWtf(String, String, Throwable)
     */
    public static void warnOrWtf(@NonNull String tag, @NonNull String errorMessage,
            @NonNull Throwable exception) {
        RuntimeUtils.INSTANCE.runtimeUtils.warnOrWtf(tag, errorMessage, exception);
    }

    /**
     * Crashes based on build target.
     *
     * @param tag the Tag to use for logging the message.
     * @param warningMsg the details of the warning message.
     * @see Utils#wtfOrDie(String, String)
     */
    public static void wtfOrDie(String tag, String warningMsg) {
        RuntimeUtils.INSTANCE.runtimeUtils.wtfOrDie(tag, warningMsg);
    }

    /**
     * Crashes based on build target.
     *
     * @param tag the Tag to use for logging the message.
     * @param warningMsg the details of the warning message.
     * @param throwable the exception to report
     * @see Utils#wtfOrDie(String, String, Throwable)
     */
    public static void wtfOrDie(String tag, String warningMsg, Throwable throwable) {
        RuntimeUtils.INSTANCE.runtimeUtils.wtfOrDie(tag, warningMsg, throwable);
    }

    /**
     * Sanitizes identifiable element
     *
     * @param identifiable Object that identifies the element and may contain user-specific information.
     * @return The sanitized object
     * @see Utils#obscure(Object)
     */
    public static String obscure(Object identifiable) {
        return RuntimeUtils.INSTANCE.runtimeUtils.obscure(identifiable);
    }

    /**
     * Deprecated. See {@link #obscure(Object)}
     */
    @Deprecated
    public static String hash(Object identifiable) {
        return RuntimeUtils.INSTANCE.runtimeUtils.hash(identifiable);
    }

    /**
     * Returns the version code number of the currently running package.
     *
     * @param context context used to get version code.
     * @return the version code number of the currently running package if exists. Otherwise will return null.
     */
    public static Integer getAppVersionCode(@NonNull final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error while finding package name", e);
            }
            return null;
        }
    }

    /**
     * Returns the version name of the currently running package.
     *
     * @param context context used to get version name.
     * @return the version name of the currently running package if exists. Otherwise will return null.
     */
    public static String getAppVersionName(@NonNull final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error while finding package name", e);
            }
            return null;
        }
    }

    /**
     * Returns the version information for a specified package name
     * from the meta-data of the calling application.
     *
     * @param context context used to get resources.
     * @param packageName the package whose version is needed (pass null for calling package)
     * @param defVal the default to return if the information is unavailable.
     * @return the version or defVal parameter if version number could not be found,
     *         or null if the calling package could not be found.
     */
    @Nullable
    public static BrazilVersion getBrazilVersion(@NonNull final Context context, final String packageName, BrazilVersion defVal) {
        if(null == packageName) {
            return BrazilVersion.parseVersionPrefix(getAppVersionName(context), defVal);
        }
        try {
            final ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(null == app) return defVal;
            final Bundle metaData = app.metaData;
            if(null == metaData) return defVal;
            final String versionString = metaData
                    .getString(String.format("F_C.version.%s", packageName));
            if(null == versionString) return defVal;
            if(!versionString.startsWith(packageName + "-")) return defVal;
            final String versionName = versionString.substring(packageName.length() + 1);
            return BrazilVersion.parseVersionPrefix(versionName, defVal);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static class DebugUtils implements Utils {
        boolean isInternalApk = false;

        /**
         * Builds a new instance.
         *
         * @param isInternalApk {@link Boolean#TRUE true} if the apk is an internal apk.
         */
        public DebugUtils(boolean isInternalApk) {
            this.isInternalApk = isInternalApk;
        }

        /**
         * Builds a new instance.
         */
        public DebugUtils() {
            this(false);
        }

        @Override
        public boolean isInternalApk() {
            return this.isInternalApk;
        }

        /**
         * Throws a runtime exception with a given message.
         *
         * @param tag the Tag to use for logging the message.
         * @param errorMessage the details of the error message.
         */
        @Override
        public void warnOrDie(@NonNull String tag, @NonNull String errorMessage) {
            throw new RuntimeException(tag + " : " + errorMessage);
        }

        @Override
        public void warnOrDie(@NonNull String tag, @NonNull String errorMessage,
                @NonNull Throwable exception) {
            throw new RuntimeException(tag + " : " + errorMessage, exception);
        }

        @Override
        public void warnOrWtf(@NonNull String tag, @NonNull String errorMessage,
                @NonNull Throwable exception) {
            Log.wtf(tag, errorMessage, exception);
        }

        /**
         * Throws a runtime exception with a given message.
         *
         * @param tag the Tag to use for logging the message.
         * @param errorMessage the details of the error message.
         */
        @Override
        public void wtfOrDie(String tag, String errorMessage) {
            throw new RuntimeException(tag + " : " + errorMessage);
        }

        /**
         * Throws a runtime exception with a given message.
         *
         * @param tag the Tag to use for logging the message.
         * @param errorMessage the details of the error message.
         * @param exception the exception to report
         */
        @Override
        public void wtfOrDie(String tag, String errorMessage, Throwable exception) {
            throw new RuntimeException(tag + " : " + errorMessage, exception);
        }

        @Override
        public String obscure(Object identifiable) {
            return Objects.toString(identifiable);
        }

        @Override
        public String hash(Object identifiable) {
            return Objects.toString(identifiable);
        }

        /** Always returns {@link Boolean#TRUE true}. */
        @Override
        public boolean isDebuggable() {
            return true;
        }
    }

    public static class ReleaseUtils implements Utils {
        boolean isInternalApk = false;

        /**
         * Builds a new instance.
         *
         * @param isInternalApk {@link Boolean#TRUE true} if the apk is an internal apk.
         */
        public ReleaseUtils(boolean isInternalApk) {
            this.isInternalApk = isInternalApk;
        }

        /**
         * Builds a new instance.
         */
        public ReleaseUtils() {
            this(false);
        }

        @Override
        public boolean isInternalApk() {
            return this.isInternalApk;
        }

        /**
         * Logs a message only if a Log Level has been configured for the given Tag.
         *
         * @param tag the Tag to use for logging the message.
         * @param errorMessage the details of the error message.
         * @see FireLog#isLoggable(String, int)
         */
        @Override
        public void warnOrDie(String tag, String errorMessage) {
            if(FireLog.isLoggable(tag, Log.ERROR)) {
                FireLog.e(tag, errorMessage);
            }
        }

        /**
         * Logs a message only if a Log Level has been configured for the given Tag.
         *
         * @param tag the Tag to use for logging the message.
         * @param errorMessage the details of the error message.
         * @param throwable the exception to report
         * @see FireLog#isLoggable(String, int)
         */
        @Override
        public void warnOrDie(String tag, String errorMessage, Throwable throwable) {
            if(FireLog.isLoggable(tag, Log.ERROR)) {
                FireLog.e(tag, errorMessage, throwable);
            }
        }

        @Override
        public void warnOrWtf(@NonNull String tag, @NonNull String errorMessage,
                @NonNull Throwable exception) {
            if (FireLog.isLoggable(tag, Log.ERROR)) {
                FireLog.e(tag, errorMessage, exception);
            }
        }

        /**
         * Logs a What a Terrible Failure.
         *
         * @param tag the Tag to use for logging the message.
         * @param warningMsg the details of the warning message.
         * @see Log#wtf(String, String)
         */
        @Override
        public void wtfOrDie(String tag, String warningMsg) {
            Log.wtf(tag, warningMsg);
        }

        /**
         * Logs a What a Terrible Failure.
         *
         * @param tag the Tag to use for logging the message.
         * @param warningMsg the details of the warning message.
         * @param throwable the exception to report
         * @see Log#wtf(String, String, Throwable)
         */
        @Override
        public void wtfOrDie(String tag, String warningMsg, Throwable throwable) {
            Log.wtf(tag, warningMsg, throwable);
        }

        @Override
        public String obscure(Object identifiable) {
            return Integer.toString(Objects.hashCode(identifiable));
        }

        /**
         * See {@link #obscure(Object)}
         */
        @Override
        public String hash(Object identifiable) {
            return Integer.toString(Objects.hashCode(identifiable));
        }

        /** Always returns {@link Boolean#FALSE false}. */
        @Override
        public boolean isDebuggable() {
            return false;
        }
    }

    public interface Utils {
        /**
         * Checks whether the apk is debuggable.
         *
         * @return {@link Boolean#TRUE true} if the APK is debuggable.
         */
        boolean isDebuggable();

        /**
         * Checks whether the apk is an internal apk.
         *
         * @return {@link Boolean#TRUE true} if the apk is an internal apk.
         */
        boolean isInternalApk();

        /**
         * Logs or crashes with a warning message based on build target.
         *
         * @param tag the Tag to use for logging the message.
         * @param warningMsg the details of the error message.
         */
        void warnOrDie(String tag, String warningMsg);

        /**
         * Logs or crashes with a warning message based on build target.
         *
         * @param tag the Tag to use for logging the message.
         * @param warningMsg the details of the error message.
         * @param throwable the Throwable to log.
         */
        void warnOrDie(String tag, String warningMsg, Throwable throwable);

        /**
         * Reports a message based on build target.
         *
         * @param tag the Tag to use for logging the message.
         * @param errorMessage the details of the error message.
         * @param exception The exception to report
         */
        void warnOrWtf(@NonNull String tag, @NonNull String errorMessage,
                @NonNull Throwable exception);

        /**
         * Crashes based on build target.
         *
         * @param tag the Tag to use for logging the message.
         * @param warningMsg the details of the warning message.
         */
        void wtfOrDie(String tag, String warningMsg);

        /**
         * Crashes based on build target.
         *
         * @param tag the Tag to use for logging the message.
         * @param warningMsg the details of the warning message.
         * @param throwable the exception to report
         */
        void wtfOrDie(String tag, String warningMsg, Throwable throwable);

        /**
         * Sanitizes identifiable element
         *
         * @param identifiable Object that identifies the element and may contain user-specific information.
         * @return The sanitized string
         */
        String obscure(Object identifiable);

        /**
         * See {@link #obscure(Object)}
         */
        String hash(Object identifiable);
    }
}
