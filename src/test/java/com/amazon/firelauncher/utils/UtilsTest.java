/*
 * Checks that Utils.unmodifiableSimpleArrayMap returns a view that refuses writes but answers
 * reads, equality, hash and text from the map it wraps. The single test wraps a one-entry map and
 * probes each of these in turn.
 */
package com.amazon.firelauncher.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.collection.SimpleArrayMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The read-only view of a map leaves the map it wraps as it was, and reads its entries. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void unmodifiableSimpleArrayMapKeepsBaseMap() {
        final SimpleArrayMap<String, String> base = new SimpleArrayMap<>();
        base.put("tab", "For You");
        final SimpleArrayMap<String, String> readOnly = Utils.unmodifiableSimpleArrayMap(base);

        // clear() on the view throws UnsupportedOperationException, and the next line shows the
        // wrapped map still holds its entry afterwards.
        assertThrows(UnsupportedOperationException.class, readOnly::clear);
        assertEquals("For You", base.get("tab"));
        assertEquals("For You", readOnly.get("tab"));
        // The view returns the stored "For You" rather than the default "Apps" because the key
        // "tab" is present.
        assertEquals("For You", readOnly.getOrDefault("tab", "Apps"));
        assertTrue(readOnly.containsValue("For You"));

        final SimpleArrayMap<String, String> other = new SimpleArrayMap<>();
        other.put("tab", "Apps");
        // A map with the same key but the value "Apps" must not equal the view, while hash and
        // text match the wrapped map.
        assertNotEquals(readOnly, other);
        assertEquals(base.hashCode(), readOnly.hashCode());
        assertEquals(base.toString(), readOnly.toString());
    }
}
