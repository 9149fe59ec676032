/*
 * Describes the running device and client as a consumer context. It uses the default time zone id,
 * the build id, client id and client version from the ClientConfiguration, and the HTTP user agent
 * system property. Every getContext call reads these values again, so a change to the time zone
 * shows up in the next context.
 */
package com.amazon.firecard.deviceclient.consumercontext;

import android.content.Context;
import android.net.Uri;

import com.amazon.firecard.consumerapi.model.v1.ConsumerContext;
import com.amazon.firecard.consumerapi.model.v1.DeviceContext;
import com.amazon.firecard.deviceclient.clients.ClientConfiguration;
import com.amazon.firecard.utility.FireLog;

import java.util.TimeZone;

public class DeviceContextProvider implements ContextProvider {

    static final class DeviceInfoReader {

        static final String[] PROJECTIONS = new String[] {"deviceDescriptorId"};
        static final Uri DEVICE_INFO_CONTENT_PROVIDER_URI = Uri.parse(
                "content://com.amazon.mas.client.framework.DeviceInfoContentProvider-com"
                        + ".amazon.venezia");
    }

    private static final String TAG = FireLog.getTag(DeviceContextProvider.class);

    private final Context context;
    private final DeviceInfoReader deviceInfoReader = new DeviceInfoReader();
    private final ClientConfiguration configuration;

    public DeviceContextProvider(
            final Context context, final ClientConfiguration configuration) {
        // Holding the application context instead of the caller's context keeps a shorter-lived
        // context, such as an activity, from being kept alive by this provider.
        this.context = context.getApplicationContext();
        this.configuration = configuration;
    }

    @Override
    public ConsumerContext getContext() {
        // When the http.agent system property is unset, the user agent is the empty string rather
        // than null.
        return DeviceContext.builder()
                .timeZone(TimeZone.getDefault().getID())
                .buildId(configuration.buildId())
                .clientId(configuration.clientId())
                .clientVersion(configuration.clientVersion())
                .userAgent(System.getProperty("http.agent", ""))
                .build();
    }
}
