package com.amazon.heroshoveler.weather;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import java.util.HashMap;
import java.util.Map;

/**
 * Job ids of the weather producer's JobIntentServices. Work is enqueued under the id registered
 * for the service the intent names, the same id that {@link #getId(Class)} hands to others who
 * enqueue work for it (the launcher's location permission answer).
 */
public final class JobIntentServices {

    private static final short JOB_SPACE = 4;
    private static final short JOB_ID_WEATHER_REFRESH = 0;

    private static final Map<String, Integer> JOB_IDS = new HashMap<>();

    static {
        registerJob(JOB_ID_WEATHER_REFRESH, WeatherRefreshService.class);
    }

    private JobIntentServices() {
    }

    private static void registerJob(short id, Class<?> serviceClass) {
        JOB_IDS.put(serviceClass.getName(), (JOB_SPACE << 16) | id);
    }

    /**
     * @return the job id of the service
     * @throws IllegalArgumentException if the service is not registered
     */
    public static int getId(Class<?> serviceClass) {
        final Integer id = JOB_IDS.get(serviceClass.getName());
        if (id == null) {
            throw new IllegalArgumentException("No job id registered for " + serviceClass.getName());
        }
        return id;
    }

    /**
     * Enqueues the work for the service the intent's component names.
     *
     * @throws IllegalArgumentException if the intent names no registered service
     */
    public static void enqueueWork(Context context, Intent work) {
        final ComponentName component = work.getComponent();
        final Integer id = component == null ? null : JOB_IDS.get(component.getClassName());
        if (id == null) {
            throw new IllegalArgumentException("No job id registered for " + component);
        }
        JobIntentService.enqueueWork(context, component, id, work);
    }
}
