package com.amazon.firelauncher.utils;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.AndroidIntentAction;

import java.util.Collections;

public class AndroidIntentActionsUtils {
    /**
     * If the action is an instance of AndroidIntentAction it could be updated with the targetId on
     * the basis of the item to make the intent handleable by IntentHandler.
     * @param action Action to update
     * @param targetId Target ID for the action
     * @return Action with targetId
     */
    public static Action populateAndroidIntentActionWithTargetId(Action action, String targetId) {
        final Action actionWithTargetId;
        // A null action fails this check and is returned as null. Any other non-intent action is
        // returned as the same instance.
        if (action instanceof AndroidIntentAction) {
            // Adds a "targetId" extra to the intent action.
            actionWithTargetId = ((AndroidIntentAction) action).copyWithMoreExtras(
                    Collections.singletonMap("targetId", targetId)
            );
        } else {
            actionWithTargetId = action;
        }
        return actionWithTargetId;
    }
}
