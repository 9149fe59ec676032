/*
 * Shows a cover image behind the presentations of applied states and clips the whole container to
 * rounded corners by default. A subclass supplies the presenter factory once, during construction.
 * State changes are forwarded to a StateTransactionManager that uses this container both as the
 * state container and as the anchoring delegate inherited from AnchorLayout, together with the
 * static CACHE_POLICY that all cover containers share. The cover is inserted at child index 0, so
 * presentations anchored later are drawn after it. Accessibility events receive the descriptions
 * of the anchored presenters after the container's own.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import java.util.List;

/**
 * A state container that shows a cover image with the presentations of its states anchored on
 * top of it.
 */
public abstract class AbstractCoverStateContainer extends AnchorLayout
        implements StateContainer<ContentStateFactory> {

    /**
     * How the corners of the cover are rounded.
     */
    public enum CornerRoundingMode {
        /** Square corners. */
        NONE,
        /** All four corners rounded. */
        ALL
    }

    /** The presenter associations shared by all cover containers. */
    public static final PresenterCachePolicy CACHE_POLICY = new PresenterCachePolicy();

    /**
     * Returned by getStateFactory(), so the state instances callers apply are the same ones they
     * later fetch again to remove.
     */
    private final ContentStateFactory mStateFactory = new ContentStateFactory();

    private final AbstractStatePresenterFactory mStatePresenterFactory;

    private final StateTransactionManager<AbstractCoverStateContainer> mStateTransactionManager;

    private final ImageView mCoverImageView;

    private final float mCornerRadius;

    public AbstractCoverStateContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Called before the subclass constructor body runs, so subclass fields are still unset
        // inside initStatePresenterFactory.
        mStatePresenterFactory = initStatePresenterFactory(context);
        // This is passed twice: once as the StateContainer and once as the AnchoringDelegate whose
        // anchorPresenter and removePresenter come from AnchorLayout.
        mStateTransactionManager = new StateTransactionManager<AbstractCoverStateContainer>(this, this, CACHE_POLICY);

        mCoverImageView = new ImageView(context);
        mCoverImageView.setAdjustViewBounds(true);
        // Keeps the cover out of accessibility, so what is read comes from the container and its
        // state descriptions.
        mCoverImageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Index 0 puts the cover below every presentation; MATCH_PARENT on both axes makes
        // AnchorLayout measure it again at the container's size, and MIDDLE centres it.
        addView(mCoverImageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                LayoutParams.Horizontal.MIDDLE, LayoutParams.Vertical.MIDDLE));

        // Read once; every rounded outline uses this radius.
        mCornerRadius = getResources().getDimension(R.dimen.f_cover_state_container_corner_radius);
        // Rounded corners are the default until a caller passes NONE.
        setCornerRoundingMode(CornerRoundingMode.ALL);
    }

    /**
     * @return The presenter factory of this container; called once, from the constructor.
     */
    protected abstract AbstractStatePresenterFactory initStatePresenterFactory(Context context);

    public ImageView getCoverImageView() {
        return mCoverImageView;
    }

    public void setCover(Drawable cover) {
        mCoverImageView.setImageDrawable(cover);
    }

    public void setCornerRoundingMode(CornerRoundingMode mode) {
        if (mode == CornerRoundingMode.ALL) {
            // The outline is rebuilt from the view's current width and height each time it is
            // computed, so it follows size changes.
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mCornerRadius);
                }
            });
            setClipToOutline(true);
        } else {
            // NONE returns to the platform's background-based outline and turns clipping off, so
            // children may draw past the corners again.
            setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            setClipToOutline(false);
        }
    }

    @Override
    public ContentStateFactory getStateFactory() {
        return mStateFactory;
    }

    @Override
    public AbstractStatePresenterFactory getStatePresenterFactory() {
        return mStatePresenterFactory;
    }

    @Override
    public void applyState(State state) {
        // Applying, removing and clearing states all go to the transaction manager;
        // ensureStateTransactionsComplete presents pending changes at once instead of on the next
        // UI loop.
        mStateTransactionManager.applyState(state);
    }

    @Override
    public void removeState(State state) {
        mStateTransactionManager.removeState(state);
    }

    @Override
    public void clearStates() {
        mStateTransactionManager.clearStates();
    }

    @Override
    public List<State> getStates() {
        return mStateTransactionManager.getStates();
    }

    @Override
    public Context getPresentationContext() {
        // Presentations are created with this view's context and therefore with its theme.
        return getContext();
    }

    /**
     * Presents pending state changes now rather than on the next UI loop. UI thread only.
     */
    public void ensureStateTransactionsComplete() {
        mStateTransactionManager.ensureStateTransactionsComplete();
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        // The states shown are read after the container's own description.
        for (AbstractViewStatePresenter presenter : getAnchoredPresenters()) {
            // A presenter with no view or no described state returns null and adds nothing.
            final CharSequence description = presenter.getContentDescription();
            if (!TextUtils.isEmpty(description)) {
                event.getText().add(description);
            }
        }
    }
}
