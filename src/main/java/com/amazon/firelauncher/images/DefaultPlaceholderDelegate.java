/*
 * Chooses placeholder colours and icons by content-type id. Icons are loaded once into a static
 * map of ConstantState factories shared by all instances, while colour overrides are resolved per
 * instance from its context. A loading placeholder always gets the transparent icon on the loading
 * colour, transparent unless overridden; an error placeholder gets the id's icon on the error
 * colour or its override. Both go through the base class's setPlaceholder, so drawables are
 * pooled.
 */
package com.amazon.firelauncher.images;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firelauncher.R;

import java.util.Map;

public class DefaultPlaceholderDelegate extends BasePlaceholderDelegate {

    private static final String TAG = FireLog.getTag(DefaultPlaceholderDelegate.class);

    /**
     * Ids missing here, and a null id, get the transparent icon.
     */
    private static final ArrayMap<String, Integer> PLACEHOLDER_RESOURCES
            = new ArrayMap<String, Integer>() {
        {
            final Integer android = R.drawable.app_icon_fallback;
            put("CONTENT_TYPE_APPS", android);
            put("CONTENT_TYPE_GAMES_APPS", android);
            put("CONTENT_TYPE_AUDIOBOOK", R.drawable.f_ic_audible_default_light_48dp);
            put("CONTENT_TYPE_BOOKS", R.drawable.f_ic_definition_default_light_48dp);
            put("CONTENT_TYPE_DOCS", R.drawable.f_ic_document_default_light_48dp);
            put("CONTENT_TYPE_GAMES", R.drawable.f_ic_game_circle_default_light_48dp);
            put("CONTENT_TYPE_MUSIC", R.drawable.f_ic_mp3_default_light_48dp);
            put("CONTENT_TYPE_NEWSSTAND", R.drawable.f_ic_digital_booklet_default_light_48dp);
            put("CONTENT_TYPE_PHOTOS", R.drawable.f_ic_image_default_light_48dp);
            put("CONTENT_TYPE_VIDEO", R.drawable.f_ic_aiv_default_light_48dp);
            put("CONTENT_TYPE_WEB", R.drawable.ic_no_image_default_72dp);
            put("CONTENT_TYPE_ALEXA", R.drawable.ic_alexa_skill_default_64dp);
        }
    };

    /**
     * Only web content gets a non-transparent loading background.
     */
    private static final ArrayMap<String, Integer> LOADING_PLACEHOLDER_COLOR_OVERRIDES
            = new ArrayMap<String, Integer>() {
        {
            put("CONTENT_TYPE_WEB", R.color.error_placeholder_for_you_light);
        }
    };

    /**
     * Alexa error placeholders show the icon with no background colour.
     */
    private static final ArrayMap<String, Integer> ERROR_PLACEHOLDER_COLOR_OVERRIDES
            = new ArrayMap<String, Integer>() {
        {
            put("CONTENT_TYPE_WEB", R.color.error_placeholder_for_you_light);
            put("CONTENT_TYPE_ALEXA", android.R.color.transparent);
        }
    };

    /**
     * Holds resolved colour values, not resource ids.
     */
    private final Map<String, Integer> loadingPlaceholderOverrides
            = new ArrayMap<>(LOADING_PLACEHOLDER_COLOR_OVERRIDES.size());
    private final Map<String, Integer> errorPlaceholderOverrides
            = new ArrayMap<>(ERROR_PLACEHOLDER_COLOR_OVERRIDES.size());

    private static volatile ArrayMap<String, ConstantState> drawableFactories;

    public static void initFactories(final Context context) {
        // Only the first context's resources are used; later calls, including from new instances,
        // return at once.
        if (drawableFactories != null) {
            return;
        }

        // Unknown placeholder ids fall back to a transparent drawable.
        final ArrayMap<String, ConstantState> newFactories
                = new ArrayMap<String, ConstantState>() {
            private final ConstantState transparentDrawableFactory
                    = new ColorDrawable(Color.TRANSPARENT).getConstantState();

            // Only get is overridden, so an unknown or null key yields the transparent factory
            // while containsKey and size still see just the loaded ids.
            @Override
            public ConstantState get(final Object key) {
                final ConstantState result = super.get(key);
                return result == null ? transparentDrawableFactory : result;
            }
        };

        final Resources resources = context.getResources();
        for (int i = 0; i < PLACEHOLDER_RESOURCES.size(); i += 1) {
            // Each icon is decoded once; its ConstantState gives every placeholder a fresh
            // drawable sharing the same image data.
            final Drawable drawable = resources.getDrawable(
                    PLACEHOLDER_RESOURCES.valueAt(i));
            if (drawable != null) {
                newFactories.put(
                        PLACEHOLDER_RESOURCES.keyAt(i),
                        drawable.getConstantState());
            }
        }

        // The map is filled locally and assigned only when complete, so readers of the volatile
        // field never see it half built; if another call published first, this copy is dropped.
        if (drawableFactories == null) {
            drawableFactories = newFactories;
        }
    }

    public DefaultPlaceholderDelegate(final int errorPlaceholderColor,
                                      final Context context) {
        // Loading placeholders default to transparent; only the error colour comes from the
        // caller.
        super(errorPlaceholderColor, Color.TRANSPARENT);

        // initFactories must have run before either setter, since both dereference
        // drawableFactories.
        initFactories(context);
        initOverrides(context);
    }

    private void initOverrides(final Context context) {
        final Resources resources = context.getResources();
        fillOverrides(LOADING_PLACEHOLDER_COLOR_OVERRIDES, loadingPlaceholderOverrides, resources);
        fillOverrides(ERROR_PLACEHOLDER_COLOR_OVERRIDES, errorPlaceholderOverrides, resources);
    }

    private static void fillOverrides(final ArrayMap<String, Integer> sources,
                                      final Map<String, Integer> targets,
                                      final Resources resources) {
        for (int i = 0; i < sources.size(); i += 1) {
            final Integer colorRes = sources.valueAt(i);
            if (colorRes != null) {
                try {
                    targets.put(sources.keyAt(i), resources.getColor(colorRes));
                } catch (Resources.NotFoundException e) {
                    // The id is left out, so the plain loading or error colour applies to it.
                    RuntimeUtils.warnOrDie(TAG, "Could not find color " + colorRes, e);
                }
            }
        }
    }

    @Override
    public void setLoadingPlaceholder(final ImageLoader.DrawableAcceptor acceptor,
                                      final int targetWidth,
                                      final int targetHeight,
                                      final String placeholderId) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Setting loading placeholder icon.");
        }

        final int color = getLoadingPlaceholderColor(placeholderId);
        // get(null) falls to the transparent factory, so loading placeholders show colour only:
        // CONTENT_TYPE_WEB gets the web override colour, CONTENT_TYPE_MUSIC a fully transparent
        // drawable.
        final Drawable foreground = drawableFactories.get(null).newDrawable();
        setPlaceholder(acceptor, targetWidth, targetHeight, color, foreground);
    }

    private int getLoadingPlaceholderColor(final String placeholderId) {
        final Integer color = loadingPlaceholderOverrides.get(placeholderId);
        return color != null ? color : loadingPlaceholderColor;
    }

    @Override
    public void setErrorPlaceholder(final ImageLoader.DrawableAcceptor acceptor,
                                    final int targetWidth,
                                    final int targetHeight,
                                    final String placeholderId) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Setting error placeholder icon.");
        }
        final int color = getErrorPlaceholderColor(placeholderId);
        // CONTENT_TYPE_MUSIC gives the music icon on errorPlaceholderColor, CONTENT_TYPE_ALEXA its
        // icon on transparent, and an unknown id the transparent icon on errorPlaceholderColor.
        final Drawable foreground = drawableFactories.get(placeholderId).newDrawable();
        setPlaceholder(acceptor, targetWidth, targetHeight, color, foreground);
    }

    private int getErrorPlaceholderColor(final String placeholderId) {
        final Integer color = errorPlaceholderOverrides.get(placeholderId);
        return color != null ? color : errorPlaceholderColor;
    }
}
