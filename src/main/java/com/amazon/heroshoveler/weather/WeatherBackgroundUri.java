package com.amazon.heroshoveler.weather;

import android.net.Uri;

import com.amazon.firecard.template.WeatherForecast;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.Endpoint;

/**
 * Builder for creating Uri for Weather background images.
 * Each uri points to a particular background image, built as
 * [scheme]://[authority]/[root]/[display device type]/[forecast].jpg
 * For example:
 * https://assets.example/weather/tablet/SUNNY.jpg
 */
final class WeatherBackgroundUri {
    private final WeatherForecast forecast;
    private final Endpoint backgroundEndpoint;
    private final DisplayDevice displayDevice;

    /**
     * Supplies the device path segment of the image URI.
     */
    interface DisplayDevice {
        String type();
    }

    WeatherBackgroundUri(final WeatherForecast forecast, final Endpoint backgroundEndpoint, final DisplayDevice displayDevice) {
        this.forecast = forecast;
        this.backgroundEndpoint = backgroundEndpoint;
        this.displayDevice = displayDevice;
    }

    /**
     * @return A Uri pointing to the background image for the forecast.
     */
    public Uri getUri() {
        return new Uri.Builder()
                .scheme(backgroundEndpoint.getScheme())
                .authority(backgroundEndpoint.getAuthority())
                .appendPath(backgroundEndpoint.getRoot())
                .appendPath(displayDevice.type())
                .appendPath(String.format("%s.jpg", getBackgroundImageForecast(forecast).name()))
                .build();
    }

    /**
     * Some weather forecast categories do not have a corresponding background image. This method can be used
     * to get the image to use for a category that we don't have.
     * @param forecast Forecast category of interest.
     * @return WeatherForecast category of which an image exists.
     */
    private WeatherForecast getBackgroundImageForecast(final WeatherForecast forecast) {
        final WeatherForecast backgroundImage;
        // forecast must not be null: a switch on a null enum throws NullPointerException. Unlisted
        // categories are used as they are.
        switch (forecast) {
            case FLURRIES:
            case SLEET:
                backgroundImage = WeatherForecast.PARTLY_CLOUDY_RAINY;
                break;
            case ICE:
                backgroundImage = WeatherForecast.SNOW;
                break;
            case HOT:
                backgroundImage = WeatherForecast.SUNNY;
                break;
            case COLD:
                backgroundImage = WeatherForecast.SNOW;
                break;
            default:
                backgroundImage = forecast;
                break;
        }

        return backgroundImage;
    }
}
