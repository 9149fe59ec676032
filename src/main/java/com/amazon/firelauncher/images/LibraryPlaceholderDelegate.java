/*
 * Supplies loading and error placeholders for image views by passing a width, the view height, a
 * color and a fresh drawable to the base class's setPlaceholder. Loading placeholders are fully
 * transparent, while error placeholders use the configured color and an icon shared by every
 * instance.
 */
package com.amazon.firelauncher.images;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.images.ImageLoader;

import java.util.HashSet;
import java.util.Set;

public class LibraryPlaceholderDelegate extends BasePlaceholderDelegate {
    private static final String TAG = FireLog.getTag(LibraryPlaceholderDelegate.class);
    private static final Set<String> SIZE_UNADJUSTABLE_CONTENT_TYPES;
    static {
        // Holds the one content type whose placeholders keep the view's own width.
        SIZE_UNADJUSTABLE_CONTENT_TYPES = new HashSet<String>() {{
            this.add("CONTENT_TYPE_NEWS");
        }};
    }

    /**
     * Shared state of a transparent ColorDrawable; newDrawable is called for each placeholder so
     * each view receives its own drawable.
     */
    private static final Drawable.ConstantState LOADING_ICON_DRAWABLE_FACTORY =
            new ColorDrawable(Color.TRANSPARENT).getConstantState();
    private static Drawable.ConstantState errorIconDrawableFactory;

    public LibraryPlaceholderDelegate(int errorPlaceholderColor,
            Drawable.ConstantState errorIconDrawableFactory) {
        super(errorPlaceholderColor, Color.TRANSPARENT);
        // Static and set only while still null, so the first constructed instance fixes the error
        // icon for all instances and factories passed to later constructors are ignored.
        if (LibraryPlaceholderDelegate.errorIconDrawableFactory == null) {
            LibraryPlaceholderDelegate.errorIconDrawableFactory = errorIconDrawableFactory;
        }
    }

    @Override
    public void setLoadingPlaceholder(ImageLoader.DrawableAcceptor acceptor, int actualViewWidth,
            int actualViewHeight, String storyPlaywellContentType) {
        if (FireLog.isLoggable(TAG, FireLog.INFO)) {
            FireLog.i(TAG, "Setting loading placeholder icon.");
        }
        setPlaceholder(acceptor,
                getAdjustedWidth(actualViewWidth, actualViewHeight, storyPlaywellContentType),
                actualViewHeight, loadingPlaceholderColor,
                LOADING_ICON_DRAWABLE_FACTORY.newDrawable());
    }

    @Override
    public void setErrorPlaceholder(ImageLoader.DrawableAcceptor acceptor,
            int actualViewWidth, int actualViewHeight, String storyPlaywellContentType) {
        if (FireLog.isLoggable(TAG, FireLog.INFO)) {
            FireLog.i(TAG, "Setting error placeholder icon.");
        }
        setPlaceholder(acceptor,
                getAdjustedWidth(actualViewWidth, actualViewHeight, storyPlaywellContentType),
                actualViewHeight,
                errorPlaceholderColor, errorIconDrawableFactory.newDrawable());
    }

    // Content types in the set keep their width; all others use a square of the view height.
    private int getAdjustedWidth(int actualViewWidth, int actualViewHeight,
            String storyPlaywellContentType){
        // For a 300x200 view, "CONTENT_TYPE_NEWS" gives width 300; any other type, including null
        // because HashSet.contains(null) is false here, gives 200.
        return SIZE_UNADJUSTABLE_CONTENT_TYPES.contains(storyPlaywellContentType) ?
                actualViewWidth : actualViewHeight;
    }

}
