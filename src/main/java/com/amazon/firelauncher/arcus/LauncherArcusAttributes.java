package com.amazon.firelauncher.arcus;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.amazon.firecard.arcus.ArcusAttribute;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Default Arcus attributes for Launcher.
 */
public class LauncherArcusAttributes {
    /**
     * Log tag
     */
    private static final String TAG = FireLog.getTag(LauncherArcusAttributes.class);

    public static final int G_PLUS = 3;
    public static final int CASCADE = 10;
    public static final int BIGHORN2_PLUS = 9;
    public static final int OTTER_AUG_2020 = 34;
    public static final int OTTER_SEP_2021 = 47;
    public static final int OTTER_JAN_2023 = 66;
    public static final int OTTER_JUNE_2023 = 77;
    public static final String DEVICE_TYPE = "DeviceType";
    public static final String LAUNCHER_RELEASE = "launcherRelease";
    public static final String DEVICE_SMALLEST_WIDTH = "deviceSmallestWidth";
    public static final String DEVICE_PIXEL_DENSITY = "devicePixelDensity";

    /**
     * Volatile so the double-checked lock in getAttributes publishes a fully built collection.
     */
    private static volatile Collection<ArcusAttribute<?>> attributes;

    /**
     * @param ctx Application Context, can not be <code>null</code>
     * @return Never <code>null</code>
     */
    public static Collection<ArcusAttribute<?>> getAttributes(@NonNull Context ctx) {
        // Built once per process from the first Context passed. Later contexts are ignored.
        if (attributes == null) {
            synchronized (LauncherArcusAttributes.class) {
                if (attributes == null) {
                    attributes = buildAttributes(ctx);
                }
            }
        }

        return attributes;
    }

    @NonNull
    private static Collection<ArcusAttribute<?>> buildAttributes(@NonNull final Context ctx) {
        // Get launcher version
        final Double launcherRelease = 91D;

        // Get display metrics
        final Resources res = ctx.getResources();
        // This is the scale factor, not dpi. For example, 2.0 means 2 px per dp.
        final Double density = (double) res.getDisplayMetrics().density;

        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        // Uses the shorter side, so the value does not depend on orientation. For example,
        // 1920x1200 px at density 2.0 gives 1200 / 2 = 600 dp.
        final Double smallestScreenWidthPx = (double) Math.min(size.x, size.y);
        final Double smallestScreenWidthDp = smallestScreenWidthPx / density;

        List<ArcusAttribute<?>> all = new ArrayList<>();

        // Add simple attributes
        all.add(new ArcusAttribute.DoubleAttribute(LAUNCHER_RELEASE) {
            @Override
            public Double get() {
                return launcherRelease;
            }
        });
        all.add(new ArcusAttribute.DoubleAttribute(DEVICE_SMALLEST_WIDTH) {
            @Override
            public Double get() {
                return smallestScreenWidthDp;
            }
        });

        all.add(new ArcusAttribute.DoubleAttribute(DEVICE_PIXEL_DENSITY) {
            @Override
            public Double get() {
                return density;
            }
        });


        // Add ramp up parameters
        all.add(new RampUpDateAttribute(20));
        all.add(new RampUpDateAttribute(10));
        all.add(new RampUpDateAttribute(7));
        all.add(new RampUpDateAttribute(5));
        all.add(new RampUpDateAttribute(3));

        // Arrays.asList returns a fixed-size list, so callers cannot add or remove attributes.
        return Arrays.asList(all.toArray(new ArcusAttribute[0]));
    }

    /**
     * Holds an arbitrary date, in the past, where the ramp up started for this device.
     * This can be used with a start date in a segment, to increase the number of users in an
     * evenly distributed manner, based on a range.
     * <br/>
     * For example, with an attribute: "{@link #LAUNCHER_RELEASE} > 10 and
     * today() >= dateFromString(attributes("10DayRampStart"))",
     * The number of devices that satisfy this condition will increase by 1/10 every day.
     */
    static class RampUpDateAttribute extends ArcusAttribute.DoubleAttribute {
        /**
         * Milliseconds to move back from the current time: (device hash modulo ramp count) days.
         */
        private final long msDelta;

        private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);

        /**
         * Actually use serial number to calculate.
         * <b>NOTE:</b> This can be multiplied, truncated, shortened - don't base security on it.
         */
        private static final int DEVICE_HASH;

        static {
            String serial;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            } else {
                //noinspection deprecation
                serial = Build.SERIAL;
            }
            // Every device that reports "unknown" shares one hash and therefore one ramp day.
            if ("unknown".equals(serial)) {
                RuntimeUtils.warnOrDie(TAG, "Unknown DSN: " + serial);
                Log.wtf(TAG, "Unknown DSN: " + serial);
            }

            DEVICE_HASH = Math.abs(serial.hashCode());
        }

        /**
         * Sets attribute name to <code>"{rampCount}DayRampStart"</code> and calculates <code>msDelta</code>.
         *
         * @param rampCount Ramp up count, in days (must be at least 1)
         */
        public RampUpDateAttribute(int rampCount) {
            super(String.format(Locale.US, "%dDayRampStart", rampCount));
            // Checked after super() because the super call must come first.
            if (rampCount < 1) {
                throw new IllegalArgumentException("rampCount " + rampCount + " must be ≥ 1");
            }

            // The offset is a whole number of days in 0 to rampCount-1 for a non-negative hash.
            // For example, hash 23 with rampCount 10 gives 3 days, which is 259,200,000 ms.
            msDelta = TimeUnit.DAYS.toMillis(getDeviceHash() % rampCount);
        }

        /**
         * @return The ramp up start date for this device: the current date moved back by
         * <code>msDelta</code>, in US/Pacific time.
         * <br/>
         * Returned in this format: "yyyyMMdd"
         */
        @Override
        public Double get() {
            long t = getCurrentTimeMillis();
            // The device reports today minus its offset. Under a rule of the form "value >=
            // start", a device with offset k first qualifies k days after the start. With
            // rampCount 10, about 10% more devices qualify each day, and all qualify from day 9.
            t -= msDelta;

            // The zone is set before every format, so the day changes at Pacific midnight on every
            // device.
            synchronized (DATE_FORMAT) {
                DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("US/Pacific"));
                // The yyyyMMdd text is parsed as a number so rules can compare dates numerically.
                // Later dates give larger values.
                return Double.parseDouble(DATE_FORMAT.format(t));
            }
        }

        /**
         * For tests - access real current time
         *
         * @return {@link System#currentTimeMillis()}
         */
        @VisibleForTesting
        long getCurrentTimeMillis() {
            return new Date().getTime();
        }

        /**
         * For tests - access fixed value here (so that changing devices does not affect results)
         *
         * @return {@link #DEVICE_HASH}
         */
        @VisibleForTesting
        int getDeviceHash() {
            return DEVICE_HASH;
        }
    }
}
