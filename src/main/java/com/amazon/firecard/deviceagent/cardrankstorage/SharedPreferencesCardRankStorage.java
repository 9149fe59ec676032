/*
 * Keeps card ranks as int entries in a private SharedPreferences file, one entry per card, keyed
 * by the card's target, producer id and card id joined with "::". One process-wide instance comes
 * from the synchronized getInstance. Each save call fills a single editor and commits it once
 * through PreferenceUtils, so a batch is written together. getRank looks up the same key and
 * returns null when the key is absent or when the filtered card id cannot be read. removeAllRanks
 * wipes the whole file.
 */
package com.amazon.firecard.deviceagent.cardrankstorage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firecard.cda.contract.CardContentValueUtils;
import com.amazon.firecard.deviceagent.utils.PreferenceUtils;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.io.IOException;
import java.util.List;

/**
 * Implementation of {@link CardRankStorage} persisting the data to {@link SharedPreferences}.
 */
public class SharedPreferencesCardRankStorage implements CardRankStorage {
    private static final String TAG = FireLog.getTag(SharedPreferencesCardRankStorage.class);
    /**
     * Created lazily and guarded by the class lock in getInstance; it then lives for the rest of
     * the process.
     */
    private static SharedPreferencesCardRankStorage INSTANCE = null;

    private final SharedPreferences sharedPreferences;

    /**
     * If an existing instance of SharedPreferencesCardRankStorage is available, return it.
     * Otherwise, create a new instance and return it.
     *
     * @param context Context used to retrieve shared preferences.
     * @return A new or existing instance of SharedPreferencesCardRankStorage.
     */
    public static synchronized SharedPreferencesCardRankStorage getInstance(@NonNull final Context context) {
        // The check and the creation both run under the synchronized class lock, so concurrent
        // first callers share one instance. A context passed on any later call is ignored.
        if (INSTANCE == null) {
            INSTANCE = new SharedPreferencesCardRankStorage(context);
        }

        return INSTANCE;
    }

    private SharedPreferencesCardRankStorage(@NonNull final Context context) {
        // The file name is fixed, so every instance reads and writes the same private preferences
        // file.
        this.sharedPreferences = context.getSharedPreferences("CARD_RANK_SHARED_PREFS", Context.MODE_PRIVATE);
    }

    @Override
    public void saveCardRank(@NonNull final ContentValues card) {
        // Edits on the editor stay invisible to readers until they are committed, which is why the
        // put and the commit are kept in this order.
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        putRank(editor, card);
        PreferenceUtils.commit(editor);
    }

    @Override
    public void saveCardsRanks(@NonNull final List<ContentValues> cards) {
        // One editor serves the whole list, so all ranks land in a single commit. An empty list
        // commits with no changes.
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        for (ContentValues card : cards) {
            putRank(editor, card);
        }

        PreferenceUtils.commit(editor);
    }

    @Nullable
    @Override
    public Integer getRank(@NonNull final ContentValues card) {
        try {
            // This runs before the lookup, so an IOException here sends control to the catch block
            // and returns null even when a rank is stored. The filtered id is used only in the log
            // message.
            final String cardId = CardContentValueUtils.getFilteredCardId(card);
            // The key uses the raw "card_id" value, not the filtered id from the line above, so it
            // matches the key that putRank wrote.
            final String key = getStorageKey(card);

            // The contains check is needed because getInt with default 0 could not tell a stored
            // rank of 0 apart from a missing one.
            if (sharedPreferences.contains(key)) {
                return sharedPreferences.getInt(key, 0);
            } else {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Could not find rank for card with producerId: %s, widgetId: %s and target: %s",
                                                 CardContentValueUtils.getProducerId(card),
                                                 RuntimeUtils.obscure(cardId),
                                                 CardContentValueUtils.getTarget(card)));
                }

            }
        } catch (IOException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format("Could not get widgetID for Card with cardId: '%s'",
                                             RuntimeUtils.obscure(CardContentValueUtils.getCardId(card))),
                          e);
            }
        }

        // Reached both when no rank is stored and after an IOException, so callers cannot tell
        // these cases apart.
        return null;
    }

    @Override
    public void removeAllRanks() {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clears every key in this file, which holds only rank entries written by putRank.
        editor.clear();
        PreferenceUtils.commit(editor);
    }

    private void putRank(@NonNull final SharedPreferences.Editor editor,
                         @NonNull final ContentValues card) {

        final String key = getStorageKey(card);
        // Precondition: the card must carry an integer "rank". ContentValues.getAsInteger returns
        // null otherwise, and unboxing it throws before the editor is committed, so the rest of a
        // batch is not saved.
        final int rank = card.getAsInteger("rank");
        editor.putInt(key, rank);
    }

    @NonNull
    private String getStorageKey(@NonNull final ContentValues card) {
        return getStorageKey(card.getAsString("target"),
                card.getAsString("producer_id"),
                card.getAsString("card_id"));
    }

    @NonNull
    private String getStorageKey(@NonNull final String target,
                                 @NonNull final String producerId,
                                 @NonNull final String widgetId) {

        // Example: target "home", producer "p1" and card "c9" give the key "home::p1::c9". A
        // missing value is written as "null" by String.format.
        return String.format("%s::%s::%s", target, producerId, widgetId);
    }
}
