/*
 * Checks that a KnowledgeTextCard survives a JSON round trip through the shared mapper. The sample
 * is read into a card and a few getters are checked, then the card is written back and compared
 * with the sample both as a JSON tree and as a re-read object.
 */
package com.amazon.dee.web.coral.model.cards;

import static org.junit.Assert.assertEquals;

import com.amazon.firecard.utility.SharedObjectMapper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import java.util.Arrays;

public class KnowledgeTextCardJsonTest {
    private static final String JSON = "{\"id\":\"card-1\",\"title\":\"Capital of France\","
            + "\"descriptiveText\":[\"Paris is the capital.\"],\"wrapTitle\":true,"
            + "\"creationTimestamp\":1700000000000,\"domains\":[\"Knowledge\"],"
            + "\"primaryActions\":[{\"mainText\":\"Open\",\"subText\":\"in browser\"}]}";

    @Test
    public void cardReadFromJsonIsWrittenBackUnchanged() throws Exception {
        ObjectMapper mapper = SharedObjectMapper.instance();

        KnowledgeTextCard card = mapper.readValue(JSON, KnowledgeTextCard.class);
        assertEquals("Capital of France", card.getTitle());
        assertEquals(Arrays.asList("Knowledge"), card.getDomains());
        assertEquals("Open", card.getPrimaryActions().get(0).getMainText());
        assertEquals(1700000000000L, card.getCreationTimestamp());

        String written = mapper.writeValueAsString(card);
        JsonNode tree = mapper.readTree(written);
        // Comparing JsonNode trees rather than strings ignores field order and whitespace, so this
        // fails only if a field is lost, added or changed on the way back.
        assertEquals(mapper.readTree(JSON), tree);
        assertEquals(card, mapper.readValue(written, KnowledgeTextCard.class));
    }
}
