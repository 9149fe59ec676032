/*
 * Supplies defaults shared by content channels: colors and dimensions resolved from resources
 * through ContextCompat, a default card comparator, theme and background choices, and fixed values
 * for optional settings. Subclasses supply the title, the target id, the restriction provider and
 * the rest of ContentChannel. Several defaults here call back into those subclass methods:
 * getFastScrollBackgroundColor uses getBackgroundColor, and the menu-background warning uses
 * getTitle.
 */
package com.amazon.firelauncher.channels;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Comparator;

public abstract class BaseChannel implements ContentChannel {
    private static final String TAG = FireLog.getTag(BaseChannel.class);
    private final String target;

    /**
     * The constructor is package-private, so only channels in this package can extend this class.
     */
    BaseChannel(final String target) {
        this.target = target;
    }

    @Override
    public void useMockRestrictionsProvider(final Boolean useMockRestrictionsProvider) {
        // Delegates to whatever the subclass returns from getRestrictionProvider, so the mock
        // switch reaches only that channel-level provider.
        getRestrictionProvider().useMockRestrictionsProvider(useMockRestrictionsProvider);
    }

    @Override
    public Comparator<LauncherCard> getComparator() {
        return DefaultCardComparator.DEFAULT_CARD_COMPARATOR;
    }

    @Override
    public String getRestrictedSearchString(final Context context) {
        return context.getString(R.string.search_text_restricted);
    }

    @Override
    public int getErrorPlaceholderColor(final Context context) {
        return ContextCompat.getColor(context, R.color.error_placeholder_dark);
    }

    @Override
    public int getFastScrollBackgroundColor(final Context context) {
        // Follows the channel's background color, so a subclass that overrides getBackgroundColor
        // also changes this color unless it overrides this method too.
        return getBackgroundColor(context);
    }

    @Override
    public int getSubTextColor(final Context context) {
        return ContextCompat.getColor(context, R.color.text_color_off_white);
    }

    @Override
    public int getGSeriesTextColor(final Context context) {
        return ContextCompat.getColor(context, R.color.text_color_off_white);
    }

    @Override
    public int getBackgroundColor(final Context context)
    {
        return ContextCompat.getColor(context, android.R.color.transparent);
    }

    @Override
    public int getBackgroundImageColor(final Context context)
    {
        return ContextCompat.getColor(context, android.R.color.transparent);
    }

    @Override
    public int getHeaderBackgroundColor(final Context context) {
        return ContextCompat.getColor(context, R.color.header_background);
    }

    @Override
    public int getMenuItemBackgroundResourceId(final Context context) {
        // Get the theme's "selectableItemBackgroundBorderless" drawable
        final TypedValue typedValue = new TypedValue();
        // Passing true for resolveRefs follows attribute references down to the final resource. A
        // false return means the theme does not define the attribute.
        if (context.getTheme().resolveAttribute(R.attr.selectableItemBackgroundBorderless, typedValue, true)) {
            return typedValue.resourceId;
        }

        if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "Unable to getMenuItemBackgroundResourceId() for " + getTitle(context));
        }
        // Returns 0 when the attribute cannot be resolved; Android never assigns 0 as a valid
        // resource id.
        return 0;
    }

    @Override
    public BackgroundType getBackgroundType(final Context context) {
        return BackgroundType.GRADIENT;
    }

    @Override
    public Integer getThemeOverride(final Context context) {
        final BuildTypeBasedDebugSettings sharedSettings = BuildTypeBasedDebugSettings.getInstance();
        final boolean useCustomBadgeTheme = sharedSettings.useCustomBadgeTheme();

        // Returns null rather than a style id when the badge setting is off. AppsChannel lands
        // here after its own grid-badge check fails.
        return (useCustomBadgeTheme)
                ? R.style.AppTheme_CustomBadges
                : null;
    }

    @Override
    public int getBackgroundMaxHeight(final Context context)
    {
        return context.getResources().getDimensionPixelSize(R.dimen.background_max_height);
    }

    @Override
    public UiTheme getUiTheme() {
        return UiThemes.DARK;
    }

    @Override
    public int getCardLimit() {
        // Returns -1 rather than a count; subclasses that need a card limit override this.
        return -1;
    }

    @Override
    public String getDefaultContentType() {
        return null;
    }

    @Override
    public int getStatusBarUnderlayColor() {
        // As a color int, 0 is fully transparent.
        return 0;
    }

    /**
     * Each constant supplies its own footer ripple drawable. getUiTheme above gives every channel
     * DARK unless a subclass overrides it.
     */
    public enum UiThemes implements UiTheme {
        LIGHT {
            @Override
            public int getFooterButtonBackgroundDrawableId(final Context context) {
                return R.drawable.footer_button_ripple_light;
            }
        },
        DARK {
            @Override
            public int getFooterButtonBackgroundDrawableId(final Context context) {
                return R.drawable.footer_button_ripple_dark;
            }
        };
    }
}
