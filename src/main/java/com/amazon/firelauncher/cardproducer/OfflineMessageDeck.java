/*
 * Builds the offline-message cards, one per channel listed in DESTINATION_CHANNEL_TARGETS. A
 * single TemplateG shows the description text with a link footer. The footer and the whole card
 * both launch the Wi-Fi settings activity. The template is serialized and compressed once, and
 * every card reuses those bytes. Each card is marked non-syncable and carries the same CARD_NAME,
 * connection and registration-state extras.
 */
package com.amazon.firelauncher.cardproducer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardValidationException;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TemplateG;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.utility.Compression;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.WelcomeContinueConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A deck that contains the offline message card, 1 card per destination channel.
 */
public class OfflineMessageDeck implements Deck {
    private static final String TAG = FireLog.getTag(OfflineMessageDeck.class);
    /**
     * There are eleven channel names, so a full run yields eleven cards.
     */
    public static final String[] DESTINATION_CHANNEL_TARGETS = new String[] {
            "FOR_YOU",
            "BOOKS",
            "VIDEOS",
            "GAMES",
            "SHOP",
            "APPSTORE",
            "MUSIC",
            "NEWSSTAND",
            "AUDIOBOOKS",
            "GAMESAPPS",
            "APPSGAMES"
    };

    /**
     * This value is put in each card's CARD_NAME extra.
     */
    private final String cardName = "ofl";
    private final SerializationHelper serializationHelper;
    private final Context context;

    OfflineMessageDeck(Context context) {
        this.context = context;
        this.serializationHelper = new SerializationHelper();
    }

    @Override
    public List<Card> drawCards(WelcomeContinueConfig config) {
        List<Card> cards = new ArrayList<>();
        try {
            String message = context.getString(R.string.offline_message_description);
            String link = context.getString(R.string.offline_message_link);
            // The third builder argument is the message and link joined by a newline. For example,
            // message "M" and link "L" give "M\nL".
            String actionUri = String.format("%s\n%s", message, link);

            // The intent names the settings package and WifiSettingsActivity explicitly, with
            // FLAG_ACTIVITY_CLEAR_TASK.
            final AndroidIntentAction action = new AndroidIntentAction.Builder("LAUNCH", AndroidIntentAction.LaunchMode.ACTIVITY, actionUri)
                    .withComponent("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity")
                    .withFlag(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .build();

            // The same action object goes on both the footer link and the template.
            final Template template = new TemplateG.Builder()
                    .withText(message)
                    .withFooter(new TextItem.Builder(link)
                            .withPrimaryAction(action)
                            .build())
                    .withPrimaryAction(action)
                    .build();

            // This is computed once outside the loop. A list holding one template is written as a
            // string and then compressed, and the same byte array is passed to every card.
            final byte[] serialized = Compression.compress(serializationHelper.writeObjectAsString(Collections.singletonList(template)));

            for (String destinationTarget : DESTINATION_CHANNEL_TARGETS) {
                // For example, "GAMES" gives the card id "OFFLINE_MESSAGE_GAMES".
                String cardId = String.format("OFFLINE_MESSAGE_%s", destinationTarget);
                // The producer id matches the one LauncherProducerService uses to create its
                // client.
                Card campaign = new Card.Builder("com.amazon.firelauncher.launchercardproducer", cardId, destinationTarget, serialized, Integer.MAX_VALUE)
                        .withExtra("CARD_NAME", cardName)
                        .withExtra("com.amazon.firelauncher.extra.REQUIRES_CONNECTION", Boolean.FALSE.toString())
                        .withExtra("REGISTRATION_STATE", "REGISTERED_ONLY")
                        .isSyncable(false)
                        .build();
                cards.add(campaign);

                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Added offline card for channel " + destinationTarget);
                }
            }
        } catch (ValidationException | ProcessingException | IOException | CardValidationException e) {
            // A failure before the loop leaves the list empty. A failure inside it keeps the cards
            // for the channels already processed, if warnOrDie returns.
            RuntimeUtils.warnOrDie(TAG, "Received exception while trying to build cards for Offline message", e);
        }

        return cards;
    }

    @Override
    public String toString() {
        return OfflineMessageDeck.class.getSimpleName();
    }
}
