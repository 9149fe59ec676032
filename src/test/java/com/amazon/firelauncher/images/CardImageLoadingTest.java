package com.amazon.firelauncher.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.amazon.firecard.view.images.ImageViewDrawableAcceptor;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.images.launcherscheme.ContentSchemeResolver;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.SicsImageState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/**
 * Card images: a card's image URL goes through the app's image locators into the image cache, and
 * the card's image loader puts the decoded drawable into the view; an image that can't be had
 * shows the error placeholder of the card's content type.
 */
@RunWith(RobolectricTestRunner.class)
public class CardImageLoadingTest {

    /** An earlier test class may have configured the cloud client; the application does it again. */
    @org.junit.BeforeClass
    public static void resetCloudClientConfiguration() throws Exception {
        reset("com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration");
    }

    @org.junit.After
    public void resetProcessState() throws Exception {
        reset("com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration");
    }

    private static void reset(final String className) throws Exception {
        final java.lang.reflect.Field field = Class.forName(className).getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper's due tasks (bounded) and sleeps until the condition holds or 20 s pass. */
    private static boolean waitFor(final BooleanSupplier condition) throws InterruptedException {
        final ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000; i++) {
            for (int t = 0; t < 200 && !main.isIdle(); t++) {
                main.runOneTask();
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** What the image memory manager does for an image on the visible page. */
    private static void requestAvailable(final ISicsCache cache, final IFileIdentifier id) throws Exception {
        final ISicsImage image = cache.get(id);
        cache.startTransaction();
        image.requestImageState(SicsImageState.Available);
        cache.commitTransaction();
    }

    @Test
    public void imageUrlBecomesDrawableInViewAndMissingImageShowsContentTypePlaceholder() throws Exception {
        final LauncherApp app = (LauncherApp) RuntimeEnvironment.getApplication();
        final LauncherSicsCache cache = LauncherSicsCache.getInstance(app);
        // The cache tells it is ready on the main thread.
        assertTrue("image cache never ready", waitFor(cache::isReady));
        final SicsImageLoader loader = LauncherState.getTargetImageLoaders().values().iterator().next();

        // A card's remote image on a media host is asked for at the view's size.
        final String remote = "https://m.media-amazon.com/images/I/41abc._SX100_.jpg";
        final IFileIdentifier resized = app.getDefaultImageLocator().resolveImageLocation(remote, 0, 320, 180, false);
        assertEquals("https://m.media-amazon.com/images/I/41abc._SX320_SY180_.jpg", resized.getFilename());

        // A section icon: taken from the package's resources, saved and decoded into the view.
        final String icon = "icon://" + app.getPackageName() + "?iconId=" + R.drawable.f_ic_image_default_light_48dp;
        final ImageView iconView = new ImageView(app);
        final ImageViewDrawableAcceptor iconAcceptor = ImageViewDrawableAcceptor.getAcceptor(iconView);
        loader.loadThumbnail(icon, iconAcceptor, 96, 96, 96, 96, "CONTENT_TYPE_PHOTOS");
        final IFileIdentifier iconId = app.getDefaultImageLocator().resolveImageLocation(icon, 0, 96, 96, false);
        assertNotNull(iconId);
        requestAvailable(cache, iconId);
        assertTrue("icon never reached the view", waitFor(() -> iconView.getDrawable() instanceof BitmapDrawable));
        assertTrue(iconView.getDrawable().getIntrinsicWidth() > 0);

        // A card image that is not there: the view shows the books placeholder, not a drawable of the image.
        final String missing = "file://" + app.getFilesDir() + "/no_such_cover.png";
        final ImageView bookView = new ImageView(app);
        loader.loadThumbnail(missing, ImageViewDrawableAcceptor.getAcceptor(bookView), 120, 160, 120, 160, "CONTENT_TYPE_BOOKS");
        requestAvailable(cache, app.getDefaultImageLocator().resolveImageLocation(missing, 0, 120, 160, false));
        assertTrue("no error placeholder", waitFor(() -> bookView.getDrawable() instanceof BasePlaceholderDelegate.PlaceholderDrawable
                && ((BasePlaceholderDelegate.PlaceholderDrawable) bookView.getDrawable()).getDrawable(1) instanceof GradientDrawable));
        final BasePlaceholderDelegate.PlaceholderDrawable placeholder =
                (BasePlaceholderDelegate.PlaceholderDrawable) bookView.getDrawable();
        assertEquals(120, placeholder.getIntrinsicWidth());
        assertEquals(160, placeholder.getIntrinsicHeight());
        final Drawable booksIcon = app.getResources().getDrawable(R.drawable.f_ic_definition_default_light_48dp);
        assertEquals(((GradientDrawable) booksIcon).getColor().getDefaultColor(),
                ((GradientDrawable) placeholder.getDrawable(1)).getColor().getDefaultColor());
        assertTrue(placeholder.getDrawable(0) instanceof ColorDrawable);
        assertNull(cache.get(app.getDefaultImageLocator().resolveImageLocation(missing, 0, 120, 160, false)).getDrawable());
    }

    @Test
    public void contentImageOfProducerWithoutPermissionProviderIsCopied() throws Exception {
        // The resolver is made once per process; this test's application gets its own.
        final String resolverClass = "com.amazon.firelauncher.images.launcherscheme.ContentSchemeResolver";
        reset(resolverClass);
        try {
            final LauncherApp app = (LauncherApp) RuntimeEnvironment.getApplication();
            // The producer shares the image through its file provider but offers no provider
            // that grants read access to the folder.
            final String url = "content://com.example.books.fileprovider/covers/book.png";
            shadowOf(app.getContentResolver()).registerInputStream(Uri.parse(url),
                    new ByteArrayInputStream(new byte[] {1, 2, 3}));

            final String path = ContentSchemeResolver.getInstance(app).getDownloadSchemeResolver().download(url);
            assertEquals(3, new File(path).length());
        } finally {
            reset(resolverClass);
        }
    }

    @Test
    public void contentImageWhoseCopyFailsIsNotTakenAsDownloaded() throws Exception {
        final String resolverClass = "com.amazon.firelauncher.images.launcherscheme.ContentSchemeResolver";
        reset(resolverClass);
        try {
            final LauncherApp app = (LauncherApp) RuntimeEnvironment.getApplication();
            // The producer's stream breaks after the first bytes.
            final String url = "content://com.example.books.fileprovider/covers/broken.png";
            shadowOf(app.getContentResolver()).registerInputStream(Uri.parse(url), new InputStream() {
                private int sent;

                @Override
                public int read() throws IOException {
                    if (sent++ < 2) {
                        return 1;
                    }
                    throw new IOException("connection to the producer lost");
                }
            });

            final com.amazon.sics.DownloadSchemeResolver download =
                    ContentSchemeResolver.getInstance(app).getDownloadSchemeResolver();
            assertThrows(Exception.class, () -> download.download(url));
            assertNull(download.getDownloadedPath(url));
        } finally {
            reset(resolverClass);
        }
    }
}
