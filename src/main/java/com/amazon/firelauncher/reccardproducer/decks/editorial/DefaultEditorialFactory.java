package com.amazon.firelauncher.reccardproducer.decks.editorial;

import android.util.Log;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.utility.FireLog;
import com.amazon.kindle.p13n.model.RecommendationsWidget;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The default EditorialFactory contains logic that unconditionally maps from a template type to a
 * particular Editorial implementation type.
 */
public final class DefaultEditorialFactory<T extends Editorial> implements EditorialFactory<T> {
    /**
     * Tag for this factory's own INFO log of which editorial was built for which widget.
     */
    private static final String TAG = FireLog.getTag(DefaultEditorialFactory.class);

    /**
     * Template IDs from {@link RecommendationsWidget} that contain a single image, i.e. #81, #82, and #83.
     */
    private static final Set<Integer> IMAGE_EDITORIAL_TEMPLATES = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList(
                    81,
                    82,
                    83
            )));

    /**
     * Template IDs of {@link RecommendationsWidget} that contain only text, i.e. #112, #113, #114, #115, #116, and #117.
     */
    private static final Set<Integer> TEXT_EDITORIAL_TEMPLATES = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList(
                    112,
                    113,
                    114,
                    115,
                    116,
                    117
            )));

    /**
     * Template IDs of {@link RecommendationsWidget} that contain both text and an image, i.e. #55, #119, #125, and #126.
     */
    private static final Set<Integer> TEXTUAL_IMAGE_EDITORIAL_TEMPLATES = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList(
                    55,
                    119,
                    125,
                    126
            )));

    /**
     * Supplies the concrete editorial for this factory's template set. Each static factory passes
     * its own creator, so one generic class serves all three editorial types.
     */
    private final EditorialCreator<T> creator;
    /**
     * Held by reference, not copied. The static factories pass the unmodifiable sets above. The
     * three sets share no ids, so a template is supported by at most one of the factories built
     * here.
     */
    private final Set<Integer> supportedTemplates;

    /**
     * @return an {@link EditorialFactory} that supports single image editorial types, i.e. #81, #82, and #83.
     */
    public static EditorialFactory<ImageEditorial> createImageEditorialFactory() {
        return new DefaultEditorialFactory<>(IMAGE_EDITORIAL_TEMPLATES, new EditorialCreator<ImageEditorial>() {
            @Override
            public ImageEditorial create(RecommendationsWidget widget, Action editorialAction) {
                return new DefaultImageEditorial(widget, editorialAction);
            }
        });
    }

    /**
     * @return an {@link EditorialFactory} that supports single text editorial types, i.e. #112, #113, #114, #115, #116, and #117.
     */
    public static EditorialFactory<TextEditorial> createTextEditorialFactory() {
        return new DefaultEditorialFactory<>(TEXT_EDITORIAL_TEMPLATES, new EditorialCreator<TextEditorial>() {
            @Override
            public TextEditorial create(RecommendationsWidget widget, Action editorialAction) {
                return new DefaultTextEditorial(widget, editorialAction);
            }
        });
    }

    /**
     * @return an {@link EditorialFactory} that supports templates types that combine text and an image editorial
     * type, i.e. #55, #119, #125, and #126.
     */
    public static EditorialFactory<TextualImageEditorial> createTextualImageEditorialFactory() {
        return new DefaultEditorialFactory<>(TEXTUAL_IMAGE_EDITORIAL_TEMPLATES, new EditorialCreator<TextualImageEditorial>() {
            @Override
            public TextualImageEditorial create(RecommendationsWidget widget, Action editorialAction) {
                return new DefaultTextualImageEditorial(widget, editorialAction);
            }
        });
    }

    /**
     * Package-private so other template sets or creators can be supplied from within the package.
     */
    DefaultEditorialFactory(Set<Integer> supportedTemplates, EditorialCreator<T> creator) {
        this.supportedTemplates = supportedTemplates;
        this.creator = creator;
    }

    @Override
    public boolean supportsTemplate(int template) {
        // The int is boxed for the lookup. Any id outside the set, including 0 or negatives, gives
        // false.
        return supportedTemplates.contains(template);
    }

    @Override
    public T createEditorial(int template, RecommendationsWidget recommendation, Action editorialAction) {
        // Unsupported templates return null before the creator runs, so the creator never sees a
        // template outside the set.
        if (!supportsTemplate(template)) {
            return null;
        }

        Editorial editorial = creator.create(recommendation, editorialAction);
        // Only when INFO is loggable does this dereference the editorial and the widget. With
        // logging on, both must be non-null.
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format(Locale.US, "Returning %s for widget %s with template %d",
                    editorial.getClass().getSimpleName(),
                    recommendation.getWidgetId(),
                    template));
        }

        // Unchecked because of erasure. It holds because the creator is typed EditorialCreator<T>,
        // so its result is already a T.
        return (T) editorial;
    }

    interface EditorialCreator<T> {
        T create(RecommendationsWidget recommendation, Action editorialAction);
    }
}
