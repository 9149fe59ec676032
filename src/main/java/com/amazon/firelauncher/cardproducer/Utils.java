/*
 * Builds launcher cards whose payload is an empty placeholder template. Each path asks the
 * EmptyTemplateFactory for a template sized by numTiles and stamps it with the card id. It then
 * serializes a one-element list holding that template, compresses the string, and passes it to
 * Card.Builder along with a fixed producer name, the id, title and rank, marking the card as
 * aggregate. The two buildEmptyCard variants differ only in which extras they attach. The header
 * variants put a TextItem header into the template and copy a caller-supplied extras map.
 * buildEmptyHeaderCard delegates to emptyHeaderCardBuilder and calls build(), while the builder
 * methods return the builder still open.
 */
package com.amazon.firelauncher.cardproducer;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardValidationException;
import com.amazon.firecard.template.EmptyTemplateFactory;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.utility.Compression;
import com.amazon.firelauncher.RefMarkerUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public class Utils {
    /**
     * Build a card that delivers an empty template based on EmptyTemplateFactory and other inputs.
     */
    public static Card buildEmptyCard(EmptyTemplateFactory templateFactory,
                                      String id, String title, int rank, int numTiles,
                                      String cardName, String weblab)
            throws ValidationException, ProcessingException, IOException, CardValidationException {
        // The same id is given to both the card and the template inside its payload. Any failure
        // in template building, serialization or compression propagates to the caller, since
        // nothing is caught here. REF_MARKER is derived from the fixed "FOR_YOU" tag plus
        // cardName.
        final Card.Builder builder = new Card.Builder("com.amazon.firelauncher.launchercardproducer", id, title, Compression.compress(new SerializationHelper().writeObjectAsString(Collections.singletonList(templateFactory.getEmptyTemplate(numTiles).withId(id).build()))), rank)
                .withExtra("CARD_NAME", cardName)
                .withExtra("REF_MARKER", RefMarkerUtil.getImpressionTag("FOR_YOU", cardName))
                .isAggregate(true);
        // WEBLAB is attached only when a value is given, so a null weblab yields a card without
        // that key at all rather than one mapped to null.
        if (weblab != null) {
            builder.withExtra("WEBLAB", weblab);
        }
        return builder.build();
    }

    /**
     * Build a card that delivers an empty template based on EmptyTemplateFactory and other inputs.
     * This card does not have the REF_MARKER
     */
    public static Card buildEmptyCard(EmptyTemplateFactory templateFactory,
                                      String id, String title, int rank, int numTiles, String weblab)
                                        throws ValidationException, ProcessingException, IOException, CardValidationException {
        // Same compressed payload and aggregate flag as the overload above, but no CARD_NAME or
        // REF_MARKER extras are set.
        final Card.Builder builder = new Card.Builder("com.amazon.firelauncher.launchercardproducer", id, title, Compression.compress(new SerializationHelper().writeObjectAsString(Collections.singletonList(templateFactory.getEmptyTemplate(numTiles).withId(id).build()))), rank)
                .isAggregate(true);
        if (weblab != null) {
            builder.withExtra("WEBLAB", weblab);
        }
        return builder.build();
    }

    /**
     * Header card without extras: goes through the six-argument builder, which passes an empty
     * map, so only the header text and base fields are set.
     */
    public static Card buildEmptyHeaderCard(EmptyTemplateFactory templateFactory,
                                             String id,
                                             String title,
                                             int rank,
                                             int numTiles,
                                             String headerText)
            throws ValidationException, ProcessingException, IOException, CardValidationException {
        return emptyHeaderCardBuilder(templateFactory, id, title, rank, numTiles, headerText).build();
    }

    /**
     * Each entry of extras ends up on the card under its own key; the map must be non-null because
     * the builder iterates it directly.
     */
    public static Card buildEmptyHeaderCard(EmptyTemplateFactory templateFactory,
                                             String id,
                                             String title,
                                             int rank,
                                             int numTiles,
                                             String headerText,
                                             Map<String, Object> extras)
            throws ValidationException, ProcessingException, IOException, CardValidationException {
        return emptyHeaderCardBuilder(templateFactory, id, title, rank, numTiles, headerText, extras).build();
    }

    public static Card.Builder emptyHeaderCardBuilder(EmptyTemplateFactory templateFactory,
                                               String id,
                                               String title,
                                               int rank,
                                               int numTiles,
                                               String headerText)
            throws ValidationException, ProcessingException, IOException, CardValidationException {
        // Collections.emptyMap() makes the extras loop in the full overload do nothing, so the
        // result carries no extras.
        return emptyHeaderCardBuilder(templateFactory, id, title, rank, numTiles, headerText, Collections.emptyMap());
    }

    public static Card.Builder emptyHeaderCardBuilder(EmptyTemplateFactory templateFactory,
                                               String id,
                                               String title,
                                               int rank,
                                               int numTiles,
                                               String headerText,
                                               Map<String, Object> extras)
            throws ValidationException, ProcessingException, IOException, CardValidationException {
        // The header text is wrapped in a TextItem that the factory places into the header
        // template.
        final TextItem textItem = new TextItem.Builder(headerText).build();
        // Unlike buildEmptyCard, no WEBLAB, CARD_NAME or REF_MARKER is added here; callers that
        // want such keys must pass them in extras.
        final Card.Builder builder = new Card.Builder("com.amazon.firelauncher.launchercardproducer",
                id,
                title,
                Compression.compress(new SerializationHelper().writeObjectAsString(Collections.singletonList(
                        templateFactory.getEmptyHeaderTemplate(numTiles, textItem).withId(id).build()))),
                rank)
                .isAggregate(true);
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            builder.withExtra(entry.getKey(), entry.getValue());
        }
        // Returned unbuilt so callers can add more extras or options before calling build().
        return builder;
    }
}
