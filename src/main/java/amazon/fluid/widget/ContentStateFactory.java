package amazon.fluid.widget;

import amazon.fluid.R;

/**
 * A factory capable of generating a small number of commonly used content
 * states.
 */
public class ContentStateFactory extends AbstractStateFactory {
    /**
     * Get an overlay state indicating an item has been downloaded.
     * 
     * @return An overlay state containing the downloaded image.
     */
    public State getDownloadedState() {
        return getState(R.id.f_state_downloaded);
    }
    
    /**
     * Get the Ready NOW state.
     * 
     * @return The ready Now {@link TextState}.
     */
    public TextState getReadyNowState() {
        // The cast holds only because createState builds a TextState for this id. Both places must
        // change together or a ClassCastException follows.
        return (TextState) getState(R.id.f_state_ready_now);
    }
    
    /**
     * @return An overlay state containing the "HD" image.
     */
    @Deprecated
    public State getHDState() {
        return getState(R.id.f_state_hd);
    }
        
    /**
     * Get the Prime content state.
     * 
     * @return an overlay state containing the Prime image.
     */
    public MarketPlaceState getPrimeState() {
        // Valid only while createState maps f_state_prime to MarketPlaceState.
        return (MarketPlaceState) getState(R.id.f_state_prime);
    }
    
    /**
     * Get an overlay state indicating an item is readable.
     * 
     * @return An overlay state containing the Readable image.
     */
    public State getReadableState() {
        return getState(R.id.f_state_readable);
    }

    /**
     * @return An overlay state containing an alert
     */
    public ClickableState getAlertState() {
        // Alert, retry, cancel and play are the only ids createState makes clickable. The casts in
        // the matching getters depend on that list.
        return (ClickableState) getState(R.id.f_state_alert);
    }
    
    /**
     * Get an overlay state indicating the operation can be retried.
     * 
     * @return An overlay state containing the Retry image.
     */
    public ClickableState getRetryState() {
        return (ClickableState) getState(R.id.f_state_retry);
    }
    
    /**
     * Get an overlay state that indicates an item can be canceled.
     * 
     * @return An overlay state containing the Cancel image.
     */
    public ClickableState getCancelState() {
        return (ClickableState) getState(R.id.f_state_cancel);
    }

    /**
     * @return An overlay state containing the Play/Pause image.
     */
    public ClickableState getPlayState() {
        return (ClickableState) getState(R.id.f_state_play);
    }
    
    /**
     * Get an overlay state indicating an item has audible playback available.
     * 
     * @return An overlay state containing the Audible image.
     */
    public State getAudibleState() {
        return getState(R.id.f_state_audible);
    }

    /**
     * Get an overlay state indicating this item is new.
     * 
     * @return An overlay state containing the image.
     */
    public State getNewState() {
        return getState(R.id.f_state_new);
    }

    /**
     * @return An overlay state containing the Sample image.
     */
    public State getSampleState() {
        return getState(R.id.f_state_sample);
    }

    /**
     * Get an overlay state containing an animated progress bar.
     * 
     * @return An overlay state containing the animated progress bar
     */
    public ProgressState getActionProgressState() {
        // Content progress and action progress are the ids createState turns into ProgressState.
        return (ProgressState) getState(R.id.f_state_action_progress);
    }
    
    /**
     * Get an overlay state indicating the item is ready to use.
     * 
     * @return An overlay state for the ready to use state.
     */
    public State getReadyToUseState() {
        return getState(R.id.f_state_ready_to_use);
    }
    
    /**
     * Get a text state displaying a count.
     * 
     * @return The count {@link TextState}.
     */
    public TextState getCountState() {
        return (TextState) getState(R.id.f_state_count);
    }
    
    /**
     * Gets an overlay state indicating this item is saved.
     * @return An overlay state containing the Saved image.
     */
    public State getSavedState() {
        return getState(R.id.f_state_saved);
    }
    
    /**
     * Gets an overlay state indicating this item is marked as read.
     * 
     * @return An overlay state containing the Read image.
     */
    public State getReadState() {
        return getState(R.id.f_state_read);
    }
    
    @Override
    protected State createState(final int stateId) {
        final State result;
        // Each id falls to the first branch that lists it. Any id not listed, such as downloaded
        // or saved, becomes a plain State.
        if (stateId == R.id.f_state_alert || stateId == R.id.f_state_retry || stateId == R.id.f_state_cancel || stateId == R.id.f_state_play) {
            result = new ClickableState(stateId);
        } else if ((stateId == R.id.f_state_content_progress || stateId == R.id.f_state_action_progress)) {
            result = new ProgressState(stateId);
        } else if (stateId == R.id.f_state_count || stateId == R.id.f_state_published_date || stateId == R.id.f_state_ready_now) {
            result = new TextState(stateId);
        } else if (stateId == R.id.f_state_prime) {
            result = new MarketPlaceState(stateId);
        } else {
            result = new State(stateId);
        }
        
        // The description is null for ids with no mapping below, for example count, ready now,
        // published date and both progress ids.
        result.setContentDescription(getContentDescriptionResourceId(stateId));
        return result;
    }

    /**
     * Helper method for retrieving resource IDs for the content description strings
     * for various states.
     * 
     * @param stateId Resource ID for the state in question
     * @return Resource ID for the string corresponding to the state in question's
     * content description
     */
    protected Integer getContentDescriptionResourceId(final int stateId) {
        // Boxed, so null can mean "no description" instead of a resource id. Ids not listed below
        // return null.
        Integer result = null;
        if (stateId == R.id.f_state_downloaded) {
            result = R.string.f_downloaded_state_utterance;
        } else if (stateId == R.id.f_state_hd) {
            result = R.string.f_hd_state_utterance;
        } else if (stateId == R.id.f_state_prime) {
            result = R.string.f_prime_state_utterance;
        } else if (stateId == R.id.f_state_readable) {
            result = R.string.f_readable_state_utterance;
        } else if (stateId == R.id.f_state_selected) {
            result = R.string.f_selected_state_utterance;
        } else if (stateId == R.id.f_state_alert) {
            result = R.string.f_alert_state_utterance;
        } else if (stateId == R.id.f_state_retry) {
            result = R.string.f_retry_state_utterance;
        } else if (stateId == R.id.f_state_cancel) {
            result = R.string.f_cancel_state_utterance;
        } else if (stateId == R.id.f_state_play) {
            result = R.string.f_play_state_utterance;
        } else if (stateId == R.id.f_state_audible) {
            result = R.string.f_audible_state_utterance;
        } else if (stateId == R.id.f_state_new) {
            result = R.string.f_state_container_new;
        } else if (stateId == R.id.f_state_sample) {
            result = R.string.f_state_container_sample;
        } else if (stateId == R.id.f_state_ready_to_use) {
            result = R.string.f_ready_to_use_state_utterance;
        } else if (stateId == R.id.f_state_saved) {
            result = R.string.f_state_container_saved;
        } else if (stateId == R.id.f_state_queued) {
            result = R.string.f_state_container_queued;
        } else if (stateId == R.id.f_state_keep) {
            result = R.string.f_state_container_keep;
        } else if (stateId == R.id.f_state_read) {
            result = R.string.f_state_container_read;
        }
        return result;
    }
}
