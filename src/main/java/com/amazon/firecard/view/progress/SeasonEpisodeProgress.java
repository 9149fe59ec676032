package com.amazon.firecard.view.progress;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a season and episode number from an item text such as "Season 2 Episode 5" or "S2:E5",
 * and writes them short ("S2 E5").
 */
public class SeasonEpisodeProgress {

    private static final Pattern SEASON_EPISODE = Pattern.compile(
            "\\bS(?:eason)?\\s*(\\d+)\\s*[,:.\\-]?\\s*E(?:p(?:isode)?)?\\.?\\s*(\\d+)",
            Pattern.CASE_INSENSITIVE);

    private final String season;
    private final String episode;

    public SeasonEpisodeProgress(String text) {
        final Matcher matcher = text == null ? null : SEASON_EPISODE.matcher(text);
        if (matcher != null && matcher.find()) {
            season = matcher.group(1);
            episode = matcher.group(2);
        } else {
            season = null;
            episode = null;
        }
    }

    /**
     * @return Whether the text held a season and an episode number
     */
    public boolean isValidProcess() {
        return season != null;
    }

    @Override
    public String toString() {
        return isValidProcess() ? "S" + season + " E" + episode : "";
    }
}
