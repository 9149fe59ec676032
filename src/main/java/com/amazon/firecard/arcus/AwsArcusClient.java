package com.amazon.firecard.arcus;

import com.amazonaws.mobileconnectors.remoteconfiguration.Attributes;
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;

import org.json.JSONObject;

/**
 * (Internal) Interface over the AWS mobile SDK's remote configuration client that is used as the
 * Arcus backend.
 */
interface AwsArcusClient {

	void clearThrottle();

	Configuration openConfiguration();

	Attributes openAttributes();

	void sync(ConfigurationSyncCallback arcusCallback);
	
	void overwriteConfiguration(JSONObject githubJson);

	/**
	 * Returns the builder from each setter so calls chain before createOrGet.
	 */
	interface Builder {

		Builder withDefaultConfiguration(JSONObject defaultConfig);
		
		AwsArcusClient createOrGet();
	}
	
	/**
	 * (Internal) Creates a {@link Builder} for an app id.
	 */
	interface BuilderFactory {
		/**
		 * Each app id gets its own builder.
		 */
		Builder forAppId(String appId);
	}
}
