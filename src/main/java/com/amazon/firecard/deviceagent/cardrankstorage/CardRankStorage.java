package com.amazon.firecard.deviceagent.cardrankstorage;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Interface for storing and accessing widget ranks.
 */
public interface CardRankStorage {

    /**
     * Stores the rank of a card.
     *
     * @param card The content values containing the rank of a card.
     */
    void saveCardRank(@NonNull final ContentValues card);

    /**
     * Stores the rank of a collection of widgets.
     *
     * @param cards The content values containing the rank of a collection of widgets.
     */
    void saveCardsRanks(@NonNull final List<ContentValues> cards);

    /**
     * Retrieves the rank for a widget.
     *
     * @param card The content values containing the id of the widget to retrieve the rank from.
     * @return The rank of the widget or {@code null} if unset.
     */
    @Nullable
    Integer getRank(@NonNull final ContentValues card);

    /**
     * Removes the rank on all widgets.
     */
    void removeAllRanks();
}
