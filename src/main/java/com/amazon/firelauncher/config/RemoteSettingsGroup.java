/*
 * Combines several RemoteSettingsAccess sources behind one lookup. The constructor attaches an
 * InitListener to each source, which counts a shared latch down on onReady. getJsonObject waits up
 * to 10 seconds for that latch, then returns the first non-null object in constructor order.
 * Listeners added or removed here are applied to every source, so a settings change in any source
 * reaches them.
 */
package com.amazon.firelauncher.config;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsListener;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * This aggregates several RemoteSettings sources. Lookups go through the sources in the given order
 * and return the first object found.
 *
 * This object is considered not ready until all sources have fired onReady.
 */
public class RemoteSettingsGroup
{
    private static final String TAG = FireLog.getTag(RemoteSettingsGroup.class);
    private final List<RemoteSettingsAccess> settings;
    private final CountDownLatch initLatch;
    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.SECONDS;

    public RemoteSettingsGroup(final RemoteSettingsAccess... baseSettings){
        // The latch holds one count per source; with zero sources the group is ready at once and
        // lookups return null.
        initLatch = new CountDownLatch(baseSettings.length);
        List<RemoteSettingsAccess> set = new ArrayList<>(baseSettings.length);
        for(RemoteSettingsAccess base : baseSettings)
        {
            base.addSettingsListener(new InitListener(initLatch));
            set.add(base);
        }
        this.settings = Collections.unmodifiableList(set);
    }

    public void addSettingsListener(final RemoteSettingsListener remoteSettingsListener)
    {
        for (int i = 0; i < settings.size(); i++)
        {
            settings.get(i).addSettingsListener(remoteSettingsListener);
        }
    }

    public void removeSettingsListener(final RemoteSettingsListener remoteSettingsListener)
    {
        for (int i = 0; i < settings.size(); i++)
        {
            settings.get(i).removeSettingsListener(remoteSettingsListener);
        }
    }

    public int size(){  return settings.size(); }

    /**
     * The group counts as ready once onReady calls have brought the latch to zero.
     */
    public boolean isInitialized(){ return initLatch.getCount() <= 0; }

    public JSONObject getJsonObject(final String name) throws InterruptedException, TimeoutException
    {
        // The wait runs on every call but returns at once after the group is ready; before that a
        // caller can block for up to 10 seconds.
        if (!initLatch.await(10, TIMEOUT_UNIT))
        {
            throw new TimeoutException("Timed out waiting for remote settings to be ready");
        }

        for (int i = 0; i < settings.size(); i++)
        {
            // Earlier sources take precedence, so a name present in both the first and second
            // source resolves to the first source's object.
            JSONObject data = settings.get(i).getJsonObject(name, null);
            if (data != null)
            {
                return data;
            }
        }
        return null;
    }

    private static final class InitListener implements RemoteSettingsListener
    {
        final CountDownLatch initLatch;
        InitListener(final CountDownLatch initLatch){ this.initLatch = initLatch; }
        @Override
        public void onSettingsChanged()
        {

        }

        @Override
        public void onReady()
        {
            initLatch.countDown();
        }
    }
}
