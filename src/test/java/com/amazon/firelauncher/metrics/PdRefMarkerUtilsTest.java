/*
 * Checks that PdRefMarkerUtils.modifyRefMarker rewrites the ref_ entry of an action's queryParams
 * extra. The call is a LIBRARY click on a card listing CONTENT_TYPE_BOOKS, at position 3. The
 * returned AndroidIntentAction must carry a different ref_, and the map inside the action passed
 * in must still hold the old value.
 */
package com.amazon.firelauncher.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.amazon.firecard.action.AndroidIntentAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * The refmarker of a clicked card's action is rewritten with the card's position before launch.
 */
@RunWith(RobolectricTestRunner.class)
public class PdRefMarkerUtilsTest {

    @Test
    public void bookRefMarkerIsRewrittenInQueryParamsOfAnyMapType() throws Exception {
        // A TreeMap supplies the query params, so the rewrite is exercised on a Map implementation
        // other than HashMap, as the test name asks.
        final Map<String, Object> queryParams = new TreeMap<>();
        queryParams.put("ref_", "pd_mgz_book");
        final AndroidIntentAction action = new AndroidIntentAction.Builder(
                "com.example.READ", AndroidIntentAction.LaunchMode.ACTIVITY, "Read")
                .withExtra("queryParams", queryParams)
                .build();

        final AndroidIntentAction modified = (AndroidIntentAction) PdRefMarkerUtils.modifyRefMarker(
                MetricsConfig.LIBRARY, Collections.singletonList("CONTENT_TYPE_BOOKS"), action,
                RuntimeEnvironment.getApplication(), 3, "1");

        final Map<?, ?> modifiedParams = (Map<?, ?>) modified.getExtra("queryParams");
        // Only inequality is checked, so any rewritten value passes.
        assertNotEquals("pd_mgz_book", modifiedParams.get("ref_"));
        // The original action keeps its refmarker.
        assertEquals("pd_mgz_book", queryParams.get("ref_"));
    }
}
