package com.amazon.firecard.arcus;

import android.content.Context;

import java.util.Collection;

import org.json.JSONObject;

public final class CachedDefaultConfigurationProvider implements DefaultConfigurationProvider {

	private final SettingsOverride settingsOverride;
	
	private final ArcusConfigHolder arcusConfigHolder;

	private final AccumulatedArcusAttributes arcusAttributes;

	/**
	 * Creates a provider that uses the device attributes from {@link FireDeviceAttributes}.
	 *
	 * @param arcusConfigHolder The holder for the baseline/override JSON files.
	 */
	public CachedDefaultConfigurationProvider(final ArcusConfigHolder arcusConfigHolder) {
		// Device attributes come from FireDeviceAttributes.
		this(arcusConfigHolder, new SimpleAccumulatedArcusAttributes(new FireDeviceAttributes()));
	}

	/**
	 * @param arcusConfigHolder The holder for baseline/override JSON files to create the default
	 *                          configuration with.
	 * @param arcusAttributes The existing {@link AccumulatedArcusAttributes} the
	 *                        {@link CachedDefaultConfigurationProvider} will use to evaluate
	 *                        override rules of the baseline/override JSON file.
	 */
	public CachedDefaultConfigurationProvider(final ArcusConfigHolder arcusConfigHolder, final AccumulatedArcusAttributes arcusAttributes) {
		this.arcusConfigHolder = arcusConfigHolder;
		this.arcusAttributes = arcusAttributes;
		// The override shares the same holder and attributes object, so attributes added in
		// getDefaultConfig are visible to its rules.
		this.settingsOverride = new ConfigSettingsOverride(arcusConfigHolder, arcusAttributes);
	}

	@Override
	public JSONObject getDefaultConfig(Context context, Collection<ArcusAttribute<?>> contextDict) {
		// The baseline is read on every call
		JSONObject existingConfig = arcusConfigHolder.getBaseline();
		// The context attributes must be added before apply, so that the override rules are
		// evaluated against them.
		arcusAttributes.addAttributes(new SimpleArcusAttributes(contextDict));
		return settingsOverride.apply(context, existingConfig);
	}
}
