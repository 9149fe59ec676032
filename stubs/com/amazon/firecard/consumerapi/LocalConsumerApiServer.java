// Stand-in for the cloud card service (consumer-api.<region>.prod.fire-card.devices.a2z.com): a local HTTP server on
// 127.0.0.1 that keeps the cards and filter categories a run gives it per target and answers the consumer api calls
// the device client makes (v1 context registration, all, producer and target cards and events; v2 card refresh and
// card search) from them, in the JSON of the consumerapi models. A card is in a filter item when its extra named by
// the item's category id holds the item's id; a search returns the target's cards that are in a selected item of each
// selected category. Point the client at it with the system property ConsumerApiRequestFactory.ENDPOINT_PROPERTY.
package com.amazon.firecard.consumerapi;

import com.amazon.firecard.Card;
import com.amazon.firecard.consumerapi.model.v1.GetCardsOutput;
import com.amazon.firecard.consumerapi.model.v1.SendEventsOutput;
import com.amazon.firecard.consumerapi.model.v1.SimpleOutput;
import com.amazon.firecard.consumerapi.model.v2.CloudCard;
import com.amazon.firecard.consumerapi.model.v2.FilterCategory;
import com.amazon.firecard.consumerapi.model.v2.RefreshCardsBatchOutput;
import com.amazon.firecard.consumerapi.model.v2.SearchCardsOutput;
import com.amazon.firecard.consumerapi.model.v2.Target;
import com.amazon.firecard.utility.SharedObjectMapper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocalConsumerApiServer implements AutoCloseable {

    private final ObjectMapper mapper = SharedObjectMapper.instance();
    private final HttpServer server;
    private final Map<String, List<Card>> cardsByTarget = new HashMap<>();
    private final Map<String, List<CloudCard>> cloudCardsByTarget = new HashMap<>();
    private final Map<String, List<FilterCategory>> filterCategoriesByTarget = new HashMap<>();
    private final List<JsonNode> events = new ArrayList<>();
    private final List<JsonNode> registrations = new ArrayList<>();

    public LocalConsumerApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** @return the endpoint to set as the client's setting, "http://127.0.0.1:port" */
    public String endpoint() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** Cards the v1 target call answers with. */
    public synchronized void putCards(final String targetId, final List<Card> cards) {
        cardsByTarget.put(targetId, new ArrayList<>(cards));
    }

    /** Cards the v2 refresh and search calls answer with. */
    public synchronized void putCloudCards(final String targetId, final List<CloudCard> cards) {
        cloudCardsByTarget.put(targetId, new ArrayList<>(cards));
    }

    /** Filter categories the v2 refresh call returns on the target. */
    public synchronized void putFilterCategories(final String targetId, final List<FilterCategory> categories) {
        filterCategoriesByTarget.put(targetId, new ArrayList<>(categories));
    }

    /** @return the events received, each as its JSON */
    public synchronized List<JsonNode> events() {
        return new ArrayList<>(events);
    }

    /** @return the context registrations received, each as its JSON */
    public synchronized List<JsonNode> registrations() {
        return new ArrayList<>(registrations);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(final HttpExchange exchange) throws IOException {
        final String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        final String method = exchange.getRequestMethod();
        final JsonNode body = readBody(exchange);
        Object output;
        synchronized (this) {
            output = answer(method, path, body);
        }
        final byte[] response = mapper.writeValueAsBytes(output != null ? output
                : SimpleOutput.builder().message("Unknown operation " + method + " " + exchange.getRequestURI()).build());
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(output != null ? 200 : 404, response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    private Object answer(final String method, final String[] path, final JsonNode body) {
        final String route = method + " " + String.join("/", path);
        if (route.equals("POST v1/context") || route.equals("PATCH v1/context")) {
            registrations.add(body);
            return SimpleOutput.builder().message("OK").build();
        } else if (route.equals("POST v1/events")) {
            for (JsonNode event : body.path("events")) {
                events.add(event);
            }
            return SendEventsOutput.builder().message("OK").build();
        } else if (method.equals("GET") && path.length == 4 && path[0].equals("v1") && path[1].equals("target")
                && path[3].equals("cards")) {
            return GetCardsOutput.builder().message("OK").cards(cardsOf(cardsByTarget, path[2])).build();
        } else if (route.equals("GET v1/cards") || (method.equals("GET") && path.length == 4 && path[0].equals("v1")
                && path[1].equals("producer") && path[3].equals("cards"))) {
            final List<Card> cards = new ArrayList<>();
            for (List<Card> targetCards : cardsByTarget.values()) {
                for (Card card : targetCards) {
                    if (path.length == 2 || card.getProducerId().equals(path[2])) {
                        cards.add(card);
                    }
                }
            }
            return GetCardsOutput.builder().message("OK").cards(cards).build();
        } else if (route.equals("POST v2/cards")) {
            final List<Target> targets = new ArrayList<>();
            for (JsonNode input : body.path("refreshTargetInputs")) {
                final String targetId = input.path("targetId").asText();
                targets.add(Target.builder().targetId(targetId).cards(cardsOf(cloudCardsByTarget, targetId))
                        .filterCategories(filterCategoriesByTarget.get(targetId)).build());
            }
            final List<CloudCard> cards = new ArrayList<>();
            for (JsonNode input : body.path("refreshCardInputs")) {
                for (CloudCard card : cardsOf(cloudCardsByTarget, input.path("targetId").asText())) {
                    if (card.cardId().equals(input.path("cardId").asText())) {
                        cards.add(card);
                    }
                }
            }
            return RefreshCardsBatchOutput.builder().message("OK").cards(cards).targets(targets).build();
        } else if (route.equals("POST v2/search/cards")) {
            final List<CloudCard> cards = new ArrayList<>();
            for (CloudCard card : cardsOf(cloudCardsByTarget, body.path("targetId").asText())) {
                if (inSelection(card, body.path("filterCategoryIds"))) {
                    cards.add(card);
                }
            }
            return SearchCardsOutput.builder().message("OK").cards(cards).build();
        }
        return null;
    }

    /** @return whether the card's extras hold, for each selected category, one of its selected item ids */
    private static boolean inSelection(final CloudCard card, final JsonNode filterCategoryIds) {
        for (JsonNode category : filterCategoryIds) {
            final String itemId = card.extras() != null ? card.extras().get(category.path("id").asText()) : null;
            boolean selected = false;
            for (JsonNode item : category.path("itemIds")) {
                selected |= item.path("id").asText().equals(itemId);
            }
            if (!selected) {
                return false;
            }
        }
        return true;
    }

    private static <C> List<C> cardsOf(final Map<String, List<C>> cards, final String targetId) {
        final List<C> result = cards.get(targetId);
        return result != null ? result : Collections.<C>emptyList();
    }

    private JsonNode readBody(final HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            final byte[] bytes = in.readAllBytes();
            return bytes.length == 0 ? mapper.createObjectNode()
                    : mapper.readTree(new String(bytes, StandardCharsets.UTF_8));
        }
    }
}
