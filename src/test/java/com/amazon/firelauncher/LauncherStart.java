package com.amazon.firelauncher;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.amazon.firecard.Card;
import com.amazon.firecard.consumerapi.LocalConsumerApiServer;
import com.amazon.firecard.consumerapi.model.v2.CardType;
import com.amazon.firecard.consumerapi.model.v2.CloudCard;
import com.amazon.firecard.deviceclient.clients.ConsumerApiRequestFactory;
import com.amazon.firecard.producer.CardProducerClient;
import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.LauncherDescriptiveBuilderFactory;
import com.amazon.firecard.template.LauncherEmptyBuilderFactory;
import com.amazon.firecard.template.LauncherImageBuilderFactory;
import com.amazon.firecard.template.Template133;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.utility.Compression;
import com.amazon.firelauncher.channels.LibrarySectionRegistry;
import com.amazon.firelauncher.sis.SisRequest;
import com.amazon.identity.auth.device.api.MapStandIn;
import com.amazon.identity.auth.device.api.TokenKeys;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the launcher under Robolectric as Android would. The manifest's application is
 * created by Robolectric, the HOME intent is resolved to the activity that answers it, the activity is
 * started and the main looper runs until the first screen is drawn. Prints the texts the screen shows
 * of each page (the pager is moved to each page in turn) and writes a picture of the screen on each page,
 * left to right (each view's background, image and text laid out where the view stands), to
 * target/launcher-home.png. Robolectric's default graphics keep no pixels: a bitmap the app decoded from a file is
 * drawn from that file, which the bitmap's shadow names. The screen is a landscape tablet, 800x600 dp at mdpi.
 *
 * What the run puts in, before the application is created (it is created lazily, on first use, so
 * that it starts on a signed-in device as the launcher does after set-up):
 * <ul>
 * <li>the sign-in library: the system shared library that tells a device has it, and the sign-in
 * stand-in (MapStandIn) with the account {@link #ACCOUNT} signed in, of country {@link #COR} and
 * marketplace {@link #PFM}, holding the launcher's access token {@link #ACCESS_TOKEN};</li>
 * <li>the cloud card service: the local stand-in (LocalConsumerApiServer, the setting
 * {@link ConsumerApiRequestFactory#ENDPOINT_PROPERTY} points at it) with the cloud cards of {@link #TABS}: for each
 * For You tab, {@link #ROTATOR_CARDS} cards on its feature rotator target, each one image (template 133), and
 * {@link #TAB_CARDS} on its content target, each a row of images under a title (template 75, a carousel), built with
 * the project's template builders and serialized as a producer does; each image is a placeholder PNG (a colour per tab, framed, with the item's title)
 * written to {@link #IMAGES} and named by its file:// URL, which the app's image cache reads as a local file;</li>
 * <li>the ad-system host (setting {@link SisRequest#HOST_PROPERTY}) pointed at 127.0.0.1, where nothing answers:
 * the ad id calls fail as they do offline;</li>
 * <li>the device's app store ({@link #APP_STORE}, a system package): where it is missing, the
 * launcher takes it as blocked by parental controls and hides every app not of the system;</li>
 * <li>the launchable apps named in {@link #APPS} (a MAIN/LAUNCHER activity each), installed in
 * Robolectric's package manager; one of them, {@link #LIBRARY_PRODUCER}, holds the Library producer permission;</li>
 * <li>that app's Library section, pushed to the card agent through the producer client once the application is
 * created, as the app does on a device: a section card {@link #LIBRARY_TITLE} (template 96, target LIBRARY) and a
 * child card for each of {@link #LIBRARY_ROWS} (template 99, a row of books under a header).</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp-land-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LauncherStart {

    /** The account signed in on the device, its country of residence and preferred marketplace. */
    private static final String ACCOUNT = "amzn1.account.START";
    private static final String COR = "US";
    private static final String PFM = "ATVPDKIKX0DER";

    /** The launcher's access token the sign-in stand-in hands out for the account. */
    private static final String ACCESS_TOKEN = "start-access-token";

    /**
     * The For You tabs (tabs.ForYouTabConfig): the target of each tab's feature rotator, of its content and the
     * title of its cards.
     */
    private static final String[][] TABS = {
            {"FEATURE_ROTATOR_ALL", "FOR_YOU_ALL", "Picked for you"},
            {"FEATURE_ROTATOR_WATCH", "FOR_YOU_WATCH", "Watch next"},
            {"FEATURE_ROTATOR_GAMES", "FOR_YOU_GAMES", "Games to play"},
            {"FEATURE_ROTATOR_READ", "FOR_YOU_READ", "Books to read"},
            {"FEATURE_ROTATOR_LISTEN", "FOR_YOU_LISTEN", "Listen now"},
    };
    private static final int ROTATOR_CARDS = 3;
    private static final int TAB_CARDS = 2;
    /** The folder under target/ the cards' images are written to, read by the app's image cache as local files. */
    private static final File IMAGES = new File("target/start-images");
    /** The colour of each tab's card images, in the order of {@link #TABS}. */
    private static final Color[] IMAGE_COLORS = {
            new Color(0x2E7D9A), new Color(0x8E4A9E), new Color(0x3E8E41), new Color(0xB5742C), new Color(0xA83E4C),
    };
    /** The producer the cloud cards come from. */
    private static final String PRODUCER = "com.example.cloudcards";

    /** The device's app store package. */
    private static final String APP_STORE = "com.amazon.venezia";

    /** The app that produces the Library's section: it holds the Library producer permission. */
    private static final String LIBRARY_PRODUCER = "com.example.books";
    /** The Library section's card id, title, and the header and item titles of each of its rows. */
    private static final String LIBRARY_SECTION = "your-books";
    private static final String LIBRARY_TITLE = "Your books";
    private static final String[][] LIBRARY_ROWS = {
            {"Reading now", "The Hobbit", "Dune", "Emma"},
            {"Finished", "Ulysses", "Beloved"},
    };

    /** Package, activity and label of each app installed before the launcher starts. */
    private static final String[][] APPS = {
            {"com.example.mail", "com.example.mail.Inbox", "Mail"},
            {"com.example.music", "com.example.music.Player", "Music"},
            {"com.example.video", "com.example.video.Library", "Video"},
            {"com.example.books", "com.example.books.Reader", "Books"},
    };

    private LocalConsumerApiServer cardService;

    /**
     * Signs out again and stops the card service: the sign-in stand-in and the settings keep their state for the
     * next test in this process.
     */
    @After
    public void signOut() {
        takeOut(cardService);
    }

    /** Takes out what {@link #putIn()} put in: signs out, clears the settings and stops the card service. */
    static void takeOut(final LocalConsumerApiServer cardService) {
        MapStandIn.clear();
        System.clearProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY);
        System.clearProperty(SisRequest.HOST_PROPERTY);
        if (cardService != null) {
            cardService.close();
        }
    }

    @Test
    public void start() throws Exception {
        cardService = putIn();
        final Application app = RuntimeEnvironment.getApplication();
        final Activity activity = startHome();
        final Class<? extends Activity> activityClass = activity.getClass();

        final View root = activity.getWindow().getDecorView();
        System.out.println("=== " + app.getClass().getName() + " started " + activityClass.getName());
        final ViewPager pager = activity.findViewById(R.id.pager);
        final int startPage = pager.getCurrentItem();
        final int pages = pager.getAdapter().getCount();
        final BufferedImage screens = new BufferedImage(Math.max(1, root.getWidth() * pages),
                Math.max(1, root.getHeight()), BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = screens.createGraphics();
        for (int page = 0; page < pages; page++) {
            pager.setCurrentItem(page, false);
            idle(Duration.ofSeconds(5));
            System.out.println("--- page " + page + (page == startPage ? " (the page HOME opens)" : ""));
            final List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            for (final String text : texts) {
                System.out.println(text);
            }
            g.drawImage(draw(root), root.getWidth() * page, 0, null);
        }
        g.dispose();
        pager.setCurrentItem(startPage, false);
        idle(Duration.ofSeconds(1));
        final File png = new File("target/launcher-home.png");
        ImageIO.write(screens, "png", png);
        System.out.println("=== screen of each page, left to right, written to " + png.getAbsolutePath());
    }

    /**
     * Puts in what the start needs before the application is created (the class comment lists it), creates the
     * application and pushes the Library section; returns the card service, which the caller closes.
     */
    static LocalConsumerApiServer putIn() throws Exception {
        final PackageManager packageManager =
                ((Context) ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext()).getPackageManager();
        shadowOf(packageManager).addSystemSharedLibraryName("com.fireos.sdk.mapclientlib");
        MapStandIn.clear();
        MapStandIn.setAccount(ACCOUNT);
        MapStandIn.setCustomerAttribute(ACCOUNT, "COR", COR);
        MapStandIn.setCustomerAttribute(ACCOUNT, "PFM", PFM);
        MapStandIn.setToken(ACCOUNT, TokenKeys.getAccessTokenKeyForPackage(BuildConfig.APPLICATION_ID), ACCESS_TOKEN);
        final LocalConsumerApiServer cardService = new LocalConsumerApiServer();
        for (int t = 0; t < TABS.length; t++) {
            final String[] tab = TABS[t];
            cardService.putCloudCards(tab[0], rotatorCards(tab[0], tab[2], ROTATOR_CARDS, IMAGE_COLORS[t]));
            cardService.putCloudCards(tab[1], cloudCards(tab[1], tab[2], TAB_CARDS, IMAGE_COLORS[t]));
        }
        System.setProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY, cardService.endpoint());
        System.setProperty(SisRequest.HOST_PROPERTY, "127.0.0.1");
        final PackageInfo appStore = new PackageInfo();
        appStore.packageName = APP_STORE;
        appStore.applicationInfo = new ApplicationInfo();
        appStore.applicationInfo.packageName = APP_STORE;
        appStore.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(packageManager).installPackage(appStore);
        for (final String[] info : APPS) {
            installApp(packageManager, info[0], info[1], info[2]);
        }
        final Application app = RuntimeEnvironment.getApplication();
        final CardProducerClient library = CardProducerClient.create(app, LIBRARY_PRODUCER);
        library.push(Collections.singletonList(librarySectionCard()));
        library.push(libraryRowCards());
        return cardService;
    }

    /** Resolves the HOME intent, starts the activity that answers it and runs the main looper for ten seconds. */
    static Activity startHome() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolved = app.getPackageManager().resolveActivity(home, 0);
        home.setComponent(new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name));
        @SuppressWarnings("unchecked")
        final Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(resolved.activityInfo.name);
        final Activity activity = Robolectric.buildActivity(activityClass, home).setup().get();
        idle(Duration.ofSeconds(10));

        return activity;
    }

    /**
     * Runs the main looper for the given real time, its clock moving along: the app's background threads wait
     * in real time and hand their results back to the main thread.
     */
    static void idle(final Duration duration) throws InterruptedException {
        final long end = System.nanoTime() + duration.toNanos();
        while (System.nanoTime() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /**
     * Cloud cards of the target as a producer writes them: each one row of images under the title, each image a
     * local file (file:// URL) written by {@link #writeImage}.
     */
    private static List<CloudCard> cloudCards(final String target, final String title, final int count,
                                              final Color color) throws Exception {
        final List<CloudCard> cards = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            final String cardId = target + "-" + i;
            final List<ImageItem> items = new ArrayList<>();
            for (int j = 1; j <= 4; j++) {
                final String itemTitle = title + " " + i + "." + j;
                items.add(new ImageItem.Builder(writeImage(cardId + "-" + j, itemTitle, color), itemTitle)
                        .withId(cardId + "-" + j).build());
            }
            final String templates = new SerializationHelper().writeObjectAsString(Collections.singletonList(
                    new LauncherImageBuilderFactory().getImageHeaderTemplate(75, items,
                            new TextItem.Builder(title + " " + i).build()).build()));
            cards.add(CloudCard.builder().producerId(PRODUCER).cardId(cardId).target(target).rank(i)
                    .cardType(CardType.REGULAR).presentationData(templates).build());
        }
        return cards;
    }

    /** Cloud cards of a feature rotator target as a producer writes them: each one image (template 133). */
    private static List<CloudCard> rotatorCards(final String target, final String title, final int count,
                                                final Color color) throws Exception {
        final List<CloudCard> cards = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            final String cardId = target + "-" + i;
            final String itemTitle = title + " " + i;
            final String templates = new SerializationHelper().writeObjectAsString(Collections.singletonList(
                    new Template133.Builder(new ImageItem.Builder(writeImage(cardId, itemTitle, color), itemTitle)
                            .withId(cardId).build()).build()));
            cards.add(CloudCard.builder().producerId(PRODUCER).cardId(cardId).target(target).rank(i)
                    .cardType(CardType.REGULAR).presentationData(templates).build());
        }
        return cards;
    }

    /** The Library producer's section card, as the app pushes it to the card agent (template 96, aggregate). */
    private static Card librarySectionCard() throws Exception {
        final String json = new SerializationHelper().writeObjectAsString(Collections.singletonList(
                new LauncherEmptyBuilderFactory().getEmptyHeaderFooterTemplate(96,
                        new TextItem.Builder(LIBRARY_TITLE).build(), new TextItem.Builder(LIBRARY_TITLE).build())
                        .build()));
        return new Card.Builder(LIBRARY_PRODUCER, LIBRARY_SECTION, "LIBRARY", Compression.compress(json), 1)
                .isAggregate(true).build();
    }

    /** The section's rows, each a child card of the section: a row of books under a header (template 99). */
    private static List<Card> libraryRowCards() throws Exception {
        final List<Card> rows = new ArrayList<>();
        for (int i = 0; i < LIBRARY_ROWS.length; i++) {
            final List<DescriptiveImageItem> items = new ArrayList<>();
            for (int j = 1; j < LIBRARY_ROWS[i].length; j++) {
                final String book = LIBRARY_ROWS[i][j];
                items.add(new DescriptiveImageItem.Builder(writeImage("library-" + i + "-" + j, book,
                        new Color(0x5C6BC0)), book, book).build());
            }
            final String json = new SerializationHelper().writeObjectAsString(Collections.singletonList(
                    new LauncherDescriptiveBuilderFactory.HeaderTailActionTemplateBuilder(99, items,
                            new TextItem.Builder(LIBRARY_ROWS[i][0]).build()).build()));
            rows.add(new Card.Builder(LIBRARY_PRODUCER, "row-" + i,
                    Targets.getChildTarget("LIBRARY", LIBRARY_PRODUCER, LIBRARY_SECTION), Compression.compress(json),
                    i + 1).build());
        }
        return rows;
    }

    /** Writes a placeholder image, the colour framed darker with the title on it, and returns its file:// URL. */
    private static String writeImage(final String name, final String title, final Color color) throws Exception {
        final BufferedImage image = new BufferedImage(160, 240, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(color.darker());
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(color);
        g.fillRect(4, 4, image.getWidth() - 8, image.getHeight() - 8);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
        g.drawString(title, 8, image.getHeight() / 2);
        g.dispose();
        IMAGES.mkdirs();
        final File file = new File(IMAGES, name + ".png").getAbsoluteFile();
        ImageIO.write(image, "png", file);
        return "file://" + file.getPath();
    }

    private static void installApp(final PackageManager packageManager, final String pkg, final String activity,
                                   final String label) {
        final ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.name = label;
        appInfo.nonLocalizedLabel = label;
        appInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        final ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = pkg;
        activityInfo.name = activity;
        activityInfo.nonLocalizedLabel = label;
        activityInfo.applicationInfo = appInfo;
        activityInfo.exported = true;
        final PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = appInfo;
        if (pkg.equals(LIBRARY_PRODUCER)) {
            packageInfo.requestedPermissions = LibrarySectionRegistry.PERMISSIONS;
            packageInfo.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        }
        packageInfo.lastUpdateTime = System.currentTimeMillis();
        shadowOf(packageManager).installPackage(packageInfo);
        shadowOf(packageManager).addOrUpdateActivity(activityInfo);
        final IntentFilter launchable = new IntentFilter(Intent.ACTION_MAIN);
        launchable.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(new ComponentName(pkg, activity), launchable);
    }

    private static void collectTexts(final View view, final List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return;
        }
        if (view instanceof TextView) {
            final CharSequence text = ((TextView) view).getText();
            final int[] at = new int[2];
            view.getLocationInWindow(at);
            final View root = view.getRootView();
            if (text != null && text.toString().trim().length() > 0 && view.getWidth() > 0
                    && at[0] + view.getWidth() > 0 && at[0] < root.getWidth()
                    && at[1] + view.getHeight() > 0 && at[1] < root.getHeight()) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static BufferedImage draw(final View root) {
        final BufferedImage image = new BufferedImage(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        drawView(g, root, 1f);
        g.dispose();
        return image;
    }

    private static void drawView(final Graphics2D g, final View view, final float parentAlpha) {
        final float alpha = parentAlpha * view.getAlpha();
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0 || alpha == 0f) {
            return;
        }
        final int[] at = new int[2];
        view.getLocationInWindow(at);
        fill(g, view.getBackground(), at, view.getWidth(), view.getHeight(), alpha);
        if (view instanceof ImageView) {
            final Drawable drawable = ((ImageView) view).getDrawable();
            final BufferedImage file = decodedFile(drawable);
            if (file != null) {
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
                g.drawImage(file, at[0], at[1], view.getWidth(), view.getHeight(), null);
                g.setComposite(AlphaComposite.SrcOver);
            } else {
                fill(g, drawable, at, view.getWidth(), view.getHeight(), alpha);
            }
        }
        if (view instanceof TextView) {
            final TextView textView = (TextView) view;
            final String text = String.valueOf(textView.getText());
            final int color = textView.getCurrentTextColor();
            g.setColor(new Color((color & 0xFFFFFF) | ((int) (((color >>> 24) & 0xFF) * alpha) << 24), true));
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, (int) textView.getTextSize())));
            g.drawString(text, at[0] + textView.getPaddingLeft(),
                    at[1] + textView.getPaddingTop() + (int) textView.getTextSize());
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                drawView(g, group.getChildAt(i), alpha);
            }
        }
    }

    /**
     * The picture of a bitmap the app decoded from a file: Robolectric's default graphics keep no pixels, but the
     * bitmap's shadow tells the file it was decoded from. Null for any other drawable.
     */
    private static BufferedImage decodedFile(final Drawable drawable) {
        final Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        final String path = bitmap == null ? null : shadowOf(bitmap).getCreatedFromPath();
        try {
            return path == null || !new File(path).isFile() ? null : ImageIO.read(new File(path));
        } catch (IOException e) {
            return null;
        }
    }

    private static void fill(final Graphics2D g, final Drawable drawable, final int[] at, final int width,
                             final int height, final float alpha) {
        Integer color = null;
        if (drawable instanceof ColorDrawable) {
            color = ((ColorDrawable) drawable).getColor();
        } else if (drawable instanceof GradientDrawable && ((GradientDrawable) drawable).getColor() != null) {
            color = ((GradientDrawable) drawable).getColor().getDefaultColor();
        } else if (drawable != null) {
            color = 0xFF5A6A7A;
        }
        if (color != null) {
            final int a = (int) (((color >>> 24) & 0xFF) * alpha);
            g.setColor(new Color((color & 0xFFFFFF) | (a << 24), true));
            g.fillRect(at[0], at[1], width, height);
        }
    }
}
