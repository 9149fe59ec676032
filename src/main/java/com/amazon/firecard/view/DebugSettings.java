/*
 * Holds process-wide, mutable tuning values for expand/collapse, carousel and detail-view
 * animations, grouped into static nested holder classes. LIBRARY and CAROUSELS keep private fields
 * behind getters and setters. Each setter stores the value and then calls its holder's onChanged,
 * which calls every registered listener of that holder synchronously. Listeners are accepted only
 * when RuntimeUtils.isDebuggable() is true, so in other builds the setters just update the field.
 * DETAIL_VIEW and HERO_SHOVELER instead expose public static fields and arrays that callers read
 * and write directly, with no notification, and none of the state is guarded by locks.
 */
package com.amazon.firecard.view;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;

/**
 * Debug settings that can be used to adjust particular value dynamically.
 */
public class DebugSettings {

    /**
     * Private constructor, so the class serves only as a namespace for the nested holders.
     */
    private DebugSettings() {}

    /**
     * {@link LIBRARY} debug settings.
     */
    public static final class LIBRARY {
        /**
         * Private so LIBRARY is used only through its static members.
         */
        private LIBRARY() {}

        /** The maximum number of children to show. */
        private static int maxChildCount = 4;
        /** How much to slow down the expand/collapse animations. */
        private static float decelerationFactor = 1.7f;
        /** How long the expand animation lasts. */
        private static int expandDuration = 662;
        /** How long the collapse animation lasts. */
        private static int collapseDuration = 662;
        /** How long the collapse is delayed. */
        private static int collapseDelay = 60;
        /** How long the row fade in animation lasts. */
        private static int rowFadeInDuration = 230;
        /** How long the row fade out animation lasts. */
        private static int rowFadeOutDuration = 90;
        /** Header animation up duration. */
        private static int headerUpDuration = 320;
        /** Header animation down duration. */
        private static int headerDownDuration = 180;
        /** Header fade in duration. */
        private static int headerFadeInDuration = 300;
        /** Header fade out duration. */
        private static int headerFadeOutDuration = 200;

        /**
         * These constants hold the same numbers as the starting values of the mutable fields
         * above, but those fields are initialised from their own literals. Editing a constant
         * therefore leaves the starting value unchanged, and the setters never touch these
         * constants.
         */
        public static final int MAX_CHILD_COUNT = 4;

        /**
         * The getters never read these constants; they return the mutable fields, which start
         * equal to these values and diverge only after a setter runs.
         */
        public static final float DECELERATION_FACTOR = 1.7f;
        public static final int EXPAND_DURATION = 662;
        public static final int COLLAPSE_DURATION = 662;
        public static final int COLLAPSE_DELAY = 60;
        public static final int ROW_FADE_IN_DURATION = 230;
        public static final int ROW_FADE_OUT_DURATION = 90;

        /**
         * HEADER_FADE_IN and HEADER_FADE_OUT lack the DURATION suffix but carry the same values as
         * headerFadeInDuration (300) and headerFadeOutDuration (200).
         */
        public static final int HEADER_UP_DURATION = 320;
        public static final int HEADER_DOWN_DURATION = 180;
        public static final int HEADER_FADE_IN = 300;
        public static final int HEADER_FADE_OUT = 200;

        /**
         * Listeners for LIBRARY only. ArrayList keeps duplicates, so a listener added twice is
         * called twice per change and needs two removals. The list stays empty in non-debuggable
         * builds because addListener refuses to add there.
         */
        private static final ArrayList<LIBRARY.Listener> LISTENERS = new ArrayList<LIBRARY.Listener>();


        public static int getHeaderDownDuration() {
            return headerDownDuration;
        }

        /**
         * Stores first and then notifies, so a listener that calls the getter inside onChanged
         * sees the new value. There is no range check, so zero or negative durations are kept as
         * given.
         */
        public static void setHeaderDownDuration(int duration) {
            headerDownDuration = duration;
            onChanged();
        }

        public static int getHeaderUpDuration() {
            return headerUpDuration;
        }

        public static void setHeaderUpDuration(int duration) {
            headerUpDuration = duration;
            onChanged();
        }

        public static int getHeaderFadeInDuration() {
            return headerFadeInDuration;
        }

        public static void setHeaderFadeInDuration(int duration) {
            headerFadeInDuration = duration;
            onChanged();
        }

        public static int getHeaderFadeOutDuration() {
            return headerFadeOutDuration;
        }

        public static void setHeaderFadeOutDuration(int duration) {
            headerFadeOutDuration = duration;
            onChanged();
        }

        /**
         * Any int is accepted, including zero or negative. Listeners are notified even when the
         * new value equals the old one.
         */
        public static void setMaxChildCount(final int maxChildCount) {
            LIBRARY.maxChildCount = maxChildCount;
            onChanged();
        }

        /**
         * Stored as given; no bound is enforced on the factor.
         */
        public static void setDecelerationFactor(final float decelerationFactor) {
            LIBRARY.decelerationFactor = decelerationFactor;
            onChanged();
        }

        public static void setExpandDuration(final int expandDuration) {
            LIBRARY.expandDuration = expandDuration;
            onChanged();
        }

        public static void setCollapseDuration(final int collapseDuration) {
            LIBRARY.collapseDuration = collapseDuration;
            onChanged();
        }

        public static void setCollapseDelay(final int collapseDelay) {
            LIBRARY.collapseDelay = collapseDelay;
            onChanged();
        }

        public static void setRowFadeInDuration(final int rowFadeInDuration) {
            LIBRARY.rowFadeInDuration = rowFadeInDuration;
            onChanged();
        }

        public static void setRowFadeOutDuration(final int rowFadeOutDuration) {
            LIBRARY.rowFadeOutDuration = rowFadeOutDuration;
            onChanged();
        }

        public static int getMaxChildCount() {
            return maxChildCount;
        }

        public static float getDecelerationFactor() {
            return decelerationFactor;
        }

        public static int getExpandDuration() {
            return expandDuration;
        }

        public static int getCollapseDuration() {
            return collapseDuration;
        }

        public static int getCollapseDelay() {
            return collapseDelay;
        }

        public static int getRowFadeInDuration() {
            return rowFadeInDuration;
        }

        public static int getRowFadeOutDuration() {
            return rowFadeOutDuration;
        }

        /**
         * Silently ignored for null and outside debuggable builds, which keeps onChanged from ever
         * dereferencing a null entry.
         */
        public static void addListener(final LIBRARY.Listener listener) {
            if (!RuntimeUtils.isDebuggable() || listener == null) {
                return;
            }
            LISTENERS.add(listener);
        }

        /**
         * ArrayList.remove(Object) matches by equals and removes only the first occurrence;
         * removing a listener that was never added does nothing. Outside debuggable builds removal
         * is a no-op, just as addition was refused.
         */
        public static void removeListener(final LIBRARY.Listener listener) {
            if (!RuntimeUtils.isDebuggable() || listener == null) {
                return;
            }
            LISTENERS.remove(listener);
        }

        /**
         * Walks from the last index down. With [A, B, C], if C removes itself at index 2, the list
         * becomes [A, B] and the walk continues at index 1 with B, so nothing is skipped. A
         * listener added during the walk lands past the current index and is first called on the
         * next change. An exception from a listener ends the walk, leaving the lower-indexed
         * listeners uncalled.
         */
        private static void onChanged() {
            // Iterate backwards so that a listener can remove itself.
            for (int index = LISTENERS.size() - 1; index >= 0; --index) {
                final LIBRARY.Listener listener = LISTENERS.get(index);
                listener.onChanged();
            }
        }

        /**
         * Takes no arguments, so a listener cannot tell which setting changed and must re-read the
         * values it needs through the getters.
         */
        public interface Listener {
            void onChanged();
        }
    }

    /**
     * Same getter, setter and listener pattern as LIBRARY, but with its own listener list, so a
     * LIBRARY listener is not told about carousel changes and vice versa. Unlike LIBRARY, the
     * private fields are initialised from the public constants below, so those constants are the
     * actual starting values.
     */
    public static final class CAROUSELS {
        private CAROUSELS() {}

        private static final ArrayList<Listener> LISTENERS = new ArrayList<Listener>();

        public static final boolean DEFAULT_USE_CUSTOM_OVERSCROLL_COLOR = false;
        /**
         * The default glow is alpha 255 with equal red, green and blue of 85. The setters store
         * any int without clamping it to a channel range.
         */
        public static final int DEFAULT_OVERSCROLL_GLOW_ALPHA = 255;
        public static final int DEFAULT_OVERSCROLL_GLOW_RED = 85;
        public static final int DEFAULT_OVERSCROLL_GLOW_GREEN = 85;
        public static final int DEFAULT_OVERSCROLL_GLOW_BLUE = 85;
        public static final int DEFAULT_OVERSCROLL_GLOW_OFFSET = 0;
        public static final int EDITORIAL_CAROUSEL_FADING_FACTOR = 1;
        public static final int EDITORIAL_CAROUSEL_LEFT_TRANSLATION_DISTANCE = 100;

        private static boolean useCustomOverscrollColor = DEFAULT_USE_CUSTOM_OVERSCROLL_COLOR;
        private static int overscrollGlowAlpha = DEFAULT_OVERSCROLL_GLOW_ALPHA;
        private static int overscrollGlowRed = DEFAULT_OVERSCROLL_GLOW_RED;
        private static int overscrollGlowGreen = DEFAULT_OVERSCROLL_GLOW_GREEN;
        private static int overscrollGlowBlue = DEFAULT_OVERSCROLL_GLOW_BLUE;
        private static int overscrollGlowOffset = DEFAULT_OVERSCROLL_GLOW_OFFSET;
        private static int editorialCarouselFadingFactor = EDITORIAL_CAROUSEL_FADING_FACTOR;
        private static int editorialCarouselLeftTranslationDistance = EDITORIAL_CAROUSEL_LEFT_TRANSLATION_DISTANCE;

        /**
         * These public mutable fields sit outside the getter/setter pattern, so writing them
         * directly notifies no listener.
         */
        public static int imageBuffer = 3;

        public static boolean showDebugInfo = false;

        public static void addListener(final Listener listener) {
            if (!RuntimeUtils.isDebuggable() || listener == null) {
                return;
            }
            LISTENERS.add(listener);
        }

        public static void removeListener(final Listener listener) {
            if (!RuntimeUtils.isDebuggable() || listener == null) {
                return;
            }
            LISTENERS.remove(listener);
        }

        public static boolean shouldUseCustomOverscrollColor() {
            return useCustomOverscrollColor;
        }

        public static void setShouldUseCustomOverscrollColor(final boolean useCustomColor) {
            useCustomOverscrollColor = useCustomColor;
            onChanged();
        }

        public static int getOverscrollGlowAlpha() {
            return overscrollGlowAlpha;
        }

        /**
         * Each channel is stored separately and each call notifies, so setting alpha, red, green
         * and blue in turn fires onChanged four times.
         */
        public static void setOverscrollGlowAlpha(final int alpha) {
            overscrollGlowAlpha = alpha;
            onChanged();
        }

        public static int getOverscrollGlowRed() {
            return overscrollGlowRed;
        }

        public static void setOverscrollGlowRed(final int red) {
            overscrollGlowRed = red;
            onChanged();
        }

        public static int getOverscrollGlowGreen() {
            return overscrollGlowGreen;
        }

        public static void setOverscrollGlowGreen(final int green) {
            overscrollGlowGreen = green;
            onChanged();
        }

        public static int getOverscrollGlowBlue() {
            return overscrollGlowBlue;
        }

        public static void setOverscrollGlowBlue(final int blue) {
            overscrollGlowBlue = blue;
            onChanged();
        }

        public static int getOverscrollGlowOffset() {
            return overscrollGlowOffset;
        }

        public static void setOverscrollGlowOffset(final int offset) {
            overscrollGlowOffset = offset;
            onChanged();
        }

        public static int getEditorialCarouselFadingFactor() {
            return editorialCarouselFadingFactor;
        }

        /**
         * Declared as int, so the default factor of 1 can only change in whole steps.
         */
        public static void setEditorialCarouselFadingFactor(final int editorialCarouselFadingFactor) {
            CAROUSELS.editorialCarouselFadingFactor = editorialCarouselFadingFactor;
            onChanged();
        }

        public static int getEditorialCarouselLeftTranslationDistance() {
            return editorialCarouselLeftTranslationDistance;
        }

        public static void setEditorialCarouselLeftTranslationDistance(final int editorialCarouselLeftTranslationDistance) {
            CAROUSELS.editorialCarouselLeftTranslationDistance = editorialCarouselLeftTranslationDistance;
            onChanged();
        }

        /**
         * Same backward walk as LIBRARY.onChanged, but over the CAROUSELS list.
         */
        private static void onChanged() {
            // Iterate backwards so that a listener can remove itself.
            for (int index = LISTENERS.size() - 1; index >= 0; --index) {
                final Listener listener = LISTENERS.get(index);
                listener.onChanged();
            }
        }

        public interface Listener {
            void onChanged();
        }
    }

    /**
     * Plain public static fields and arrays with no setters or listeners, so readers see writes
     * directly. Each array holds three entries.
     */
    public static final class DETAIL_VIEW {
        /**
         * Whether the detail view's scrim is inverted.
         */
        public static boolean scrimInverted = false;

        /**
         * Animation delays for:
         *  - the detail content fade in.
         *  - the detail content fade out.
         *  - the slide in.
         */
        public static long[] detailFadeInDelay = {0L, 66L, 133L};
        /**
         * The array references are non-final and their elements are writable, so changing one
         * element changes it for every reader.
         */
        public static long[] detailFadeOutDelay = {0L, 50L, 50L};
        public static long[] detailSlideInDelay = {0L, 66L, 133L};

        /**
         * Animation durations for:
         *  - the detail content fade in.
         *  - the detail content fade out.
         *  - the slide in.
         */
        public static long[] detailFadeInDuration = {666L, 666L, 666L};
        public static long[] detailFadeOutDuration = { 100L, 100L, 100L};
        /**
         * Entry 0 has a zero slide duration, matching its zero start and end offsets and its null
         * interpolator below.
         */
        public static long[] detailSlideInDuration = {0L, 666L, 666L};

        /**
         * Start and end offsets of the slide in animation.
         */
        public static int[] detailSlideInStart = {0, 4, 4};
        /**
         * All end offsets are 0. Entries 1 and 2 move from offset 4 to 0, while entry 0 starts and
         * ends at 0.
         */
        public static int[] detailSlideInEnd = {0, 0, 0};

        /**
         * One instance of each interpolator is shared by every array entry that references it.
         */
        private static TimeInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
        private static TimeInterpolator EASE_IN_OUT_INTERPOLATOR = new AccelerateDecelerateInterpolator();

        public static TimeInterpolator[] detailFadeInInterpolator = {LINEAR_INTERPOLATOR, LINEAR_INTERPOLATOR, LINEAR_INTERPOLATOR};
        public static TimeInterpolator[] detailFadeOutInterpolator = {LINEAR_INTERPOLATOR, LINEAR_INTERPOLATOR, LINEAR_INTERPOLATOR};
        /**
         * Entry 0 is null, so any reader of this array must accept a null interpolator at that
         * index.
         */
        public static TimeInterpolator[] detailSlideInInterpolator = {null, EASE_IN_OUT_INTERPOLATOR, EASE_IN_OUT_INTERPOLATOR};

        private DETAIL_VIEW() {}
    }

    /**
     * Public mutable flags and timings with no notification. Unlike the other holders, it declares
     * no private constructor.
     */
    public static final class HERO_SHOVELER {
        public static boolean alwaysTakeOverscroll = false;
        public static boolean neverTakeOverscroll = true;
        public static boolean rotateWhenScrolledOff = false;
        public static boolean autoRotateEnabled = false;
        /**
         * Both timings are longs read directly from these fields; changing them notifies nobody.
         */
        public static long extraDelay = 15500L;
        public static long rotationPeriod = 4500L;
    }
}
