/*
 * Chooses which treatment's block of a feature's JSON to parse. parseConfiguration first waits for
 * the weblab controller to initialize, then asks the ongoing-weblab registry for a weblab under
 * the feature name. If one exists, the controller supplies its treatment and records a trigger;
 * otherwise treatment C is used. The JSON child named after that treatment goes to the wrapped
 * factory, and the result is wrapped in FeatureConfig together with the weblab and the treatment
 * name.
 */
package com.amazon.firelauncher.config;

import com.amazon.firecard.utility.Initialized;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.WeblabController;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Wraps a ConfigurationFactory, first matching the expected name against the given weblab
 * then selecting the relevant feature configuration object.
 */
final class RemoteFeatureConfigurationFactory extends DecoratedConfigurationFactory<FeatureConfiguration<?>>
{

    private final WeblabController weblabController;
    private final ConfigurationRegistry<Weblab> ongoingWeblabs;
    private final long initTimeout;
    private final TimeUnit initTimeoutUnit;
    private static final TimeUnit INIT_TIMEOUT_UNIT = TimeUnit.SECONDS;

    RemoteFeatureConfigurationFactory(final ConfigurationFactory<FeatureConfiguration<?>> base,
            final WeblabController weblabController, final ConfigurationRegistry<Weblab> ongoingWeblabs)
    {
        // The default wait for weblab initialization is 10 seconds.
        this(base, weblabController, ongoingWeblabs, 10, INIT_TIMEOUT_UNIT);
    }

    RemoteFeatureConfigurationFactory(final ConfigurationFactory<FeatureConfiguration<?>> base,
            final WeblabController weblabController, final ConfigurationRegistry<Weblab> ongoingWeblabs,
            final long initTimeout, final TimeUnit initTimeoutUnit)
    {
        super(base);
        this.weblabController = Objects.requireNonNull(weblabController);
        this.ongoingWeblabs = Objects.requireNonNull(ongoingWeblabs);
        this.initTimeout = initTimeout;
        this.initTimeoutUnit = initTimeoutUnit;
    }

    @Override
    public FeatureConfiguration<?> parseConfiguration(
            @ConfigurableFeatures.InternalFeatureName final String name, final JSONObject json)
            throws ConfigurationException, InterruptedException, TimeoutException
    {
        awaitWeblabInit();
        Weblab ongoingWeblab = ongoingWeblabs.findByName(name);
        // For example, with no ongoing weblab for the name the treatment is C, so json must
        // contain a "C" object or the call fails just below.
        Weblab.Treatment treatment= ongoingWeblab == null ? Weblab.Treatment.C :
                weblabController.getTreatmentAndRecordTrigger(ongoingWeblab);

        final JSONObject weblabElement =json.optJSONObject(treatment.name());
        if(weblabElement == null)
        {
            throw new ConfigurationException("No configuration for treatment "+treatment+" found");
        }
        // The wrapped factory sees only the treatment's sub-object, never the whole json.
        final FeatureConfig newFeature = new FeatureConfig(super.parseConfiguration(name, weblabElement), ongoingWeblab, treatment.name());

        return newFeature;
    }
    private void awaitWeblabInit() throws InterruptedException, TimeoutException
    {
        // Block until the weblab controller reports initialization, or time out.
        if (!weblabController.isInitialized())
        {
            // The latch blocks the parsing thread until the controller's initialization callback
            // counts it down to zero.
            final CountDownLatch latch = new CountDownLatch(1);
            weblabController.addInitializationListener(new Initialized.InitializationListener<WeblabController>()
            {
                @Override
                public void onInitialized(final WeblabController weblabController)
                {
                    latch.countDown();
                }
            });

            if(!latch.await(initTimeout, initTimeoutUnit))
            {
                // A controller still uninitialized after initTimeout aborts the parse with
                // TimeoutException instead of falling back to treatment C.
                throw new TimeoutException("Waiting for weblab init timed out");
            }
        }
    }

    /**
     * Forwards currentConfiguration to the parsed configuration and also exposes the weblab name
     * and treatment through WeblabValues.
     */
    private static class FeatureConfig implements FeatureConfiguration<Object>, WeblabValues
    {
        private final FeatureConfiguration<?> base;
        private final Weblab ongoingWeblab;
        private final String treatment;

        public FeatureConfig(final FeatureConfiguration<?> base,
                final Weblab ongoingWeblab, final String treatment)
        {
            this.base = base;
            this.ongoingWeblab = ongoingWeblab;
            this.treatment = treatment;
        }

        @Override
        public Object currentConfiguration() throws ConfigurationException
        {
            return base.currentConfiguration();
        }

        @Override
        public String weblabId()
        {
            // An empty string means no ongoing weblab, and isWeblabOn depends on that.
            return ongoingWeblab!= null ? ongoingWeblab.getName() : "";
        }

        @Override
        public String treatment()
        {
            return treatment;
        }

        @Override
        public boolean isWeblabOn()
        {
            return !weblabId().isEmpty();
        }
    }

}
