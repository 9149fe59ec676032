/*
 * Robolectric tests that build card views with ViewBuilderFactory inside an activity's FrameLayout
 * and bind templates to them, as the launcher's adapters do. The image loader and metrics snapshot
 * record what they receive instead of loading or reporting anything, and the tests check bound
 * texts, image URLs, slot reports, tap and long-press actions, news age text and badges. bind
 * idles the main looper after binding so posted work has run before any assertion. Started
 * activities are polled from the shadow application, and long-press popups are read from the
 * PopupMenuHandler singleton by reflection and dismissed in tearDown so none carry into the next
 * test.
 */
package com.amazon.firecard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import amazon.fluid.widget.SmallCoverStateContainer;

import androidx.appcompat.widget.PopupMenu;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template2;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.LauncherTextBuilderFactory;
import com.amazon.firecard.view.actions.DefaultActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.DefaultImageLoader;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.utils.PopupMenuHandler;
import com.amazon.firecard.view.widget.VisibilityChangeResponder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Cards bound the way the launcher's adapters bind them: ViewBuilderFactory, then bindView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardViewJobsTest {

    private Activity activity;
    private FrameLayout parent;
    /**
     * URLs passed to loadThumbnail, in call order.
     */
    private final List<String> loadedUrls = new ArrayList<>();
    private final List<MetricReportingInfo> reportedSlots = new ArrayList<>();

    /**
     * The override only records the URL and never calls the acceptor, so no image is delivered to
     * any view.
     */
    private final ImageLoader imageLoader = new DefaultImageLoader() {
        @Override
        public void loadThumbnail(String url, DrawableAcceptor acceptor, int width, int height,
                                  int placeholderWidth, int placeholderHeight, String cardId) {
            loadedUrls.add(url);
        }
    };

    /**
     * All four reportSlot overloads add to one list, so a test counts reports whatever view type
     * carried them; removeSlot does nothing.
     */
    private final ReportableSnapshot snapshot = new ReportableSnapshot() {
        @Override
        public void reportSlot(ImageView view, MetricReportingInfo info) {
            reportedSlots.add(info);
        }

        @Override
        public void reportSlot(CropCircle cropCircle, MetricReportingInfo info) {
            reportedSlots.add(info);
        }

        @Override
        public void reportSlot(CoverHolderFrame frame, MetricReportingInfo info) {
            reportedSlots.add(info);
        }

        @Override
        public void reportSlot(SmallCoverStateContainer container, MetricReportingInfo info) {
            reportedSlots.add(info);
        }

        @Override
        public void removeSlot(View view) {
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Applied before any card view is inflated into parent, so card layouts inflate under this
        // theme.
        activity.setTheme(R.style.Theme_FireCardView);
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
    }

    @After
    public void tearDown() {
        PopupMenuHandler.getInstance().dismissAllRegisteredPopups();
    }

    private static Action activityAction(String intentAction, String label) throws Exception {
        return new AndroidIntentAction.Builder(intentAction, AndroidIntentAction.LaunchMode.ACTIVITY, label)
                .build();
    }

    private ViewBuilder bind(int templateId, Template template) {
        // The template id picks the layout: 2 for the descriptive cards here, 59 for news; the
        // detail layout starts hidden.
        final ViewBuilder builder = ViewBuilderFactory.getViewBuilder(templateId, parent,
                ViewBuilder.DetailLayoutState.HIDDEN);
        // Attached to parent before bindView, so the card view is in the activity's hierarchy
        // while it binds.
        parent.addView(builder.getView());
        builder.bindView(template, imageLoader, new DefaultActionExecutor(),
                DownloadDataProvider.DEFAULT, "US", "card-1", snapshot);
        // Runs work that binding posted to the main looper, such as image loads or slot reports,
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
        return builder;
    }

    private Template2 descriptiveCard(Action primary, List<Action> secondary) throws Exception {
        final DescriptiveImageItem item = new DescriptiveImageItem.Builder(
                "https://images.example/large.png", "https://images.example/small.png", "Item title", "Item")
                .withMetricReportingInfo(new MetricReportingInfo.Builder("slot-1", "impression-1").build())
                .withActions(primary, secondary)
                .build();
        return new Template2.Builder()
                .withHeader("Card header")
                .withFooter(new TextItem.Builder("Card footer").build())
                .withItem(item)
                .build();
    }

    /**
     * Depth-first, returning the first match in child order, or null if none; contentEquals
     * compares character content, so spanned text matches too.
     */
    private static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                final TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The root itself is checked first, then its children depth-first in order; null when no view
     * of that type exists.
     */
    private static <V extends View> V findFirst(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                final V found = findFirst(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Up to 100 tries 20 ms apart, about two seconds in all; getNextStartedActivity removes the
     * intent it returns, and null means nothing started in that time.
     */
    private Intent awaitStartedActivity() throws InterruptedException {
        final Application app = activity.getApplication();
        for (int i = 0; i < 100; i++) {
            final Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void descriptiveCardBindsItsTextsAndImageAndReportsTheSlot() throws Exception {
        final ViewBuilder builder = bind(2, descriptiveCard(activityAction("OPEN", "Open"), null));

        final View root = builder.getView();
        assertNotNull("header", findText(root, "Card header"));
        assertNotNull("footer", findText(root, "Card footer"));
        assertNotNull("item text", findText(root, "Item title"));
        // Either of the item's two image URLs passing through the loader satisfies the check.
        assertTrue(loadedUrls.toString(), loadedUrls.contains("https://images.example/large.png")
                || loadedUrls.contains("https://images.example/small.png"));
        // Exactly one report, carrying the item's slot-1 reporting info.
        assertEquals(1, reportedSlots.size());
        assertEquals("slot-1", reportedSlots.get(0).getSlotName());
    }

    @Test
    public void tapOnAnItemShowsTheScrimThenStartsItsActivity() throws Exception {
        final ViewBuilder builder = bind(2, descriptiveCard(activityAction("com.example.OPEN", "Open"), null));
        final SmallCoverStateContainer cover = findFirst(builder.getView(), SmallCoverStateContainer.class);

        // performClick returns true only when a click listener is set on the cover.
        assertTrue(cover.performClick());

        // The scrim state is checked right after the click, before waiting for the activity to
        // start.
        assertTrue(cover.getStates().contains(cover.getStateFactory().getState(R.id.scrim_state)));
        final Intent started = awaitStartedActivity();
        assertNotNull(started);
        assertEquals("com.example.OPEN", started.getAction());
    }

    @Test
    public void longPressListsTheSecondaryActionsAndChoosingOneRunsIt() throws Exception {
        final ViewBuilder builder = bind(2, descriptiveCard(activityAction("com.example.OPEN", "Open"),
                Arrays.asList(activityAction("com.example.RATE", "Rate"),
                        activityAction("com.example.REMOVE", "Remove"))));
        final SmallCoverStateContainer cover = findFirst(builder.getView(), SmallCoverStateContainer.class);

        assertTrue(cover.performLongClick());

        // registeredPopupMenus is private, so it is read by reflection; exactly one popup must be
        // open after the long press.
        final Field field = PopupMenuHandler.class.getDeclaredField("registeredPopupMenus");
        field.setAccessible(true);
        final List<?> popups = (List<?>) field.get(PopupMenuHandler.getInstance());
        assertEquals(1, popups.size());
        final PopupMenu popup = (PopupMenu) popups.get(0);
        // Two secondary actions give two menu items in the order given: Rate at index 0, Remove at
        // index 1.
        assertEquals(2, popup.getMenu().size());
        assertEquals("Remove", popup.getMenu().getItem(1).getTitle().toString());

        // Item id 1 runs the same action as index 1, Remove, which the started intent confirms.
        popup.getMenu().performIdentifierAction(1, 0);

        final Intent started = awaitStartedActivity();
        assertNotNull(started);
        assertEquals("com.example.REMOVE", started.getAction());
    }

    /**
     * The updater reads the wall clock, so the article is dated 55 seconds back (room for a slow bind) and the test
     * waits in real time until it is over a minute old; the main looper's clock runs the scheduled updates.
     */
    @Test
    public void newsTimeTextUpdatesWhileTheCardIsShown() throws Exception {
        // Creation time 55 seconds before now, in the pattern yyyy-MM-ddHH:mm:ss; for example at
        // 12:00:55 it reads 12:00:00.
        final String created = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - 55_000L));
        // At this deadline the article is at least 60.5 seconds old: 55 seconds back plus 5.5
        // seconds ahead.
        final long minuteOld = System.currentTimeMillis() + 5_500L;
        final Template news = new LauncherTextBuilderFactory()
                .getTextTemplate(59, new TextItem.Builder("Headline", created, "Source").build())
                .build();
        final ViewBuilder builder = bind(59, news);
        // The view that shows the article's relative age.
        final TextView age = builder.getView().findViewById(R.id.secondary_text);

        ((VisibilityChangeResponder) builder).onVisibilityChanged(true);
        ShadowLooper.idleMainLooper();
        // Read while the article is under a minute old; the assertion expects
        // default_relative_time_text here.
        final String shownFirst = age.getText().toString();
        // Sleeps only what is left until the deadline; max with zero covers a bind that already
        // took longer.
        Thread.sleep(Math.max(0L, minuteOld - System.currentTimeMillis()));
        // Advances the looper clock 61 minutes so every update scheduled in that span runs, now
        // that the wall clock shows the article over a minute old.
        ShadowLooper.idleMainLooper(61, TimeUnit.MINUTES);
        ((VisibilityChangeResponder) builder).onVisibilityChanged(false);

        assertEquals(activity.getString(R.string.default_relative_time_text), shownFirst);
        assertNotEquals(shownFirst, age.getText().toString());
    }

    @Test
    public void itemBadgeShowsOnItsCover() throws Exception {
        // LabelBadge.NEW is expected to appear as the text "New" inside the item's cover.
        final DescriptiveImageItem item = new DescriptiveImageItem.Builder("https://images.example/large.png",
                "https://images.example/small.png", "Item title", "Item")
                .withLabelBadge(com.amazon.firecard.template.ImageItem.LabelBadge.NEW).build();
        final ViewBuilder builder = bind(2, new Template2.Builder().withHeader("Card header")
                .withFooter(new TextItem.Builder("Card footer").build()).withItem(item).build());

        assertNotNull(findText(findFirst(builder.getView(), SmallCoverStateContainer.class), "New"));
    }
}
