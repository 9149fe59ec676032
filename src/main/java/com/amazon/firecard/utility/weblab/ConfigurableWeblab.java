package com.amazon.firecard.utility.weblab;

import org.json.JSONObject;

import java.util.Objects;

/**
 * A {@link Weblab} described by a remote setting, a JSON object such as
 * <pre>
 * {"name": "LAUNCHER_FEATURE_123", "gate": "LAUNCHER_GATE", "default_treatment": "C",
 *  "treatment_count": 2, "description": "..."}
 * </pre>
 * Only "name" is required. A missing default treatment is C and a missing treatment count is 2.
 * The object is read on first use, so an invalid one throws {@link IllegalArgumentException} from
 * the first getter called.
 */
public final class ConfigurableWeblab implements Weblab {

    private static final Treatment DEFAULT_TREATMENT = Treatment.C;
    private static final int DEFAULT_TREATMENT_COUNT = 2;

    private final JSONObject config;

    private boolean parsed;
    private String name;
    private String gate;
    private Treatment defaultTreatment;
    private int treatmentCount;
    private String description;

    public ConfigurableWeblab(final JSONObject config) {
        this.config = Objects.requireNonNull(config);
    }

    @Override
    public String getName() {
        parse();
        return name;
    }

    @Override
    public String getGate() {
        parse();
        return gate;
    }

    @Override
    public Treatment getDefaultTreatment() {
        parse();
        return defaultTreatment;
    }

    @Override
    public int getTreatmentCount() {
        parse();
        return treatmentCount;
    }

    @Override
    public String getDescription() {
        parse();
        return description;
    }

    /**
     * @throws IllegalArgumentException if the name is missing or the default treatment is not a
     * treatment
     */
    private synchronized void parse() {
        if (parsed) {
            return;
        }
        final String parsedName = optString("name");
        if (parsedName == null || parsedName.isEmpty()) {
            throw new IllegalArgumentException("Weblab has no name: " + config);
        }
        final String treatmentName = optString("default_treatment");
        final Treatment parsedTreatment;
        try {
            parsedTreatment = treatmentName == null ? DEFAULT_TREATMENT : Treatment.valueOf(treatmentName);
        } catch (final IllegalArgumentException e) {
            throw new IllegalArgumentException("Weblab " + parsedName + " has unknown default treatment "
                    + treatmentName, e);
        }
        final int parsedCount = config.optInt("treatment_count", DEFAULT_TREATMENT_COUNT);
        name = parsedName;
        gate = optString("gate");
        defaultTreatment = parsedTreatment;
        treatmentCount = parsedCount;
        description = optString("description");
        parsed = true;
    }

    private String optString(final String key) {
        return config.isNull(key) ? null : config.optString(key);
    }
}
