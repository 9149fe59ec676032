package com.amazon.heroshoveler.weather;

/**
 * Container class for the content string holding various weather-related information.
 */
public class WeatherResponse {
    /**
     * The weather content.
     */
    private final String content;

    /**
     * Constructor.
     *
     * @param content The content of the weather information
     */
    public WeatherResponse(String content) {
        // Stored as given, with no null or empty check, so getContent may return null.
        this.content = content;
    }

    /**
     * Returns the weather data content.
     *
     * @return The weather data content
     */
    public String getContent() {
        return this.content;
    }
}
