/*
 * Keeps an orientation-changed flag across activity recreation by storing it in a headless
 * ReferenceFragment found or added through the FragmentManager. If looking up the fragment throws,
 * the flag falls back to a plain BooleanHolder owned by this object. The setter and getter only
 * delegate to whichever holder was chosen in the constructor.
 */
package com.amazon.firelauncher.appsgrid;

import androidx.fragment.app.FragmentManager;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.appsgrid.model.BooleanHolder;
import com.amazon.firelauncher.utils.ReferenceFragment;

/**
 * Provides an easy way to communicate with {@link ReferenceFragment} for Fire Launcher specific
 * requirements.
 */
public class FragmentState {
    private final static String TAG = FireLog.getTag(FragmentState.class);
    private ReferenceFragment referenceFragment;
    private final BooleanHolder orientationChangedHolder;

    /**
     * @param fragmentManager to be used to find/add a headless {@link ReferenceFragment}
     */
    public FragmentState(FragmentManager fragmentManager) {
        try {
            final String tag = "apps_grid_retained_fragment";
            // A fixed tag, so a recreated activity finds the same retained fragment.
            referenceFragment = ReferenceFragment.get(fragmentManager, tag);
        } catch (RuntimeException e) {
            // If warnOrDie returns, referenceFragment stays null and the fallback holder is chosen
            // below.
            RuntimeUtils.warnOrDie(TAG, "Culd not get reference fragment for apps grid. Getting non-managed instance instead.", e);
        }

        orientationChangedHolder = createOrientationChangedHolder(referenceFragment);
    }

    private BooleanHolder createOrientationChangedHolder(final ReferenceFragment referenceFragment) {
        // The fallback lives only as long as this object, so its value does not survive
        // recreation.
        if (referenceFragment == null) {
            return new BooleanHolder();
        }

        return new BooleanHolder() {
            private final static String KEY_ORIENTATION_CHANGED = "key_orientation_changed";

            @Override
            public void put(Boolean booleanValue) {
                referenceFragment.put(KEY_ORIENTATION_CHANGED, booleanValue);
            }

            @Override
            public Boolean get() {
                // When the key has never been put, the Creator supplies false, so a first launch
                // reads as no orientation change.
                return referenceFragment.get(KEY_ORIENTATION_CHANGED, new ReferenceFragment.Creator<Boolean>() {
                    @Override
                    public Boolean create() {
                        return false;
                    }
                });
            }
        };
    }

    /**
     * Sets orientationChanged value
     */
    public void setOrientationChanged(final boolean orientationChanged) {
        // The primitive is boxed to Boolean before it is stored.
        orientationChangedHolder.put(orientationChanged);
    }

    /**
     * Returns true if orientation has changed. Useful to examine after a configuration change.
     */
    public boolean getOrientationChanged() {
        return orientationChangedHolder.get();
    }

}
