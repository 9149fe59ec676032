package com.amazon.firelauncher;

import java.util.HashMap;
import java.util.Map;

/**
 * Util class to help with the construction of ref markers
 */
public final class RefMarkerUtil {

    /** Holds references from the targets to a partial ref tag */
    public static final Map<String, String> TARGET_REF_PARTIAL;
    static {
        // Partial tags per target. A target with no entry formats as the text "null", and that
        // includes every child target built by Targets.getChildTarget.
        TARGET_REF_PARTIAL = new HashMap<String, String>();
        TARGET_REF_PARTIAL.put(Targets.APPSTORE, "as");
        TARGET_REF_PARTIAL.put(Targets.AUDIOBOOKS, "au");
        TARGET_REF_PARTIAL.put(Targets.BOOKS, "bk");
        TARGET_REF_PARTIAL.put(Targets.FOR_YOU, "fy");
        TARGET_REF_PARTIAL.put(Targets.GAMES, "gm");
        TARGET_REF_PARTIAL.put(Targets.MUSIC, "mu");
        TARGET_REF_PARTIAL.put(Targets.NEWSSTAND, "nw");
        TARGET_REF_PARTIAL.put(Targets.SHOP, "sh");
        TARGET_REF_PARTIAL.put(Targets.VIDEOS, "atv");
        TARGET_REF_PARTIAL.put(Targets.DELIVERIES, "ap");
        TARGET_REF_PARTIAL.put(Targets.UP_NEXT_RECENT, "urt");
        TARGET_REF_PARTIAL.put(Targets.UP_NEXT_REC, "urc");
        TARGET_REF_PARTIAL.put(Targets.GAMESAPPS, "ga");

        // This shares "ga" with GAMESAPPS, so tags from the two targets cannot be told apart.
        TARGET_REF_PARTIAL.put(Targets.APPSGAMES, "ga");
        TARGET_REF_PARTIAL.put(Targets.LIBRARY, "lib");
    }

    /**
     * Constructs a ref marker of the form: fc_XX_YY
     *
     * @param target the target
     * @param cardPos card position
     * @return ref tag
     */
    public static String getImpressionTag(String target, String cardPos) {
        // Example: (Targets.BOOKS, "3") gives "fc_bk_3".
        return String.format("fc_%s_%s", TARGET_REF_PARTIAL.get(target), cardPos);
    }

    /**
     * Constructs a ref marker of the form: fc_XX_YY_ZZ
     *
     * @param target the target
     * @param impressionId impressionId
     * @param cardPos card position
     * @return ref tag
     */
    public static String getImpressionTag(String target, String impressionId, String cardPos) {
        // Example: (Targets.FOR_YOU, "abc", "2") gives "fc_fy_abc_2".
        return String.format("fc_%s_%s_%s", TARGET_REF_PARTIAL.get(target), impressionId, cardPos);
    }

    private RefMarkerUtil() {
        // Not instantiable
    }
}
