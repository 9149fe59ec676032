package com.amazon.firelauncher.itemsuppression;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.amazon.firelauncher.itemsuppression.db.AdPauseDao;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.CardUtils;

/**
 * Pauses ads whose content the user marked "not interested": a paused ad is served as unserved
 * for the pause period of {@link AdPauseDao}. Pauses are kept in the ad_pause table, so they
 * survive a restart; expired ones are pruned on first use.
 */
public class AdPauseManager {
    private static AdPauseManager instance;

    private final AdPauseDao dao;
    private final Handler handler;

    AdPauseManager(final AdPauseDao dao, final Handler handler) {
        this.dao = dao;
        this.handler = handler;
    }

    public static synchronized AdPauseManager getInstance(final Context context) {
        if (instance == null) {
            instance = new AdPauseManager(new AdPauseDao(context.getApplicationContext()),
                    new Handler(ItemSuppressionThread.getLooper()));
            instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (instance.dao) {
                        instance.dao.pruneExpiredEntries();
                    }
                }
            });
        }
        return instance;
    }

    /** Whether the card is an ad whose content is paused. */
    public boolean isPaused(final LauncherCard card) {
        if (!CardUtils.isAdsCard(card)) {
            return false;
        }
        final String contentId = CardUtils.getContentId(card);
        if (TextUtils.isEmpty(contentId)) {
            return false;
        }
        synchronized (dao) {
            return dao.isContentIdPaused(contentId);
        }
    }

    /** Pauses ads of the content, written in the background. */
    public void pause(final String contentId) {
        if (TextUtils.isEmpty(contentId)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (dao) {
                    dao.insert(contentId);
                }
            }
        });
    }
}
