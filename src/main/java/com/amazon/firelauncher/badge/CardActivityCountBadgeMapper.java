package com.amazon.firelauncher.badge;

import com.amazon.firecard.template.ActivityCountBadge;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.cardlist.BaseCardMapper;

/**
 * A {@link BaseCardMapper} for mapping which carries the card information and also receive
 * any change in the activity count badge, processes it and propagates it to all the listeners of
 * this mapper when there is any change.
 */
public class CardActivityCountBadgeMapper extends BaseCardMapper<ActivityCountBadge> implements
    AppManager.OnBadgeCountChangeListener {
    @Override
    protected ActivityCountBadge processItemInfo(final ImageItem item) {
        // Yields the item's badge unchanged, or null when the item carries none. Callers must
        // accept a null result.
        if (item.getActivityCountBadge() != null) {
            return item.getActivityCountBadge();
        }

        return null;
    }

    @Override
    public void onBadgeCountChange(final ActivityCountBadge activityCountBadge) {
        // Hands each reported badge straight to this mapper's listeners, with no filtering or
        // comparison to the previous value.
        notifyListenersOnInfoChange(activityCountBadge);
    }
}
