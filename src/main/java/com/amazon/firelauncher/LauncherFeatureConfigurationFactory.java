/*
 * Turns a feature name and its JSON config into a typed feature configuration object. Callers use
 * create, which supplies a single title validation. parseConfiguration then picks the
 * configuration class by exact feature name and hands it the JSON. Names that are not handled fail
 * with a ConfigurationException rather than returning null.
 */
package com.amazon.firelauncher;

import android.content.Context;

import com.amazon.firelauncher.channels.validation.ChannelValidation;
import com.amazon.firelauncher.channels.validation.TitleValidation;
import com.amazon.firelauncher.config.ConfigurableFeatures;
import com.amazon.firelauncher.config.ConfigurationException;
import com.amazon.firelauncher.config.ConfigurationFactory;
import com.amazon.firelauncher.config.FeatureConfiguration;
import com.amazon.firelauncher.config.features.RemoteDrawersConfiguration;
import com.amazon.firelauncher.config.features.RemoteSearchHintConfiguration;
import com.amazon.firelauncher.config.features.RemoteUpNextItemsPerSectionConfiguration;
import com.amazon.firelauncher.template.TemplateOverrides;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

final class LauncherFeatureConfigurationFactory implements ConfigurationFactory<FeatureConfiguration<?>> {
    private final Context context;
    private final Collection<? extends ChannelValidation> validations;
    private final TemplateOverrides templateOverrides;

    /**
     * Builds the factory with a one-element validation list that holds a TitleValidation made from
     * the same context.
     */
    public static LauncherFeatureConfigurationFactory create(final Context context, final TemplateOverrides templateOverrides) {
        return new LauncherFeatureConfigurationFactory(context, Collections.singletonList(new TitleValidation(context)), templateOverrides);
    }

    LauncherFeatureConfigurationFactory(
            final Context context,
            final Collection<? extends ChannelValidation> validations,
            final TemplateOverrides templateOverrides) {
        // Keeping the application context means the factory does not hold on to a short-lived
        // Context, such as an Activity, that is passed in.
        this.context = context.getApplicationContext();
        this.validations = validations;
        this.templateOverrides = templateOverrides;
    }

    @Override
    public FeatureConfiguration<?> parseConfiguration(@ConfigurableFeatures.InternalFeatureName final String featureName,
                                                      final JSONObject config) throws ConfigurationException, InterruptedException, TimeoutException {
        // A switch on a String compares with equals, so the match is exact and case-sensitive. A
        // null featureName throws NullPointerException before any case is tried.
        switch (featureName) {

            case "drawer_filter":
                return new RemoteDrawersConfiguration(config);


            case "upnext":
                return new RemoteUpNextItemsPerSectionConfiguration(config);
            case "unified_search":
                return new RemoteSearchHintConfiguration(config);


        }

        // Reached for any name not matched above. For example, "Drawer_filter" differs in case
        // from "drawer_filter", so it ends here.
        throw new ConfigurationException("Unknown feature name " + featureName);
    }

}
