/*
 * Merges several ImageLoaders into one: each thumbnail request is sent to every source through
 * per-source ProxyAcceptor objects, and each drawable a source delivers is wrapped in an
 * ImageState and weighed against the state already stored on the real target. The winning state is
 * kept as a tag on the target under a per-instance key, so loads, placeholder calls and later
 * requests all resolve against the same record. Each source's placeholder delegate is wrapped at
 * construction, so a placeholder drawable is released only when this loader replaces that state,
 * not when the source asks. loadThumbnail resets the tag before fanning out, so the first delivery
 * for a new request is accepted without comparison.
 */
package com.amazon.firelauncher.appsgrid.imagecache;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.collection.SimpleArrayMap;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firelauncher.images.PlaceholderDelegateWrapper;
import com.amazon.firelauncher.images.VersionedImageLoader;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * VersionedImageLoader which pools multiple ImageLoaders, attempting to load images from each.
 * <br><br>
 * A priority scheme determines what gets returned for a DrawableAcceptor when a method returns a
 * drawable or sets a placeholder:
 * <ul>
 *     <li>Loaded values take precedence over Placeholders.</li>
 *     <li>Newer versions always take precedence over older versions.</li>
 *     <li>Loading placeholders take precedence over Error/Null placeholders.</li>
 * </ul>
 */
public class ConglomeratingImageLoader implements VersionedImageLoader {
    private static final String TAG = FireLog.getTag(ConglomeratingImageLoader.class);
    /**
     * Shared sentinel meaning nothing has been applied yet; setDrawable compares against it by
     * identity. Because its source is null and its priority is NOT_LOADED, release() never asks a
     * source for a placeholder delegate when this state is replaced.
     */
    private static final ImageState NULL_STATE = new ImageState(null, PriorityState.NOT_LOADED,
            new ColorDrawable(0), null, 0);
    /**
     * Per-instance key rather than static, so two loaders sharing a target each keep their own
     * ImageState tag. Sources reach the target's tags through ProxyAcceptor, but only a holder of
     * this object can read the state.
     */
    private final Object IMAGE_STATE_TAG = new Object();
    /**
     * Built as a set from the constructor arguments, so a loader passed twice is asked only once
     * per request.
     */
    private final Set<ImageLoader> sources;
    private final ProxyProvider proxyProvider;

    /**
     * Pools multiple ImageLoaders, combining their functionality.
     * @param sources ImageLoaders providing image data.
     */
    public ConglomeratingImageLoader(ImageLoader... sources) {
        this.sources = new HashSet<>(Arrays.asList(sources));
        // The raw argument count, duplicates included, is used only as the initial capacity of
        // each per-target source map.
        this.proxyProvider = new ProxyProvider(sources.length);
        for (ImageLoader source : sources) {
            // Every source gets a proxy around its current delegate. Its placeholders then enter
            // this loader's priority scheme, and their drawables are freed only through
            // ImageState.release.
            source.setPlaceholderDelegate(proxyProvider.placeholderDelegateForSource(source));
        }
    }

    @Override
    public void loadThumbnail(String path, long version, ImageLoader.DrawableAcceptor imageView, int defaultWidthPx, int defaultHeightPx, int maxWidthPx, int maxHeightPx, String contentDescription) {
        // Resetting to the sentinel makes the first state from any source, placeholder or loaded,
        // win outright in setDrawable. Without the reset, the previous request's image would
        // compete with the new one.
        imageView.setTag(IMAGE_STATE_TAG, NULL_STATE);
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "sources size: " + sources.size());
            FireLog.i(TAG, "version: " + version);
            FireLog.i(TAG, "path: " + RuntimeUtils.obscure(path));
        }
        for (ImageLoader source : sources) {
            // The LOADED-slot acceptor is cached per source and target, so repeated requests reuse
            // it and the next line overwrites its id.
            ProxyAcceptor proxyAcceptor = proxyProvider.acceptorForSourceTarget(source, imageView);
            // Only this acceptor is given an id. Placeholder acceptors never receive one, so
            // placeholder states carry a null path and version 0 and do not match the same-path
            // version rule in resolveState.
            proxyAcceptor.setImageId(path, version);
            // Sources that understand versions are passed the version. Others load unversioned,
            // but the proxy still stamps the version on whatever they deliver.
            if (source instanceof VersionedImageLoader) {
                ((VersionedImageLoader) source).loadThumbnail(
                        path, version, proxyAcceptor, defaultWidthPx, defaultHeightPx, maxWidthPx, maxHeightPx, contentDescription);
            } else {
                source.loadThumbnail(
                        path, proxyAcceptor, defaultWidthPx, defaultHeightPx, maxWidthPx, maxHeightPx, contentDescription);
            }
        }
    }

    @Override
    public void loadThumbnail(String path, ImageLoader.DrawableAcceptor imageView, int defaultWidthPx, int defaultHeightPx, int maxWidthPx, int maxHeightPx, String contentDescription) {
        imageView.setTag(IMAGE_STATE_TAG, NULL_STATE);
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "sources size: " + sources.size());
            FireLog.i(TAG, "path: " + RuntimeUtils.obscure(path));
        }
        for (ImageLoader source : sources) {
            ProxyAcceptor proxyAcceptor = proxyProvider.acceptorForSourceTarget(source, imageView);
            // Unversioned requests stamp version 0, so two loaded states for the same path from
            // different sources skip the version rule and fall through to the priority rules.
            proxyAcceptor.setImageId(path, 0L);
            source.loadThumbnail(path,
                    proxyAcceptor, defaultWidthPx, defaultHeightPx, maxWidthPx, maxHeightPx, contentDescription);
        }
    }

    @Override
    public void loadBackground(String path, String fallbackPath, ImageLoader.DrawableAcceptor imageView) {
        // Only thumbnails go through the fan-out; background requests are refused.
        throw new UnsupportedOperationException("Loading background images not supported");
    }

    @Override
    public void setPlaceholderDelegate(ImageLoader.PlaceholderDelegate placeholderDelegate) {
        // Placeholders come from each source's own delegate as wrapped in the constructor, so
        // swapping in a single delegate here is refused.
        throw new UnsupportedOperationException("Custom placeholder delegates not supported");
    }

    @Override
    public ImageLoader.PlaceholderDelegate getPlaceholderDelegate() {
        throw new UnsupportedOperationException("Custom placeholder delegates not supported");
    }

    /**
     * Merge point for every ProxyAcceptor delivery: decides whether the incoming state replaces
     * the one tagged on the real target, applies it if so, and returns the dimens of whichever
     * state ends up showing. When the newcomer loses, the target is left untouched and the earlier
     * state's dimens are returned, so the source learns the dimensions of what is actually
     * displayed.
     */
    private long setDrawable(ImageState newState, ImageLoader.DrawableAcceptor drawableAcceptor) {
        Object existingTag = drawableAcceptor.getTag(IMAGE_STATE_TAG);
        // A missing tag, or a tag that is not an ImageState, is treated as the sentinel.
        ImageState existingState = existingTag instanceof ImageState
                ? (ImageState) existingTag : NULL_STATE;
        // Against the sentinel the newcomer wins without comparison. Otherwise resolveState
        // decides, with the existing state passed first.
        ImageState appliedState = existingState != NULL_STATE
                ? resolveState(existingState, newState) : newState;

        // This is an identity check. resolveState returns one of its two arguments, so inequality
        // means the new state won.
        if(appliedState != existingState) {

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Not equal applied state source: " + appliedState.source);
                FireLog.d(TAG, "Not equal applied state priorityState: " + appliedState.priorityState);
                FireLog.d(TAG, "Not equal applied state path: " + RuntimeUtils.obscure(appliedState.path));
                FireLog.d(TAG, "Not equal applied state version: " + appliedState.version);
            }

            // dimens is known only after the target accepts the drawable, which is why it is the
            // one mutable public field of ImageState.
            appliedState.dimens = drawableAcceptor.setDrawable(appliedState.drawable);
            drawableAcceptor.setTag(IMAGE_STATE_TAG, appliedState);
            // The replaced state is released only after its successor is stored; for a
            // placeholder, this hands the drawable back to the source's delegate.
            existingState.release();
        }
        else{

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Old state path: " + RuntimeUtils.obscure(existingState.path));
                FireLog.d(TAG, "Old state version: " + existingState.version);
                FireLog.d(TAG, "Applied state path: " + RuntimeUtils.obscure(appliedState.path));
                FireLog.d(TAG, "Applied state version: " + appliedState.version);
            }
        }

        return appliedState.dimens;
    }
    /**
     * Determines which of two ImageStates to show.
     * @param a First ImageState
     * @param b Second ImageState
     * @return ImageState to show.
     * @see ConglomeratingImageLoader
     */
    protected ImageState resolveState(ImageState a, ImageState b) {
        // Sources are compared by reference, and a source replacing its own output always wins.
        // For example, a source's loaded image replaces its own loading placeholder.
        if(a.source == b.source) {
            return b;
        }
        // When different sources deliver the same path, the higher version wins whatever the
        // priorities. With a at version 3 and b at version 5, b is returned.
        if(Objects.equals(a.path, b.path) && a.version != b.version) {
            return a.version < b.version ? b : a;
        }
        // Ties keep the existing state, so among equal priorities from different sources the first
        // to deliver stays.
        if(a.priorityState == b.priorityState) {
            return a;
        }
        // Walks the priority values upward, and whichever state holds the lower one loses. For a
        // at LOADING_PLACEHOLDER (2) and b at ERROR_PLACEHOLDER (1), i reaches 1 on b first, so a
        // is kept.
        for(int i = 0; i < PriorityState.LENGTH; i++) {
            if(a.priorityState == i) {
                return b;
            }
            if (b.priorityState == i) {
                return a;
            }
        }
        // Reached only when neither priority lies in 0..LENGTH-1.
        return a;
    }

    /**
     * Swallows the release calls a source makes on its own, so a placeholder drawable stays alive
     * while this loader may still be showing it. releaseInternal is the path ImageState.release
     * uses to actually free it.
     */
    private static class PlaceholderDelegateProxy extends PlaceholderDelegateWrapper {

        public PlaceholderDelegateProxy(ImageLoader.PlaceholderDelegate delegate) {
            super(delegate);
        }

        @Override
        public void release(Drawable drawable) {
            // This method is left intentionally blank.
        }

        public void releaseInternal(Drawable drawable) {
            super.release(drawable);
        }
    }

    private class ProxyProvider {
        /**
         * Weak keys let an entry disappear once its target is collected. The values hold the
         * target only through each ProxyAcceptor's WeakReference, so they do not keep the key
         * reachable. For each target, every source maps to an array indexed by PriorityState.
         */
        private final Map<ImageLoader.DrawableAcceptor, SimpleArrayMap<ImageLoader, ProxyAcceptor[]>>  acceptorProxies = new WeakHashMap<>();
        /**
         * Used only as the initial capacity of each per-target source map.
         */
        private final int expectedSourceCount;

        public ProxyProvider(int expectedSourceCount) {
            this.expectedSourceCount = expectedSourceCount;
        }

        public ProxyAcceptor acceptorForSourceTarget(ImageLoader source, ImageLoader.DrawableAcceptor target) {
            return acceptorFor(source, target, PriorityState.LOADED);
        }

        public ImageLoader.PlaceholderDelegate placeholderDelegateForSource(final ImageLoader source) {
            // Anonymous subclass that reroutes placeholder calls to a proxy acceptor tagged with
            // the placeholder's priority before they reach the wrapped delegate.
            return new PlaceholderDelegateProxy(source.getPlaceholderDelegate()) {

                @Override
                public void setLoadingPlaceholder(ImageLoader.DrawableAcceptor imageView, int defaultWidthPx, int defaultHeightPx, String contentDescription) {
                    // Loading placeholders use the cached LOADING_PLACEHOLDER slot for this source
                    // and target.
                    super.setLoadingPlaceholder(
                            acceptorFor(source, imageView, PriorityState.LOADING_PLACEHOLDER),
                            defaultWidthPx,
                            defaultHeightPx,
                            contentDescription
                    );
                }

                @Override
                public void setErrorPlaceholder(ImageLoader.DrawableAcceptor imageView, int defaultWidthPx, int defaultHeightPx, String contentDescription) {
                    // Error placeholders get a fresh, uncached acceptor on every call, and it
                    // carries no image id.
                    super.setErrorPlaceholder(
                            new ProxyAcceptor(source, imageView, PriorityState.ERROR_PLACEHOLDER),
                            defaultWidthPx,
                            defaultHeightPx,
                            contentDescription
                    );
                }
            };
        }

        /**
         * Builds the map, the array and the acceptor lazily, so each target, source and priority
         * combination yields one shared instance. priorityState must lie in 0..LENGTH-1, or the
         * array index throws.
         */
        private ProxyAcceptor acceptorFor(ImageLoader source, ImageLoader.DrawableAcceptor target, @PriorityState int priorityState) {
            SimpleArrayMap<ImageLoader, ProxyAcceptor[]> sourceMap = acceptorProxies.get(target);
            if (sourceMap == null) {
                sourceMap = new SimpleArrayMap<>(expectedSourceCount);
                acceptorProxies.put(target, sourceMap);
            }
            ProxyAcceptor[] priorities = sourceMap.get(source);
            if(priorities == null) {
                priorities = new ProxyAcceptor[PriorityState.LENGTH];
                sourceMap.put(source, priorities);
            }
            ProxyAcceptor result = priorities[priorityState];
            if((result == null)) {
                result = new ProxyAcceptor(
                        source,
                        target,
                        priorityState
                );
                priorities[priorityState] = result;
            }
            return result;
        }
    }

    /**
     * The values serve both as indices into the acceptor arrays and as ranks in resolveState,
     * where a higher value beats a lower one from another source.
     */
    @IntDef({PriorityState.NOT_LOADED,
            PriorityState.ERROR_PLACEHOLDER,
            PriorityState.LOADING_PLACEHOLDER,
            PriorityState.LOADED
    })
    @Retention(RetentionPolicy.SOURCE)
    protected @interface PriorityState {
        int NOT_LOADED = 0;
        int ERROR_PLACEHOLDER = 1;
        int LOADING_PLACEHOLDER = 2;
        int LOADED = 3;
        // Array size and loop bound, not a state itself.
        int LENGTH = 4;
    }

    /**
     * Record of one delivery: which source produced it, at what priority, and for which path and
     * version. Fixed at construction except for dimens, which setDrawable assigns when the state
     * is applied, and drawable, which release clears.
     */
    private static class ImageState {
        public long dimens;
        public final ImageLoader source;
        final @PriorityState int priorityState;
        private Drawable drawable;
        public final String path;
        public final long version;

        public ImageState(ImageLoader source, @PriorityState int priorityState, Drawable drawable, String path, long version) {
            this.source = source;
            this.priorityState = priorityState;
            this.drawable = drawable;
            this.path = path;
            this.version = version;
        }

        public void release() {
            // Only placeholder drawables are handed back, and only through a
            // PlaceholderDelegateProxy; loaded drawables are simply dropped. The priority test
            // comes first, so the sentinel's null source is never dereferenced.
            if(drawable != null
                    && (priorityState == PriorityState.LOADING_PLACEHOLDER || priorityState == PriorityState.ERROR_PLACEHOLDER)) {
                ImageLoader.PlaceholderDelegate placeholderDelegate = source.getPlaceholderDelegate();
                if(placeholderDelegate instanceof PlaceholderDelegateProxy) {
                    ((PlaceholderDelegateProxy) placeholderDelegate).releaseInternal(drawable);
                }
            }
            // Cleared in every case, so a released state no longer holds its drawable.
            drawable = null;
        }

        @NonNull
        @Override
        public String toString() {
            // Shows only the source's class name, and the path goes through RuntimeUtils.obscure
            // as it does in the log calls.
            String sourceString = (source == null) ? null : source.getClass().getSimpleName();
            return String.format(
                    "%s(%s, %s, %s, %s, %s, %s)",
                    ConglomeratingImageLoader.ImageState.class.getSimpleName(),
                    sourceString,
                    priorityState,
                    drawable != null,
                    dimens,
                    RuntimeUtils.obscure(path),
                    version
            );
        }
    }

    /**
     * Stands in for the real target when dealing with one source at one priority. It holds the
     * target weakly, so an outstanding load does not keep a discarded target alive.
     */
    private class ProxyAcceptor implements ImageLoader.DrawableAcceptor {

        public final ImageLoader source;
        public final Reference<ImageLoader.DrawableAcceptor> target;
        public final @PriorityState int priorityState;
        /**
         * Set only through setImageId; until then it stays null, with version 0.
         */
        private String imagePath;
        private long imageVersion;

        public ProxyAcceptor(ImageLoader source, ImageLoader.DrawableAcceptor target, int priorityState) {
            this.source = source;
            this.target = new WeakReference<>(target);
            this.priorityState = priorityState;
        }

        public void setImageId(String path, long version) {
            imagePath = path;
            imageVersion = version;
        }

        @Override
        public long setDrawable(Drawable drawable) {
            // If the target has been collected, the delivery is dropped and 0 is returned as its
            // dimens.
            ImageLoader.DrawableAcceptor realTarget = this.target.get();
            if (realTarget != null) {
                // Each delivery becomes a new ImageState stamped with this acceptor's current path
                // and version, then goes through the merge.
                return ConglomeratingImageLoader.this.setDrawable(
                        new ImageState(source, priorityState, drawable, imagePath, imageVersion),
                        realTarget
                );
            }
            else{
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "ProxyAcceptor imagePath: " + imagePath);
                    FireLog.d(TAG, "ProxyAcceptor imageVersion: " + imageVersion);
                }
            }
            return 0;
        }

        @Override
        public Drawable getDrawable() {
            ImageLoader.DrawableAcceptor realTarget = this.target.get();
            Drawable drawable = realTarget != null ? realTarget.getDrawable() : null;
            // The target's drawable is wrapped, so a source can inspect its size and state, but
            // draw, setAlpha and setColorFilter(ColorFilter) on the wrapper do nothing.
            return drawable != null ? (new DrawableWrapper(drawable)) : null;
        }

        @Override
        public void setTag(Object key, Object tag) {
            ImageLoader.DrawableAcceptor realTarget = this.target.get();
            if (realTarget != null) {
                // Tags go straight to the real target, so sources share its tag space with this
                // loader.
                realTarget.setTag(key, tag);
            }
        }

        @Override
        public Object getTag(Object key) {
            ImageLoader.DrawableAcceptor realTarget = this.target.get();
            return realTarget != null ? realTarget.getTag(key) : null;
        }
    }

    /**
     * Delegating Drawable handed to sources by getDrawable. Every override forwards to base except
     * draw, setAlpha, setColorFilter(ColorFilter) and getOpacity. mutate, getCurrent and
     * getConstantState return base's own objects, so a caller that uses them leaves the wrapper
     * behind.
     */
    private class DrawableWrapper extends Drawable {

        final Drawable base;

        DrawableWrapper(Drawable base) {
            this.base = base;
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            base.setBounds(left, top, right, bottom);
        }

        @Override
        public void setBounds(@NonNull Rect bounds) {
            base.setBounds(bounds);
        }

        @NonNull
        @Override
        public Rect getDirtyBounds() {
            return base.getDirtyBounds();
        }

        @Override
        public void setChangingConfigurations(int configs) {
            base.setChangingConfigurations(configs);
        }

        @Override
        public int getChangingConfigurations() {
            return base.getChangingConfigurations();
        }

        @Override
        public void setDither(boolean dither) {
            base.setDither(dither);
        }

        @Override
        public void setFilterBitmap(boolean filter) {
            base.setFilterBitmap(filter);
        }

        @Nullable
        @Override
        public Callback getCallback() {
            return base.getCallback();
        }

        @Override
        public void invalidateSelf() {
            base.invalidateSelf();
        }

        @Override
        public void scheduleSelf(@NonNull Runnable what, long when) {
            base.scheduleSelf(what, when);
        }

        @Override
        public void unscheduleSelf(@NonNull Runnable what) {
            base.unscheduleSelf(what);
        }

        @Override
        public int getAlpha() {
            return base.getAlpha();
        }

        @Override
        public void setColorFilter(@ColorInt int color, @NonNull PorterDuff.Mode mode) {
            base.setColorFilter(color, mode);
        }

        /**
         * Forwarded unchanged. Like the other RequiresApi overrides, it is marked with the API
         * level that introduced the Drawable method.
         */
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void setTint(@ColorInt int tint) {
            base.setTint(tint);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void setTintList(@Nullable ColorStateList tint) {
            base.setTintList(tint);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void setTintMode(@NonNull PorterDuff.Mode tintMode) {
            base.setTintMode(tintMode);
        }

        @Nullable
        @Override
        public ColorFilter getColorFilter() {
            return base.getColorFilter();
        }

        @Override
        public void clearColorFilter() {
            base.clearColorFilter();
        }

        @Override
        public void setHotspot(float x, float y) {
            base.setHotspot(x, y);
        }

        @Override
        public void setHotspotBounds(int left, int top, int right, int bottom) {
            base.setHotspotBounds(left, top, right, bottom);
        }

        @Override
        public boolean isStateful() {
            return base.isStateful();
        }

        @Override
        public boolean setState(@NonNull int[] stateSet) {
            return base.setState(stateSet);
        }

        @NonNull
        @Override
        public int[] getState() {
            return base.getState();
        }

        @Override
        public void jumpToCurrentState() {
            base.jumpToCurrentState();
        }

        @NonNull
        @Override
        public Drawable getCurrent() {
            return base.getCurrent();
        }

        @Override
        public boolean setVisible(boolean visible, boolean restart) {
            return base.setVisible(visible, restart);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void setAutoMirrored(boolean mirrored) {
            base.setAutoMirrored(mirrored);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        public boolean isAutoMirrored() {
            return base.isAutoMirrored();
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void applyTheme(@NonNull Resources.Theme t) {
            base.applyTheme(t);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public boolean canApplyTheme() {
            return base.canApplyTheme();
        }

        @Nullable
        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public Region getTransparentRegion() {
            return base.getTransparentRegion();
        }

        @Override
        public int getIntrinsicWidth() {
            return base.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return base.getIntrinsicHeight();
        }

        @Override
        public int getMinimumWidth() {
            return base.getMinimumWidth();
        }

        @Override
        public int getMinimumHeight() {
            return base.getMinimumHeight();
        }

        @Override
        public boolean getPadding(@NonNull Rect padding) {
            return base.getPadding(padding);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void getOutline(@NonNull Outline outline) {
            base.getOutline(outline);
        }

        @NonNull
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public Drawable mutate() {
            // Returns base's mutated drawable rather than a wrapper, so later changes made on it
            // bypass the no-ops below.
            return base.mutate();
        }

        @Override
        public void inflate(@NonNull Resources r, @NonNull XmlPullParser parser, @NonNull AttributeSet attrs) throws IOException, XmlPullParserException {
            base.inflate(r, parser, attrs);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void inflate(@NonNull Resources r, @NonNull XmlPullParser parser, @NonNull AttributeSet attrs, @Nullable Resources.Theme theme) throws IOException, XmlPullParserException {
            base.inflate(r, parser, attrs, theme);
        }

        @Nullable
        @Override
        public ConstantState getConstantState() {
            // Drawables built from this constant state are copies of base, not of the wrapper, and
            // draw normally.
            return base.getConstantState();
        }

        /**
         * Draws nothing, even though bounds and state set on the wrapper still reach base.
         */
        @Override
        public void draw(@NonNull Canvas canvas) {
            // no-op
        }

        @Override
        public void setAlpha(int alpha) {
            // no-op
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            // no-op
        }

        @Override
        public int getOpacity() {
            // 0 is the value of PixelFormat.UNKNOWN.
            return 0;
        }

    }
}
