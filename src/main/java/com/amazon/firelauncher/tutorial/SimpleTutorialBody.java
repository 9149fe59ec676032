package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import java.util.List;

/**
 * A String resource based implementation of {@link TutorialBody}.
 */
public final class SimpleTutorialBody implements TutorialBody {

    // a string for the text in the text view
    private final int stringId;
    /**
     * Optional string resource id; null makes the text's own string serve as the content
     * description.
     */
    private final Integer contentDescriptionId;

    /**
     * @param stringId int value representing the res id for the string text.
     */
    public SimpleTutorialBody(final int stringId) {
        this(stringId, null);
    }

    /**
     * @param stringId int value representing the res id for the string text.
     * @param contentDescriptionId int value representing the res id for the content description.
     *                             If null, just uses the text stringId for the content description.
     */
    public SimpleTutorialBody(final int stringId, final Integer contentDescriptionId) {
        this.stringId = stringId;
        this.contentDescriptionId = contentDescriptionId;
    }

    /**
     * TutorialBody assumes that you are putting the body text into one TextView.
     * TextViews are passed in as a list, and refresh only expects 1 TextView.
     * If the list contains other than one element, this will throw an IllegalArgumentException.
     *
     * @see TutorialBody
     */
   @Override
    public void refresh(final Context context, final List<TextView> textViews) {
        // Exactly one view is required; an empty list throws as well.
        if (textViews.size() != 1) {
            throw new IllegalArgumentException(
                    String.format("Only expected 1 text view, but received %s", textViews.size())
            );
        }
        // Set the text of the view.
        textViews.get(0).setText(stringId);
       // Set a specific content description if one was provided
       final Resources resources = context.getResources();
       // The description is resolved to a string on each refresh from the given context's
       // resources, so it tracks the current configuration.
       textViews.get(0).setContentDescription(
               resources.getString(
                       contentDescriptionId == null ? stringId : contentDescriptionId
               )
       );
    }
}
