package com.amazon.firelauncher.reccardproducer.cards;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.template.ButtonItem;
import com.amazon.firecard.template.Description;
import com.amazon.firecard.template.OptionsMenu;
import com.amazon.firecard.template.RatingItem;
import com.amazon.firecard.template.SimpleDescription;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.cardproducer.utils.account.UserInfo;
import com.amazon.firelauncher.reccardproducer.R;
import com.amazon.firelauncher.reccardproducer.cards.reftags.RefTag;
import com.amazon.firelauncher.reccardproducer.decks.IntentGeneratorWrapper;
import com.amazon.kindle.p13n.model.Recommendation;

import java.util.List;

/**
 * This class is used to generate the contents of rec card drawers. It references a recommendation and
 * makes it suitable for use in a drawer 
 */
public final class SimpleRecDrawerContents implements RecDrawerContents {

    private static final String TAG = FireLog.getTag(SimpleRecDrawerContents.class);
    private final Context context;
    private final ActionGenerator actionGenerator;
    private final RecommendationDrawerWrapper recommendation;
    private final UserInfo user;
    private final RefTag refTag;

    public SimpleRecDrawerContents(Context context,
                                   Recommendation recommendation,
                                   UserInfo user,
                                   RefTag refTag,
                                   IntentGeneratorWrapper packageWrapper) {
        // Wraps the raw recommendation and builds an ActionGenerator from the package wrapper,
        // then delegates to the package-private constructor, which takes these collaborators
        // ready-made so they can be substituted.
        this(context, new ActionGenerator(context, packageWrapper), new RecommendationDrawerWrapper(recommendation), user, refTag);
    }

    SimpleRecDrawerContents(Context context, ActionGenerator actionGenerator, RecommendationDrawerWrapper recDrawerWrapper, UserInfo user, RefTag refTag) {
        this.context = context;
        this.actionGenerator = actionGenerator;
        this.recommendation = recDrawerWrapper;
        this.user = user;
        this.refTag = refTag;
    }

    /**
     * Retrieves the description that a drawer will display
     * @return A description formatted with the information from the recommendation
     */
    @Override
    public Description getDescription() {
        // This local shadows the field. The wrapper itself stays in this.recommendation, and
        // getFooter and getOptionsMenu pass that wrapper, not the raw recommendation, to the
        // action generator.
        final Recommendation recommendation = this.recommendation.getRecommendation();

        try {
            // The three text items are the title, the title followed by contributors, and the
            // description. A ValidationException from any builder returns null rather than a
            // partial description.
            Description description = new SimpleDescription.Builder(
                    new TextItem.Builder(recommendation.getTitle()).build(),
                    new TextItem.Builder(getContentDescription(recommendation)).build(),
                    new TextItem.Builder(recommendation.getDescription()).build()).build();

            return description;
        } catch (ValidationException exception) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Exception generating drawer description", exception);
            }
        }

        return null;
    }

    /**
     * Retrieves the primary footer intent that the drawer will display
     * @return A text item with a primary action generated from the recommendation
     */
    @Override
    public TextItem getFooter() {
        try {
            // Any exception is caught here, not only ValidationException, so a failure while
            // generating the primary action also ends in null.
            TextItem footer = new TextItem.Builder(context.getString(R.string.more_details))
                    .withPrimaryAction(actionGenerator.getPrimaryAction(user, recommendation, "", refTag, null))
                    .build();
            return footer;
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Exception generating drawer footer", e);
            }
        }

        return null;
    }

    /**
     * This method is unused for rec cards, and always returns null
     * @return null
     */
    @Override
    public List<ButtonItem> getButtons() {
        return null;
    }

    /**
     * Retrieves the advanced footer intents that the drawer will display
     * @return An options menu with the secondary actions generated from the recommendation,
     * or null if there are none
     */
    @Override
    public OptionsMenu getOptionsMenu() {
        try {
            OptionsMenu.Builder optionsMenuBuilder = new OptionsMenu.Builder(context.getString(R.string.more_options));
            // If this returns null, calling isEmpty throws a NullPointerException, which the catch
            // below turns into null.
            List secondaryActions = actionGenerator.getSecondaryActions(user, recommendation);

            // An empty action list returns null instead of a menu with no entries.
            if (!secondaryActions.isEmpty()) {
                return optionsMenuBuilder.withActions(secondaryActions).build();
            }
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Exception generating more options", e);
            }
        }

        return null;
    }

    /**
     * This method is unused for rec cards, and always returns null
     * @return null
     */
    @Override
    public RatingItem getRating() {
        return null;
    }

    /**
     * Constructs the rec's content description from its title followed by its contributors
     * @param rec The recommendation to build the content description for
     * @return The recs content description
     */
    private String getContentDescription(Recommendation rec) {
        // Title first, then each contributor after a single space. For example, title "Dune" with
        // contributors ["Frank Herbert"] gives "Dune Frank Herbert". A null or empty contributor
        // list gives the title alone.
        StringBuilder builder = new StringBuilder();

        builder.append(rec.getTitle());

        if (rec.getContributors() != null) {
            for (final String contributor : rec.getContributors()) {
                builder.append(' ').append(contributor);
            }
        }
        return builder.toString();
    }
}
