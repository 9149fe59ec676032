package com.amazon.firelauncher.arcus;

import com.amazon.firecard.arcus.ArcusSyncService;

/**
 * Launcher's {@link ArcusSyncService}; it adds no behaviour of its own.
 */
public final class LauncherArcusSyncService extends ArcusSyncService {

}
