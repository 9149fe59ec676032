/*
 * Immutable image theme holding a path, an optional overlay alpha and an optional scale type. It
 * travels through a Parcel, with CREATOR reading back exactly what writeToParcel writes. Equality
 * and hashing cover all three fields.
 */
package com.amazon.firecard.view.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.firecard.template.ImageItem;

import java.util.Objects;

/**
 * An {@link ImageThemeShoveler.ImageTheme} made of a background image path, an optional overlay
 * alpha and a scale type.
 */
public final class SimpleImageTheme implements ImageThemeShoveler.ImageTheme {

    /**
     * Reads in the same order writeToParcel writes: path, alpha flag, alpha only when flagged,
     * then the scale type name.
     */
    public static final Parcelable.Creator<SimpleImageTheme> CREATOR = new Parcelable.Creator<SimpleImageTheme>() {
        @Override
        public SimpleImageTheme createFromParcel(Parcel in) {
            final String path = in.readString();
            // The flag is read first; 1 means an alpha int follows, anything else leaves the alpha
            // null.
            final Integer alpha = in.readInt() == 1 ? in.readInt() : null;
            final String scaleType = in.readString();
            // Enum.valueOf throws IllegalArgumentException for a name that matches no ScaleType
            // constant.
            return new SimpleImageTheme(path, alpha,
                    scaleType == null ? null : ImageItem.ScaleType.valueOf(scaleType));
        }

        @Override
        public SimpleImageTheme[] newArray(int size) {
            return new SimpleImageTheme[size];
        }
    };

    private final String imagePath;
    private final Integer overlayAlpha;
    private final ImageItem.ScaleType scaleType;

    public SimpleImageTheme(String imagePath, ImageItem.ScaleType scaleType) {
        this(imagePath, null, scaleType);
    }

    public SimpleImageTheme(String imagePath, Integer overlayAlpha, ImageItem.ScaleType scaleType) {
        this.imagePath = imagePath;
        this.overlayAlpha = overlayAlpha;
        this.scaleType = scaleType;
    }

    @Override
    public Integer getOverlayAlpha() {
        return overlayAlpha;
    }

    @Override
    public String getImagePath() {
        return imagePath;
    }

    @Override
    public ImageItem.ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        // The flag keeps a null alpha apart from an alpha of 0.
        dest.writeInt(overlayAlpha == null ? 0 : 1);
        if (overlayAlpha != null) {
            dest.writeInt(overlayAlpha);
        }
        // The enum's name is written rather than its ordinal, and CREATOR maps a null back to a
        // null scale type.
        dest.writeString(scaleType == null ? null : scaleType.name());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SimpleImageTheme)) {
            return false;
        }
        final SimpleImageTheme that = (SimpleImageTheme) o;
        // Identity comparison suffices for the enum scale type.
        return Objects.equals(imagePath, that.imagePath)
                && Objects.equals(overlayAlpha, that.overlayAlpha)
                && scaleType == that.scaleType;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal themes hash alike.
        return Objects.hash(imagePath, overlayAlpha, scaleType);
    }
}
