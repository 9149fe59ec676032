/*
 * Finds the library section behind an icon URL and renders that section's icon drawable to a PNG
 * file. transformToIconUrl returns a URL that already has an iconId unchanged. Otherwise it parses
 * a SectionId and looks the section up in the unblocked registry, falling back to the
 * producer-level entry with a null card id. It then builds a URL from the producer id and the
 * section's icon resource. saveSectionIcon loads the named package's resources and draws the
 * resource into a bitmap. The unblocked registry is built on first use and reused afterwards.
 */
package com.amazon.firelauncher.images.launcherscheme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.utils.SectionIconUriBuilder;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.channels.LibraryParentSectionInfo;
import com.amazon.firelauncher.channels.LibrarySectionRegistry;
import com.amazon.firelauncher.channels.SectionId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Defines the logic for processing and extracting formatted image characteristics from a URI.
 * Uses the scheme registered in BaseUriProcessor
 */
public class SectionIconUriProcessor extends BaseUriProcessor {
    private static final String TAG = FireLog.getTag(SectionIconUriProcessor.class);
    /**
     * This single scheme is what BaseUriProcessor checks in isSchemeRegistered.
     */
    private static final List<String> schemes = Collections.singletonList("icon");
    private final Context context;
    /**
     * The registry is built lazily in transformToIconUrl and then reused. Two threads may both
     * build it, and the later write is kept.
     */
    private volatile LibrarySectionRegistry unblockedLibrarySectionRegistry;

    SectionIconUriProcessor(Context context) {
        super(schemes);
        this.context = context;
    }

    void saveSectionIcon(String packageName, int resourceId, File file) {
        try {
            PackageManager manager = context.getPackageManager();
            // With this flag the lookup also finds packages that are uninstalled but still have
            // data kept.
            int flags = PackageManager.MATCH_UNINSTALLED_PACKAGES;

            Resources resources = manager.getResourcesForApplication(manager.getApplicationInfo(packageName, flags));

            // An unknown resource id throws Resources.NotFoundException, which is unchecked and
            // not caught below.
            Drawable sectionDrawable = resources.getDrawable(resourceId);

            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                // The bitmap takes the drawable's intrinsic size. A drawable that reports -1 makes
                // createBitmap throw IllegalArgumentException, which is not caught.
                Bitmap bitmap = Bitmap.createBitmap(sectionDrawable.getIntrinsicWidth(),
                        sectionDrawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas sectionCanvas = new Canvas(bitmap);
                // The bounds must cover the whole canvas, or draw would paint nothing or only part
                // of the bitmap.
                sectionDrawable.setBounds(0, 0, sectionCanvas.getWidth(), sectionCanvas.getHeight());
                sectionDrawable.draw(sectionCanvas);
                // PNG is lossless, so Android ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
            }
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "File saved to " + file.getAbsolutePath());
            }
        } catch (PackageManager.NameNotFoundException | IOException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Exception while downloading and saving icon", e);
            }
        }
    }

    String transformToIconUrl(String originalImageUrl) {
        Uri originalImageUri = Uri.parse(originalImageUrl);
        SectionId sectionId;
        try {
            // A URL that already carries iconId is returned as is, so calling this again on its
            // own output is stable.
            if (originalImageUri.getQueryParameterNames().contains("iconId")) {
                return originalImageUrl;
            }
            sectionId = SectionId.parse(originalImageUri);
            if (unblockedLibrarySectionRegistry == null) {
                // The registry calls inside this try are what can throw InterruptedException or
                // TimeoutException.
                unblockedLibrarySectionRegistry = LibrarySectionRegistry.getUnblockedLibrarySectionRegistry(LauncherState.getLibraryState().getLibrarySectionRegistry());
            }
            LibraryParentSectionInfo parentSection = unblockedLibrarySectionRegistry.getLibrarySection(sectionId.getProducerId(), sectionId.getCardId());
            if (parentSection == null) {
                //if we cannot find the parent section of the source + id then this is part of a view card descriptor
                parentSection = unblockedLibrarySectionRegistry.getLibrarySection(sectionId.getProducerId(), null);
            }

            if (parentSection != null) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Matching " + parentSection);
                }

                // The int resource id is turned into text for the URL builder.
                String sectionIconResource = Integer.toString(parentSection.getIconResource());

                return SectionIconUriBuilder.buildImagePathForResource(sectionId.getProducerId(), sectionIconResource);
            }
        } catch (InterruptedException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Unable to retrieve section info. Interrupted loading library sections.", e);
            }
            // The interrupt flag is set again so code higher up still sees the interruption.
            Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Timed out when loading retrieve section info.", e);
            }
        }
        // This is reached when no section matched or after either exception; both cases give null.
        if (FireLog.isLoggable(TAG, Log.ERROR)) {
            FireLog.e(TAG, "No matching section found for image url " + originalImageUrl);
        }
        return null;
    }
}
