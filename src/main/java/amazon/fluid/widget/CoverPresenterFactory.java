/*
 * Chooses, for each content state id, which presenter class draws that state on a cover and which
 * theme attribute styles it. The constructor groups related ids in the given cache policy.
 * createPresenter builds a presenter for an id, and onPresenterCreated configures a new presenter
 * using the attribute from getPresenterStyleThemeAttr. Ids this class does not list are handed to
 * ViewPresenterFactory. A non-zero style attribute from the parent takes precedence over the
 * mapping here.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;

/**
 * A presenter factory for cover containers. It supplies the cover specific presenter
 * and style for each type of state.
 */
class CoverPresenterFactory extends ViewPresenterFactory {

    /**
     * Created cover style presenter factory which will control a set of presenters
     * in the specified cache policy.
     * 
     * @param cachePolicy The presenter cache policy.
     */
    public CoverPresenterFactory(PresenterCachePolicy cachePolicy) {
        // The parent constructor receives the policy first. The associations added afterward mark
        // each group of three ids as sharing one presenter, which matches the multi-id branches
        // for SashStatePresenter and ImmersionStatePresenter in createPresenter.
        super(cachePolicy);
        
        // Sash states share a presenter
        cachePolicy.addAssociation(R.id.f_state_sample, R.id.f_state_saved, R.id.f_state_new);
        
        // Immersion states share a presenter
        cachePolicy.addAssociation(R.id.f_state_readable, R.id.f_state_audible, R.id.f_state_content_progress);
    }

    /**
     * @see ViewPresenterFactory#createPresenter(Context, int)
     */
    @Override
    protected AbstractViewStatePresenter createPresenter(Context context, int stateId) {
        
        // Declared final and assigned in every branch, so the compiler checks that no path leaves
        // it unset.
        final AbstractViewStatePresenter result;
        
        if (stateId == R.id.f_state_prime) {
            result = new MarketPlaceIconPresenter();
        } else if (stateId == R.id.f_state_hd || stateId == R.id.f_state_selected || 
             stateId == R.id.f_state_downloaded || stateId == R.id.f_state_cancel || 
             stateId == R.id.f_state_play || stateId == R.id.f_state_alert ||
             stateId == R.id.f_state_retry) {
            result = new IconStatePresenter();
        } else if (stateId == R.id.f_state_ready_now) {
            result = new ReadyNowStatePresenter();
        } else if (stateId == R.id.f_state_sample || stateId == R.id.f_state_saved ||
                stateId == R.id.f_state_new || stateId == R.id.f_state_queued ||
                stateId == R.id.f_state_keep || stateId == R.id.f_state_read) {
            // Six ids share the sash presenter here, though only sample, saved and new are grouped
            // in the constructor's association.
            result = new SashStatePresenter();
        } else if (stateId == R.id.f_state_readable || stateId == R.id.f_state_audible || 
                stateId == R.id.f_state_content_progress) {
            result = new ImmersionStatePresenter();
        } else if (stateId == R.id.f_state_count || stateId == R.id.f_state_published_date) {
            result = new TextStatePresenter();
        } else if (stateId == R.id.f_state_action_progress || stateId == R.id.f_state_ready_to_use) {
            result = new ProgressStatePresenter();
        } else {
            // Any id not listed above, for example an id unknown to this factory, falls back to
            // the parent's presenter choice.
            result = super.createPresenter(context, stateId);
        }
        
        return result;
    }
    
    /**
     * @see ViewPresenterFactory#getPresenterStyleThemeAttr(int)
     */
    @Override
    public int getPresenterStyleThemeAttr(int stateId) {
        
        // The parent is asked first. For example, if it returns a non-zero attribute for
        // f_state_hd, that value is returned and f_hdPresentationStyle below is never used.
        int result = super.getPresenterStyleThemeAttr(stateId);
        if (result != 0) {
            return result;
        }
        
        if (stateId == R.id.f_state_hd) {
            result = R.attr.f_hdPresentationStyle;
        } else if (stateId == R.id.f_state_prime) {
            result = R.attr.f_primePresentationStyle;
        } else if (stateId == R.id.f_state_selected) {
            result = R.attr.f_selectedPresentationStyle;
        } else if (stateId == R.id.f_state_sample || stateId == R.id.f_state_saved ||
                stateId == R.id.f_state_new || stateId == R.id.f_state_queued ||
                stateId == R.id.f_state_keep || stateId == R.id.f_state_read) {
            result = R.attr.f_sashPresentationStyle;
        } else if (stateId == R.id.f_state_content_progress || stateId == R.id.f_state_readable ||
                stateId == R.id.f_state_audible) {
            result = R.attr.f_immersionPresentationStyle;
        } else if (stateId == R.id.f_state_cancel) {
            result = R.attr.f_cancelPresentationStyle;
        } else if (stateId == R.id.f_state_play) {
            result = R.attr.f_playPresentationStyle;
        } else if (stateId == R.id.f_state_alert) {
            result = R.attr.f_alertPresentationStyle;
        } else if (stateId == R.id.f_state_retry) {
            result = R.attr.f_retryPresentationStyle;
        } else if (stateId == R.id.f_state_count) {
            result = R.attr.f_countPresentationStyle;
        } else if (stateId == R.id.f_state_action_progress || stateId == R.id.f_state_ready_to_use) {
            result = R.attr.f_progressPresentationStyle;
        } else if (stateId == R.id.f_state_downloaded) {
            result = R.attr.f_downloadedPresentationStyle;
        } else if (stateId == R.id.f_state_ready_now) {
            result = R.attr.f_readyNowPresentationStyle;
        } else if (stateId == R.id.f_state_published_date) {
            result = R.attr.f_publishedDatePresentationStyle;
        }
        
        // Stays 0 when neither the parent nor any branch knows the id. onPresenterCreated then
        // passes that 0 on as the style id.
        return result;
    }
    
    /**
     * @see ViewPresenterFactory#onPresenterCreated(Context, AbstractViewStatePresenter, int)
     */
    @Override
    protected void onPresenterCreated(Context context, AbstractViewStatePresenter presenter,
                                      int stateId) {
        
        // The parent's setup runs first, so the cover-specific sub-styles and the style id set
        // below are applied after whatever the parent configured.
        super.onPresenterCreated(context, presenter, stateId);
        // Only these three presenter types get extra sub-style attributes. Each setter receives a
        // theme attribute id, not a resolved style.
        if (presenter instanceof ProgressStatePresenter) {
            final ProgressStatePresenter progressStatePresenter = (ProgressStatePresenter) presenter;
            progressStatePresenter.setActionProgressStyle(R.attr.f_progressPresentationStyle);
            progressStatePresenter.setReadyToUseStyle(R.attr.f_readyToUsePresentationStyle);
        } else if (presenter instanceof ImmersionStatePresenter) {
            final ImmersionStatePresenter immersionPresenter = (ImmersionStatePresenter) presenter;
            immersionPresenter.setAudibleStyleAttr(R.attr.f_audiblePresentationStyle);
            immersionPresenter.setReadableStyleAttr(R.attr.f_readablePresentationStyle);
            immersionPresenter.setContentProgressStyleAttr(R.attr.f_contentProgressPresentationStyle);
        } else if (presenter instanceof SashStatePresenter) {
            final SashStatePresenter sashStatePresenter = (SashStatePresenter) presenter;
            sashStatePresenter.setSashTextStyle(R.attr.f_sashTextPresentationStyle);
        }

        // The same theme attribute is used twice: as the presenter's style resource id and as the
        // default style attribute for its anchor layout params. One theme entry therefore drives
        // both the presenter's styling and its anchoring.
        final int styleId = getPresenterStyleThemeAttr(stateId);
        presenter.setStyleResourceId(styleId);
        
        // The AttributeSet is null, so the layout params take their values only from the style
        // that styleId resolves to in the context's theme.
        presenter.setAnchorPoint(new AnchorLayout.LayoutParams(context, null, styleId));
    }
}
