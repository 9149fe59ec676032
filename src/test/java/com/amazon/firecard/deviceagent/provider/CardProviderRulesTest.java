/*
 * Inserts cards through the card provider's bulk insert and reads them back through its target
 * query, checking that remote blocklist and override rules, ranks saved beforehand, expiry
 * deletion and the first-seen time all take effect. `setUp` resets the process-wide dependency
 * graph and bootstrap flag so that every test builds the provider from scratch. It also registers
 * the app's package for the test's own uid, so the caller of insert is known as producer `pid`.
 * Each test installs its remote settings on the provider before inserting, and `ranks` reads back
 * a card-id-to-rank map for the TARGET target.
 */
package com.amazon.firecard.deviceagent.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;

import com.amazon.firecard.Card;
import com.amazon.firecard.cda.contract.CardContentValueUtils;
import com.amazon.firecard.cda.contract.UriHelper;
import com.amazon.firecard.cda.contract.remote.config.BlacklistEntry;
import com.amazon.firecard.cda.contract.remote.config.OverrideEntry;
import com.amazon.firecard.deviceagent.cardrankstorage.SharedPreferencesCardRankStorage;
import com.amazon.firecard.deviceagent.dagger.CdaAndroidBootstrap;
import com.amazon.firecard.deviceagent.dagger.CdaAppComponentHolder;
import com.amazon.firecard.deviceagent.remotesettings.DefaultCombinedCardOverrideSettings;
import com.amazon.firecard.remotesettings.DefaultOnlyRemoteSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Blocklist, override and rank rules apply to stored cards; expired cards are deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardProviderRulesTest {
    private Application app;
    private CardProvider provider;
    private String pid;

    @Before
    public void setUp() throws Exception {
        // The component holder and the private static `bootstrapped` flag persist across tests in
        // the process; clearing both makes the next provider bootstrap anew.
        CdaAppComponentHolder.clearAppComponent();
        final Field bootstrapped = CdaAndroidBootstrap.class.getDeclaredField("bootstrapped");
        bootstrapped.setAccessible(true);
        bootstrapped.setBoolean(null, false);
        app = RuntimeEnvironment.getApplication();
        pid = app.getPackageName();
        // Maps the test's uid to the app's package, so the provider resolves the calling producer
        // to `pid` and accepts cards whose producer id is `pid`.
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), pid);
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), pid);
        // Creates and attaches the provider under this authority, as the manifest would.
        provider = Robolectric.setupContentProvider(CardProvider.class, "com.amazon.firecard.deviceagent.provider");
    }

    @Test
    public void blocklistOverrideAndStoredRank_applyToStoredCards() throws Exception {
        final ContentValues rankOverride = new ContentValues();
        rankOverride.put("rank", 42);
        // One blocklist entry for card "blocked" and one override that sets rank 42 on card
        // "overridden", both for producer `pid`, over default-only settings.
        provider.setRemoteSettings(DefaultCombinedCardOverrideSettings.create(new DefaultOnlyRemoteSettings(),
                Collections.singletonList(new BlacklistEntry(pid, "blocked")),
                Collections.singletonList(new OverrideEntry(pid, "overridden", null, rankOverride))));
        // The rank is saved for the card's content values before the insert, so storing the card
        // must apply this saved rank of 7.
        final ContentValues ranked = CardContentValueUtils.toCardContentValues(card("ranked", null));
        ranked.put("rank", 7);
        SharedPreferencesCardRankStorage.getInstance(app).saveCardRank(ranked);

        // `bulkInsert` must report all four cards, the blocked one included, even though the query
        // below does not return it.
        insert(card("blocked", null), card("overridden", null), card("ranked", null), card("plain", null));

        final Map<String, Integer> ranks = ranks();
        assertFalse(ranks.containsKey("blocked"));
        assertEquals(Integer.valueOf(42), ranks.get("overridden"));
        assertEquals(Integer.valueOf(7), ranks.get("ranked"));
        // The plain card keeps rank 1, matching the last argument `card()` passes to
        // `Card.Builder`.
        assertEquals(Integer.valueOf(1), ranks.get("plain"));
    }

    @Test
    public void higherPriorityOverride_winsForTheSameColumn() throws Exception {
        final ContentValues low = new ContentValues();
        low.put("rank", 10);
        final ContentValues high = new ContentValues();
        high.put("rank", 20);
        // The entry with no card id has priority 2 and rank 20; the entry naming "overridden" has
        // priority 1 and rank 10. Both set the same column, and the expected 20 shows that
        // priority wins over naming the card.
        provider.setRemoteSettings(DefaultCombinedCardOverrideSettings.create(new DefaultOnlyRemoteSettings(),
                Collections.<BlacklistEntry>emptyList(),
                Arrays.asList(new OverrideEntry(pid, null, null, 2, high), new OverrideEntry(pid, "overridden", null, 1, low))));

        insert(card("overridden", null));

        assertEquals(Integer.valueOf(20), ranks().get("overridden"));
    }

    @Test
    public void expiredCards_areDeleted() throws Exception {
        provider.setRemoteSettings(new DefaultOnlyRemoteSettings());
        // "expiring" expires 200 ms after now, and "lasting" has no expiry.
        insert(card("expiring", System.currentTimeMillis() + 200), card("lasting", null));
        // Sleeping 300 ms puts the clock past the 200 ms expiry before the delete is requested.
        Thread.sleep(300);

        // The delete runs asynchronously, so the loop below polls every 50 ms for up to 5 seconds
        // until "expiring" is gone.
        provider.deleteExpiredCardsAsync();

        final long deadline = System.currentTimeMillis() + 5000;
        while (ranks().containsKey("expiring") && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // Compares the whole key set, so this also proves that the card without an expiry
        // survives.
        assertEquals(Collections.singleton("lasting"), ranks().keySet());
    }

    @Test
    public void insertedCard_isFirstSeenAtTheWallClockTime() throws Exception {
        provider.setRemoteSettings(new DefaultOnlyRemoteSettings());
        final long before = System.currentTimeMillis();
        insert(card("new", null));
        final long after = System.currentTimeMillis();

        // `first_seen` must lie between the clock readings taken just before and just after the
        // insert. The message shows all three values if it does not.
        try (Cursor cursor = provider.query(UriHelper.createUriForTarget("TARGET"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            final long firstSeen = cursor.getLong(cursor.getColumnIndexOrThrow("first_seen"));
            assertTrue(firstSeen + " not in [" + before + ", " + after + "]", firstSeen >= before && firstSeen <= after);
        }
    }

    private void insert(final Card... cards) throws Exception {
        final ContentValues[] values = new ContentValues[cards.length];
        for (int i = 0; i < cards.length; i++) {
            values[i] = CardContentValueUtils.toCardContentValues(cards[i]);
        }
        // The returned count must equal the number of cards passed in.
        assertEquals(cards.length, provider.bulkInsert(UriHelper.createUriForProducer(pid), values));
    }

    /**
     * Queries the TARGET target and maps card_id to rank. A duplicate card id would overwrite its
     * earlier entry.
     */
    private Map<String, Integer> ranks() {
        final Map<String, Integer> ranks = new HashMap<>();
        final Uri uri = UriHelper.createUriForTarget("TARGET");
        try (Cursor cursor = provider.query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                ranks.put(cursor.getString(cursor.getColumnIndexOrThrow("card_id")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("rank")));
            }
        }
        return ranks;
    }

    /**
     * Every card has producer `pid`, target TARGET, an empty JSON payload and 1 as the last
     * builder argument. Passing a null `expiry` leaves the builder's default expiry.
     */
    private Card card(final String cardId, final Long expiry) throws Exception {
        final Card.Builder builder = new Card.Builder(pid, cardId, "TARGET", "{}".getBytes("UTF-8"), 1);
        if (expiry != null) {
            builder.withExpiry(expiry);
        }
        return builder.build();
    }
}
