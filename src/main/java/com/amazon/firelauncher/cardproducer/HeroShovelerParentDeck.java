/*
 * Builds the Hero Shoveler parent cards, with a card set that depends on
 * WelcomeContinueConfig.isFeatureEnabled(). When the feature is off, the list starts with a
 * "HERO_SHOVELER" card on FOR_YOU that carries the serialized weblab string. A "HERO_CONTINUE"
 * child under Targets.HERO_SHOVELER follows it. The news and Alexa hints parents under
 * Targets.HERO_SHOVELER are added in both cases. So the deck yields four cards when the feature is
 * off and two when it is on.
 */
package com.amazon.firelauncher.cardproducer;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardValidationException;
import com.amazon.firecard.template.EmptyTemplateFactory;
import com.amazon.firecard.template.LauncherEmptyBuilderFactory;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.Targets;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.WelcomeContinueConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Parent container cards for Hero Shoveler.
 */
public class HeroShovelerParentDeck implements Deck {
    private static final String TAG = FireLog.getTag(HeroShovelerParentDeck.class);
    private final EmptyTemplateFactory factory;

    public HeroShovelerParentDeck() {
        this(new LauncherEmptyBuilderFactory());
    }

    /**
     * This package-private constructor lets code in the package pass its own factory. The public
     * constructor supplies a LauncherEmptyBuilderFactory.
     */
    HeroShovelerParentDeck(EmptyTemplateFactory factory) {
        this.factory = factory;
    }

    @Override
    public List<Card> drawCards(WelcomeContinueConfig config) {
        final List<Card> cards = new ArrayList<>();
        // This is read before the try, so it happens even when the feature is enabled and the
        // value goes unused.
        final String serializedWeblab = config.getWeblabSerialized();

        try {
            if (!config.isFeatureEnabled()) {
                // This is the only card here built with the six-argument overload, which takes the
                // weblab string in place of a short name and an extra.
                cards.add(Utils.buildEmptyCard(factory, "HERO_SHOVELER", "FOR_YOU", -999999900, 57, serializedWeblab));
                cards.add(Utils.buildEmptyCard(factory, "HERO_CONTINUE", Targets.HERO_SHOVELER, 0, 46, "hc", null));
            }
            // The parent FCs for News and Alexa Hints are always pushed for Hero Shoveler.
            cards.add(Utils.buildEmptyCard(factory, "NEWS_PARENT", Targets.HERO_SHOVELER, 200, 58, "hn", null));
            cards.add(Utils.buildEmptyCard(factory, "ALEXA_HINTS_PARENT", Targets.HERO_SHOVELER, 300, 58, "hh", null));
        } catch (ValidationException | ProcessingException | IOException | CardValidationException e) {
            // A failure keeps the cards already added. For example, if the news card fails with
            // the feature on, the list returned is empty, provided warnOrDie returns.
            RuntimeUtils.warnOrDie(TAG, "Received exception while trying to build cards for Hero Shoveler", e);
        }
        return cards;
    }

    @Override
    public String toString() {
        return HeroShovelerParentDeck.class.getSimpleName();
    }
}
