package com.amazon.firelauncher.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Class that hosts general View helper functions.
 */
public class ViewUtils
{
    /**
     * Puts the view passed in the back of the z-order list of views for its parent.
     * Only applies to views that are {@link ViewGroup}s.
     *
     * @param view the View to send to the back of the stack.
     */
    public static void sendViewToBack(final View view)
    {
        // Null or non-ViewGroup views are ignored.
        if (view == null || !(view instanceof ViewGroup)) {
            return;
        }
        final ViewGroup parentView = (ViewGroup)view.getParent();
        if (parentView != null) {
            // Re-adding at index 0 makes the view drawn first among its siblings, so it sits
            // behind them. Removing it also detaches it before it is added back.
            parentView.removeView(view);
            parentView.addView(view, 0);
        }
    }

    /**
     * This method allows clients to determine if a particular View has a child of the requested
     * type.
     *
     * @param parent    the View to search for the child
     * @param childType the type of child to search for
     */
    public static boolean hasChildOfType(final View parent, final Class<?> childType)
    {
        if (!(parent instanceof ViewGroup) || childType == null) {
            return false;
        }
        final ViewGroup parentViewGroup = (ViewGroup)parent;

        // Checks direct children only, not deeper descendants.
        for (int childCounter = 0; childCounter < parentViewGroup.getChildCount(); ++childCounter) {
            if (childType.isInstance(parentViewGroup.getChildAt(childCounter))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Retrieve a set of all views that are siblings of the provided {@code view}.
     *
     * @param view the view to query for siblings.
     * @return siblings of the view.
     */
    public static Set<View> getSiblings(final View view)
    {
        // HashSet gives no order among siblings.
        final Set<View> siblings = new HashSet<>();
        if (view == null) {
            return siblings;
        }

        final ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            final ViewGroup parentGroup = (ViewGroup)parent;
            for (int i = 0, childCount = parentGroup.getChildCount(); i < childCount; ++i) {
                final View child = parentGroup.getChildAt(i);
                // Compared by identity, so only the view itself is left out.
                if (child != view) {
                    siblings.add(child);
                }
            }
        }

        return siblings;
    }

    /**
     * Retrieve a set of all {@link ViewGroup}-type ancestors of the input {@code view}, up to
     * and including {@code ancestorToExclude}.
     *
     * @param view the view to query for ancestors.
     * @param ancestorToExclude If not null, the eldest ancestor to return; its own ancestors are
     *                          excluded, and an empty set is returned if it is not an ancestor.
     * @return ancestors of the view.
     */
    public static Set<View> getAncestors(final View view, final View ancestorToExclude)
    {
        // Keeps the order from the nearest parent outward.
        final Set<View> ancestors = new LinkedHashSet<>();
        if (view == null) {
            return ancestors;
        }

        ViewParent parent = view.getParent();
        // Stopping at the parent of ancestorToExclude keeps ancestorToExclude itself in the
        // result.
        final ViewParent exclusiveParent = ancestorToExclude == null ? null : ancestorToExclude.getParent();
        while (parent != null && parent != exclusiveParent) {
            // Parents that are not ViewGroups, such as the view root, are skipped but the walk
            // continues past them.
            if (parent instanceof ViewGroup) {
                ancestors.add((ViewGroup)parent);
            }
            parent = parent.getParent();
        }

        // If ancestorToExclude was never reached, an empty immutable set is returned instead of
        // the partial chain.
        return ancestorToExclude != null && !ancestors.contains(ancestorToExclude) ? Collections.<View>emptySet() : ancestors;
    }
}
