package com.amazon.firelauncher.templatedatasources;

import com.amazon.firelauncher.utils.InconsistencyDiagnostics;

/**
 * A decorator for {@link DataSource<LauncherCard>}s that redirects calls to {@link #getItem(int)},
 * {@link #getCount}, and {@link #getItems()} to a version of the wrapped data source where
 * all Cards that are empty are removed.
 */
public class EmptyFilteredCardDataSource extends PostProcessingCardDataSource {

    /**
     * Wraps the provided data source in this decorator and initializes that decorator.
     *
     * @param wrapped the data source to wrap in this decorator
     * @return the decorator for that data source specified with this class, properly initialized.
     */
    public static EmptyFilteredCardDataSource wrap(DataSource<LauncherCard> wrapped) {
        // init has to run before the decorator is used, so callers should use wrap rather than the
        // constructor.
        EmptyFilteredCardDataSource initialized = new EmptyFilteredCardDataSource(wrapped);
        initialized.init();

        return initialized;
    }

    EmptyFilteredCardDataSource(DataSource<LauncherCard> wrappedDataSource) {
        super(wrappedDataSource);
    }

    @Override
    protected LauncherCard processCard(LauncherCard card) {
        // Returning null removes the card from the processed view.
        if (isEmpty(card)) {
            // Diagnostics are logged only for decorated cards, and they name the inner data
            // source.
            if (card instanceof DecoratedDataSource) {
                InconsistencyDiagnostics.log(((DecoratedDataSource) card).unwrap(), card.getCardId() + " is empty.");
            }
            return null;
        }
        return card;
    }

    /**
     * An aggregate card is empty if all of its items are empty aggregates (or it has none);
     * non-aggregate cards are never empty.
     */
    private static boolean isEmpty(LauncherCard card) {
        // Recursive: an aggregate with no items is empty, and so is one whose items are all empty
        // aggregates. For example, A holding only an itemless aggregate B is empty, but any
        // non-aggregate item makes A non-empty.
        if (!(card instanceof AggregateLauncherCard)) {
            return false;
        }

        for (LauncherCard item : ((AggregateLauncherCard) card).getItems()) {
            if (!isEmpty(item)) {
                return false;
            }
        }

        return true;
    }

}
