package com.amazon.firecard.utility.weblab;

import com.amazon.firecard.utility.Initialized;
import com.amazon.weblab.mobile.model.MobileWeblabException;

import java.util.Collection;
import java.util.concurrent.TimeoutException;

/**
 * Holds the app's weblabs and answers their treatments.
 */
public interface WeblabController extends Initialized<WeblabController> {

    /**
     * Told when the treatments may have changed.
     */
    interface UpdateListener {
        void onUpdated(WeblabController controller);
    }

    /**
     * Fetches the current treatments of the weblabs.
     */
    void update() throws MobileWeblabException, InterruptedException, TimeoutException;

    void addUpdateListener(UpdateListener listener);

    void removeUpdateListener(UpdateListener listener);

    /**
     * Sets the weblabs of a group, replacing the ones set for it before.
     */
    void setWeblabs(String group, Collection<Weblab> weblabs);

    Collection<Weblab> getWeblabs();

    /**
     * @return the weblab's treatment, recording that it was used
     */
    Weblab.Treatment getTreatmentAndRecordTrigger(Weblab weblab);
}
