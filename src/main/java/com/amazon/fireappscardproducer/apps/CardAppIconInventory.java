package com.amazon.fireappscardproducer.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.amazon.fireappscardproducer.R;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.PackageManagerProvider;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.icon.PmIconDrawable;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Access to icon image.
 */
public class CardAppIconInventory {
    private static final String TAG = FireLog.getTag(CardAppIconInventory.class);
    private final Context context;
    private final PmIconDrawable pmIconDrawable;

    /**
     * Builds a CAICI with this context and a PmIconDrawable.
     *
     * @param context The context of current application
     */
    public CardAppIconInventory(Context context) {
        this(context, new PmIconDrawable(context, new Canvas()));
    }

    CardAppIconInventory(Context context, PmIconDrawable pmIconDrawable) {
        this.context = context;
        this.pmIconDrawable = pmIconDrawable;
    }

    /**
     * Saving the icon image to disk and return icon image file. This file is used for Card image
     * parsing.
     *
     * @return image file
     * @param packageName the package name of the app to get the icon for
     * @param activityName the activity name of the app to get the icon for
     * @throws Exception for any unexpected exception when creating the image file
     */
    public File createImageFile(String packageName, String activityName) throws Exception {

        // Icons are stored under the app's files directory in "lib_icons".
        File path = new File(context.getFilesDir(), "lib_icons");

        if (!path.exists()) {
            path.mkdirs();
            // Gives all users execute (traverse) permission on the directory, which, together with
            // the world-readable file below, lets other processes open the icon by its path.
            path.setExecutable(true,false);
        }

        // One file per package and activity pair. Generating the icon again for the same pair
        // replaces the existing file.
        File imageFile = new File(path, packageName + "-" + activityName + ".png");
        if (imageFile.exists()) {
            // The file is deleted and recreated so that the readable flag is applied to a fresh
            // file before writing.
            imageFile.delete();
        }
        imageFile.createNewFile();
        imageFile.setReadable(true,false);

        if (!imageFile.exists()) {
            Log.wtf(TAG, String.format("Icon image of %s is not writing into disk successfully",
                    RuntimeUtils.obscure(activityName)));
        }

        PackageManager pm = PackageManagerProvider.getPackageManager(context);
        ComponentName componentName = new ComponentName(packageName, activityName);
        // Throws NameNotFoundException when the component does not exist. The exception reaches
        // the caller, and the newly created empty file is left in place.
        ActivityInfo activityInfo = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);

        int scaleSize =
                context.getResources().getDimensionPixelSize(R.dimen.apps_lib_icon_size);

        Drawable drawable = pmIconDrawable.create(activityInfo, scaleSize);

        // Assumes the drawable is a BitmapDrawable; any other drawable type throws
        // ClassCastException here.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        FileOutputStream iconFileOutputStream = new FileOutputStream(imageFile);
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, iconFileOutputStream);
        iconFileOutputStream.flush();
        iconFileOutputStream.close();

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format(
                    "Get %s for icon. Icon image %s has written into disk successfully, the file "
                            + "size is: %d bytes",
                    drawable.getClass().getSimpleName(),
                    RuntimeUtils.obscure(imageFile.getAbsolutePath()),
                    imageFile.length()));
        }
        return imageFile;
    }
}
