/*
 * Persists a BezierInterpolator debug setting as the coordinates of its start and end control
 * points, stored as separate floats in SharedPreferences or a Bundle. The PointStore enum builds
 * one key per point component and reads or writes through small float interfaces, and FloatStore
 * adapts each backing store to those interfaces, supporting only the operations that store allows.
 * A missing start point means no stored curve; a missing end point means a curve with one control
 * point.
 */
package com.amazon.firelauncher.debugsettings;

import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.firelauncher.animation.BezierInterpolator;
import com.amazon.firelauncher.utils.Utils;

import java.util.Arrays;

public class BezierDebugValue extends DebugValue<BezierInterpolator> {
    /**
     * Set by loadValue and dereferenced by putValueInBundle and saveValue, so it must be loaded
     * before either of those is called.
     */
    private BezierInterpolator currentValue;

    public BezierDebugValue(BezierInterpolator defaultValue, String persistenceKey) {
        super(defaultValue, persistenceKey, BezierInterpolator.class);
    }

    @Override
    protected BezierInterpolator getValueFromBundle(Bundle bundle, String key) {
        // Null is passed as the fallback, so a bundle without a start point yields null rather
        // than the default.
        return createInterpolator(FloatStore.create(bundle), key, null);
    }

    @Override
    protected void putValueInBundle(Bundle bundle, String key) {
        FloatStoreReadWritable writable = FloatStore.create(bundle);
        // A null end point makes PointStore remove the END keys, so the bundle doesn't keep an end
        // point left over from a two-point curve.
        PointStore.START.write(writable, key, currentValue.getStartPoint());
        PointStore.END.write(writable, key, currentValue.getEndPoint());
    }

    @Override
    protected void loadValue(SharedPreferences sharedPrefs, String key) {
        // Falls back to defaultValue when the preferences hold no start point.
        currentValue = createInterpolator(FloatStore.create(sharedPrefs), key, defaultValue);
    }

    private static BezierInterpolator createInterpolator(FloatReader valueReader, String key, BezierInterpolator defaultValue) {
        PointF start = PointStore.START.read(valueReader, key);
        PointF end = PointStore.END.read(valueReader, key);

        // The end point has already been read, but it is ignored when the start is missing.
        if (start == null) {
            return defaultValue;
        }

        if (end == null) {
            // Only the start is stored, so the curve is built with a single control point.
            return new BezierInterpolator(start);
        } else {
            return new BezierInterpolator(start, end);
        }
    }

    @Override
    protected void saveValue(SharedPreferences.Editor sharedPrefsEditor, String key) {
        FloatWriter writer = FloatStore.create(sharedPrefsEditor);
        PointStore.START.write(writer, key, currentValue.getStartPoint());
        PointStore.END.write(writer, key, currentValue.getEndPoint());
        // Both points are staged on the editor before this commit, so they are written together.
        Utils.commitPreferenceEdit(sharedPrefsEditor);
    }

    private interface FloatWriter {
        void putFloat(String key, float value);

        void remove(String key);
    }

    private interface FloatReader {
        float getFloat(String key, float defaultVal);
    }

    private interface FloatStoreReadWritable extends FloatReader, FloatWriter {}

    /**
     * Each constant names one control point; its name becomes the middle segment of every key it
     * reads and writes.
     */
    private enum PointStore {
        START, END;

        public PointF read(FloatReader reader, String key) {
            // -1 is the absent marker, so a stored x or y equal to -1 reads back as no point. Both
            // coordinates must be present for a point to be returned.
            float x = reader.getFloat(makeKey(key, "X"), -1f);
            if (x == -1f) {
                return null;
            }

            float y = reader.getFloat(makeKey(key, "Y"), -1f);
            if (y == -1f) {
                return null;
            }

            return new PointF(x, y);
        }

        public void write(FloatWriter writer, String key, PointF controlPoint) {
            String xKey = makeKey(key, "X");
            String yKey = makeKey(key, "Y");
            if (controlPoint == null) {
                writer.remove(xKey);
                writer.remove(yKey);
            } else {
                writer.putFloat(xKey, controlPoint.x);
                writer.putFloat(yKey, controlPoint.y);
            }
        }

        private String makeKey(String key, String comp) {
            // Example: key "curve" with START and "X" gives "curve.START.X".
            return TextUtils.join(".", Arrays.asList(key, name(), comp));
        }
    }

    /**
     * The base throws UnsupportedOperationException for every operation, and each factory
     * overrides only what its store supports: preferences read, editors write and remove, and
     * bundles do all three. The declared return types keep the unsupported calls out of callers'
     * reach.
     */
    private static abstract class FloatStore implements FloatStoreReadWritable {
        public static FloatReader create(final SharedPreferences prefs) {
            return new FloatStore() {
                @Override
                public float getFloat(String key, float defaultVal) {
                    return prefs.getFloat(key, defaultVal);
                }
            };
        }

        public static FloatWriter create(final SharedPreferences.Editor prefs) {
            return new FloatStore() {
                @Override
                public void putFloat(String key, float value) {
                    prefs.putFloat(key, value);
                }

                @Override
                public void remove(String key) {
                    prefs.remove(key);
                }
            };
        }

        public static FloatStoreReadWritable create(final Bundle bundle) {
            return new FloatStore() {
                @Override
                public float getFloat(String key, float defaultVal) {
                    return bundle.getFloat(key, defaultVal);
                }

                @Override
                public void putFloat(String key, float value) {
                    bundle.putFloat(key, value);
                }

                @Override
                public void remove(String key) {
                    bundle.remove(key);
                }
            };
        }

        @Override
        public float getFloat(String key, float defaultVal) {
            throw new UnsupportedOperationException("Can't get floats");
        }

        @Override
        public void putFloat(String key, float value) {
            throw new UnsupportedOperationException("Can't put floats");
        }

        @Override
        public void remove(String key) {
            throw new UnsupportedOperationException("Can't remove floats");
        }
    }
}
