package com.amazon.firelauncher.weblab.sync;

import com.amazon.firecard.arcus.StubArcusProvider;

/**
 * Provider of {@link WeblabSyncUtils#WEBLAB_AUTHORITY}. It holds no data; it only gives the
 * {@link WeblabSyncAdapter} an authority to sync against, as the Arcus stub provider does for
 * the Arcus sync.
 */
public final class WeblabStubProvider extends StubArcusProvider {
}
