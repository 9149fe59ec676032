package amazon.fluid.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * This class is responsible for correctly applying states to the state
 * presenter/state container.  To ensure that changes are applied in a timely
 * manner and aren't added/removed multiple times in a tight loop we use a 
 * UI thread handler to process a queue of states to add or remove.
 */
class StateTransactionManager<CONTAINER extends View & StateContainer<? extends AbstractStateFactory>> {

    private final static String LOG_TAG = StateTransactionManager.class.getName();
    
    /**
     * List of all currently applied states
     */
    private final ArrayList<State> mVirtualAppliedStates = new ArrayList<State>();
    
    /**
     * Map of current Presenters, state to presenter.  This map should contain
     * an entry for every possible state that could currently be applied.  
     */
    private final SparseArray<AbstractViewStatePresenter> mPresenters = new SparseArray<AbstractViewStatePresenter>();
    
    /**
     * State that have been added and not presented yet. 
     */
    private final ArrayList<State> mStatesToAdd = new ArrayList<State>();
    
    /**
     * State that have been removed and not processed yet.
     */
    private final HashSet<State> mStatesToRemove = new HashSet<State>();
    
    /**
     * Implementation of the AnchoringDelegate interface, and can be used
     * to update anchoring/positioning of presenters.
     */
    private final WeakReference<AnchoringDelegate> mAnchoringDelegate;
    
    /**
     * Weak reference back to our state container.
     */
    private final WeakReference<CONTAINER> mStateContainer;
    
    /**
     * A configuration interface that allows us to determine which other states a presenter
     * can be cross associated with. 
     */
    private final PresenterCachePolicy mCachePolicy;
    
    /** Internal handler used to invalidate the current presenters and update the set of applied states **/
    private final StateHandler mUiHandler = new StateHandler();
    
    /**
     * Both collaborators are held weakly, so this manager never keeps the container or the
     * anchoring delegate alive. Once either is collected, pending updates are skipped.
     */
    public StateTransactionManager(CONTAINER parent,
                                   AnchoringDelegate delegate, PresenterCachePolicy policy) {
        mAnchoringDelegate = new WeakReference<AnchoringDelegate>(delegate);
        mStateContainer = new WeakReference<CONTAINER>(parent);
        mCachePolicy = policy;
    }
    
    /**
     * Applies a state and invalidates the view in an attempt to have the
     * state present itself. Note that the presentation of the state may not occur immediately. 
     * It is more performant to call this method once for multiple states than to call this method
     * once per state. 
     * 
     * @see ensureStateTransactionsComplete
     */
    public void applyState(State state) {
        // A null state is ignored.
        if (state == null) {
            return;
        }
        
        boolean stateAlreadyApplied = false;
        // States are matched by id. A second state with the same id is accepted only if it equals
        // the applied one; otherwise it is logged and dropped, so each id has one source.
        for (State existingState : mVirtualAppliedStates) {
            // An applied state with the same id must be equal to the new one,
            // otherwise it comes from a different source object
            if (existingState.getStateId() == state.getStateId()) {
                if (!existingState.equals(state)) {
                    Log.e(LOG_TAG, "Tried to add a state that was already applied but from a different source object: " + state + ", had: " + existingState);
                    // We only allow one source of a state - return out 
                    return;
                } else {
                 // Its already been applied, do nothing and return out
                    stateAlreadyApplied = true;
                    break;
                }              
            }
        }
        
        // Re-applying a state that is queued for removal cancels the removal instead of removing
        // and re-adding it.
        mStatesToRemove.remove(state); // It is now added so it no longer needs removed
        
        if (!stateAlreadyApplied) {
           mVirtualAppliedStates.add(state);
        }
        
        // A state already queued to add is not queued twice, and no further update is posted for
        // it.
        if (!mStatesToAdd.contains(state)) {
            mStatesToAdd.add(state);
            
            triggerApplyStates();
        }
    }    
    
    /**
     * Removes a state from the stack of applied states.
     * 
     */
    public void removeState(State state){
        if (state == null){
            return;
        }

        // Removal uses equals(), so only the applied instance (or an equal one) is removed.
        if (mVirtualAppliedStates.remove(state)) {
            // If we just added this state, but haven't refreshed the stack yet, just remove it from our add
            // list as no other view will care and there's no reason to do extra work.
            mStatesToAdd.remove(state); 
            // Without a presenter the state was never presented, so dropping it from the add queue
            // is enough. Only presented states enter the remove queue, which processRemoveState
            // relies on.
            if (mPresenters.get(state.getStateId()) != null) { // Only refresh the stack if there was a presenter for this state.                
                mStatesToRemove.add(state);
                
                triggerApplyStates();
            }
        } else {
            Log.i(LOG_TAG, "Tried to remove state that wasn't applied: " + state);
        }
    }
    
    /**
     * Removes any and all applied states
     */
    public void clearStates(){
        // Each removeState call takes the first element out of the list, so this loop shrinks the
        // list on every pass and ends when it is empty.
        while (!mVirtualAppliedStates.isEmpty()){
            removeState(mVirtualAppliedStates.get(0));        
        }
    }
    
    private void triggerApplyStates() {
        // Check-then-send happens under the handler lock, so at most one UPDATE_MSG is pending.
        // Many apply and remove calls collapse into one updateStates pass.
        synchronized (mUiHandler) {
            if (!mUiHandler.hasMessages(StateHandler.UPDATE_MSG)) {
                mUiHandler.sendEmptyMessage(StateHandler.UPDATE_MSG);
            }
        }
    }
    
    /**
     * When a state is applied, we process it asynchronously - use this method when
     * it's critical to know the results are immediate.
     * 
     * Must be called on the UI thread.
     */
    public void ensureStateTransactionsComplete() {
        // Throws when called off the main looper thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ensureStateTransactionsComplete must be called from the UI thread");
        }
        synchronized (mUiHandler) {
            // The pending message is removed before running the update, so the handler does not
            // process the same batch a second time.
            if (mUiHandler.hasMessages(StateHandler.UPDATE_MSG)) {
                mUiHandler.removeMessages(StateHandler.UPDATE_MSG);                                
                updateStates();
            }           
        }
    }
    
    /**
     * @return A list of the current applied states
     */
    public List<State> getStates() {
        // This returns the live internal list, not a copy.
        return mVirtualAppliedStates;
    }
    
    private void updateStates() {
        // Nothing is queued, so the delegate is not asked to begin or end an empty update.
        if (mStatesToAdd.isEmpty() && mStatesToRemove.isEmpty()) {
            // No state has changed, do nothing.
            return;
        }
        
        AnchoringDelegate anchoringDelegate = mAnchoringDelegate.get();
        StateContainer container = mStateContainer.get();
        
        // If either reference has been collected, nothing runs and both queues are kept as they
        // are.
        if (anchoringDelegate != null && container != null) {                       
            // Removals run before additions so that, during finalize, a presenter that an
            // associated state still holds is not recycled.
            anchoringDelegate.beginUpdate(mStatesToRemove, mStatesToAdd);             
            
            for (State state : mStatesToRemove) {
                processRemoveState(state);
            }
            
            for (State state : mStatesToAdd) {
                processApplyState(state);
            }                           
            
            processsFinalizeUpdate();
            
            anchoringDelegate.endUpdate();
        }
    }
        
    /**
     * Relies on removeState having queued only states whose id had a presenter.
     */
    private void processRemoveState(State state){
        int stateId = state.getStateId();               
        AbstractViewStatePresenter presenter = mPresenters.get(stateId);
        presenter.removeState(state);
    }
    
    /**
     * Every state id associated with stateId is dropped from the map as well, because they may
     * share this recycled presenter instance.
     */
    private void removeAndRecyclePresenter(AbstractViewStatePresenter presenter, int stateId) {
        AnchoringDelegate anchoringDelegate = mAnchoringDelegate.get();
        if (anchoringDelegate != null) {
            anchoringDelegate.removePresenter(presenter);
        }
        StateContainer container = mStateContainer.get();
        if (container != null) {
            container.getStatePresenterFactory().recyclePresenter(stateId, presenter);
        }
        
        int[] associatedStateIds = mCachePolicy.getStateAssociations(stateId);
        if (associatedStateIds != null){
            for (int associatedStateId : associatedStateIds){
                // If the state that just got deleted shares a presenter with other states
                // then all those states have to go as well.
                mPresenters.remove(associatedStateId);
            }
        }
    }
    
    private void processApplyState(State state){
        AbstractViewStatePresenter presenter = getStatePresenter(state);
        presenter.addState(state);
        // Hands the state the UI handler. Its INVALIDATE_MSG case refreshes the presenter mapped
        // to an Integer state id in msg.obj.
        state.setHandler(mUiHandler);
    }
    

    
    /**
     * Looks up the presenter in this order: the state's own presenter, then the first presenter
     * found among associated ids in policy order, then a new one from the factory. The result is
     * always stored under this state's id, so associated states share one instance.
     */
    private AbstractViewStatePresenter getStatePresenter(State state){
        int stateId = state.getStateId();
        AbstractViewStatePresenter presenter = mPresenters.get(stateId);
        int[] associationStateIds = mCachePolicy.getStateAssociations(stateId);
        if (presenter == null && associationStateIds != null){
            // If there is an associated state this state can reuse a previous presenter
            for (int id : associationStateIds){
                if (id == stateId){
                    continue; // Skip the current id
                }
                presenter = mPresenters.get(id);
                if (presenter != null){
                    break;
                }
            }           
        }
        
        if (presenter == null){
        	View containerView = mStateContainer.get();
        	// Returns null when the container has been collected.
        	if( containerView == null )
        		return null;      	
        	CONTAINER container = (CONTAINER) containerView;
        	presenter = container.getStatePresenterFactory().getPresenter(container.getPresentationContext(), stateId);
            if (presenter == null){
                // A live container whose factory has no presenter for this id is treated as a
                // configuration error.
                throw new IllegalStateException("Unable to locate presenter for state " + state);
            }
        }           
        
        mPresenters.put(stateId, presenter);
        
        return presenter;
    }
    
    /**
     * Called on the UI thread to finalize or clean up the last state application action. Calls to this method are paired 
     * with calls to ApplyState. Please invoke this method on the main thread.
     */
    protected void processsFinalizeUpdate(){
        View containerView = mStateContainer.get();
        AnchoringDelegate anchoringDelegate = mAnchoringDelegate.get();
        if (anchoringDelegate == null || containerView==null)
        	return;
        
        // A presenter is recycled only once no state remains on it; a shared presenter still
        // holding other states survives. The removed id's map entry is dropped either way.
        for (State state : mStatesToRemove){
            int stateId = state.getStateId(); 
            AbstractViewStatePresenter presenter = mPresenters.get(stateId);
            if (presenter == null){
                continue;
            }
            
            if (presenter.getStateCount() == 0){
                removeAndRecyclePresenter(presenter, stateId);                
            }      
            
            mPresenters.remove(stateId);   
        }

        for(State state : mVirtualAppliedStates){
        	 int stateId = state.getStateId();
        	 // Every applied state is expected to have a presenter by this point, because
        	 // additions were processed just before.
        	 AbstractViewStatePresenter presenter = mPresenters.get(stateId);
             // The presenter has no presentation yet, go ahead and create it.
             if (presenter.getStatePresentation() == null) {
                 presenter.create(((CONTAINER)containerView).getPresentationContext());
             }
             anchoringDelegate.anchorPresenter(presenter);
             presenter.update(((CONTAINER)containerView).getPresentationContext());
        }
        
        // The queues are cleared only here, after a full pass with both references alive.
        mStatesToRemove.clear();
        mStatesToAdd.clear();            
                    
    }
    
    class StateHandler extends Handler {            
        private final static int INVALIDATE_MSG = 0;
        private final static int UPDATE_MSG     = 1;
        
        /**
         * Create a handler that always runs on the UI thread
         */
        public StateHandler(){
            // Bound to the main looper, so all queued work runs on the UI thread regardless of the
            // caller's thread.
            super(Looper.getMainLooper());
        }
        
        @Override
        public String getMessageName(Message msg) {
            // Names the two internal message codes for message tracing. Other codes fall back to
            // the default name.
            switch (msg.what){
                case INVALIDATE_MSG:{
                    return "INVALIDATE_MSG";
                }
                case UPDATE_MSG: {
                    return "UPDATE_MSG";
                }
                default: {
                    return super.getMessageName(msg);
                }
            }
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case INVALIDATE_MSG:{                   
                    Object obj = msg.obj;
                    if (obj != null && obj instanceof Integer){
                        // The Integer is unboxed as the SparseArray key, which is a state id.
                        Integer stateHashId = (Integer)obj;
                        AbstractViewStatePresenter presenter = mPresenters.get(stateHashId);
                        if (presenter != null) {
                        	View containerView = mStateContainer.get();
                        	if(containerView != null)
                        		presenter.update(((CONTAINER)containerView).getPresentationContext());
                        }
                    }
                    break;
                }
                case UPDATE_MSG:{
                    updateStates();
                    break;
                }
            }
            
            super.handleMessage(msg);
        }
    };       
}
