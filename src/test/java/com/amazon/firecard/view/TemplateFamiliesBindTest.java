/*
 * Binds one card per template family and checks the text, images and views each one shows. Each
 * test builds a template with the project's factories and hands it to bind. bind gets the view
 * type from the template id and card id, gets the builder for that view type, and pushes in the
 * card id and the identity 'Sam' when the builder accepts them. It then attaches the view to a
 * shared FrameLayout, calls bindView and idles the main looper. The image loader records every URL
 * in loadedUrls, so tests can check which images were requested and in what order. setUp gives
 * each test a fresh activity and parent, and tearDown resets the forecast drawer state.
 */
package com.amazon.firecard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import amazon.fluid.widget.SmallCoverStateContainer;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.BrandedImageItem;
import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.EmptyHeaderFooterTemplate;
import com.amazon.firecard.template.EmptyHeaderTemplate;
import com.amazon.firecard.template.EventsDescription;
import com.amazon.firecard.template.EventsDescriptiveImageItem;
import com.amazon.firecard.template.FooterDisplay;
import com.amazon.firecard.template.ForecastCell;
import com.amazon.firecard.template.HeaderDisplay;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.LauncherDescriptiveBuilderFactory;
import com.amazon.firecard.template.LauncherDrawerBuilderFactory;
import com.amazon.firecard.template.LauncherEmptyBuilderFactory;
import com.amazon.firecard.template.LauncherEventsDescriptiveBuilderFactory;
import com.amazon.firecard.template.LauncherImageBuilderFactory;
import com.amazon.firecard.template.LauncherPlayBackDescriptiveBuilderFactory;
import com.amazon.firecard.template.LauncherTextBuilderFactory;
import com.amazon.firecard.template.LauncherTextEditorialTemplateFactory;
import com.amazon.firecard.template.LauncherTextualImageEditorialBuilderFactory;
import com.amazon.firecard.template.LauncherTimedDescriptiveBuilderFactory;
import com.amazon.firecard.template.LauncherTimedDescriptiveEditorialBuilderFactory;
import com.amazon.firecard.template.LauncherUserInfoTemplateFactory;
import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.template.PlayBackControl;
import com.amazon.firecard.template.PlayBackDescriptiveImageItem;
import com.amazon.firecard.template.PlayBackItem;
import com.amazon.firecard.template.ProviderHeaderTemplate;
import com.amazon.firecard.template.Template84;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.TimeItem;
import com.amazon.firecard.template.TimedDescriptiveImageItem;
import com.amazon.firecard.template.UserItem;
import com.amazon.firecard.template.WeatherForecast;
import com.amazon.firecard.template.WeatherForecastType;
import com.amazon.firecard.template.WrapperRowTemplate;
import com.amazon.firecard.template.WrapperTemplate;
import com.amazon.firecard.view.actions.DefaultActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.DefaultImageLoader;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.library.SectionInfo;
import com.amazon.firecard.view.metrics.ReportableSnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Rendering a template as a bound view, for the template families other than the
 * descriptive one: one card per family, built with the project's template builders and bound
 * through ViewBuilderFactory as the launcher's card list binds it, then checked for the content
 * that family's builder shows. Editorial (81), image row (24) and library sections (96, 135) are
 * bound in their own tests. Layouts this caught: news items (74, 93) and event items (147) lacked the
 * views their builders bind (NullPointerException), branded covers had no branding view, the playback
 * bar was an indeterminate spinner that ignored its progress, and the identity avatar and the
 * editorial area took the whole card, leaving the texts and covers no room. Also bound: the wide
 * editorial row (126), a library section's headlines row (107), whose items had no time view, and
 * the playback items of the Up Next (127) and combined continue (123) rows, and the grid card (52),
 * whose grid had no columns (division by zero) and whose items lacked their views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w1280dp-h720dp")
public class TemplateFamiliesBindTest {

    /**
     * Recreated by setUp for each test. Each bind adds its card here, and the one test that binds
     * twice removes the first card before the second bind.
     */
    private FrameLayout parent;
    /**
     * Records request order. JUnit 4 creates a new test object for each test method, so every test
     * starts with an empty list.
     */
    private final List<String> loadedUrls = new ArrayList<>();

    /** Records each requested URL and hands back a blank drawable of the requested size. */
    private final ImageLoader imageLoader = new DefaultImageLoader() {
        // Synchronous fake: it records the URL and then hands back a blank drawable sized to the
        // requested width and height. Each cover therefore measures as if its image had loaded,
        // and the order of loadedUrls follows the order of load calls.
        @Override
        public void loadThumbnail(String url, DrawableAcceptor acceptor, int width, int height,
                                  int placeholderWidth, int placeholderHeight, String cardId) {
            loadedUrls.add(url);
            final GradientDrawable image = new GradientDrawable();
            image.setSize(width, height);
            acceptor.setDrawable(image);
        }
    };

    /**
     * A no-op snapshot: bindView requires one, but no test here checks metrics.
     */
    private final ReportableSnapshot snapshot = new ReportableSnapshot() {
        @Override
        public void reportSlot(ImageView view, MetricReportingInfo info) {
        }

        @Override
        public void reportSlot(CropCircle cropCircle, MetricReportingInfo info) {
        }

        @Override
        public void reportSlot(CoverHolderFrame frame, MetricReportingInfo info) {
        }

        @Override
        public void reportSlot(SmallCoverStateContainer container, MetricReportingInfo info) {
        }

        @Override
        public void removeSlot(View view) {
        }
    };

    @Before
    public void setUp() {
        // setup() brings the activity to resumed, and the theme is set before any card view is
        // inflated under it.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.Theme_FireCardView);
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
    }

    /** An opened forecast drawer is remembered process-wide and reopens on the next bind. */
    @After
    public void tearDown() {
        // Passing null clears the shared ForecastDrawerState. Only the weather test opens the
        // drawer, and clearing after every test, including a failed one, keeps later binds from
        // depending on test order.
        ForecastDrawerState.getInstance().setState(null);
    }

    /** As CardListAdapter does: builder by view type, card id and identity pushed in, then bindView. */
    private View bind(Template template) {
        // Card ids are 'card-' plus the template id, for example 'card-63'. The same id goes to
        // getViewType, setTemplateId and bindView.
        final String cardId = "card-" + template.getTemplateId();
        // The builder comes from a view type computed from the template id, the card id and 0. The
        // other card tests instead use the overload that takes a template id and a detail layout
        // state.
        final ViewBuilder builder = ViewBuilderFactory.getViewBuilder(
                ViewBuilderFactory.getViewType(template.getTemplateId(), cardId, 0), parent);
        if (builder instanceof StatefulTemplateViewBuilder) {
            ((StatefulTemplateViewBuilder) builder).setTemplateId(cardId);
        }
        // Identity builders get the name 'Sam' before binding; the identity card test expects its
        // '${userName}' title format to come out as 'Hello Sam'.
        if (builder instanceof IdentityDisplay) {
            ((IdentityDisplay) builder).setIdentity("Sam");
        }
        // The view is attached before binding so the looper idle lays it out at the activity's
        // width.
        parent.addView(builder.getView());
        builder.bindView(template, imageLoader, new DefaultActionExecutor(), DownloadDataProvider.DEFAULT,
                "US", cardId, snapshot);
        // The idle lets RecyclerViews create their children and posted work run before tests read
        // views, heights and loadedUrls.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return builder.getView();
    }

    /**
     * Every action uses the same intent action string and launch mode and differs only in its
     * label. Tests look for that label, such as 'Learn more', as shown text.
     */
    private static AndroidIntentAction action(String label) throws Exception {
        return new AndroidIntentAction.Builder("com.example.OPEN", AndroidIntentAction.LaunchMode.ACTIVITY, label)
                .build();
    }

    /**
     * Each argument becomes one line of the TextItem; for example, text("74°", "80°", "62°") gives
     * three lines the weather test looks for separately.
     */
    private static TextItem text(String... lines) throws Exception {
        return new TextItem.Builder(lines).build();
    }

    private static String url(String name) {
        return "https://images.example/" + name + ".png";
    }

    /**
     * Items are numbered from 1, so images(3) gives the URLs cover1 to cover3 with the texts
     * 'Cover 1' to 'Cover 3'.
     */
    private static List<ImageItem> images(int count) throws Exception {
        final List<ImageItem> items = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            items.add(new ImageItem.Builder(url("cover" + i), "Cover " + i).build());
        }
        return items;
    }

    /**
     * Uses the same cover URLs as images. Item i carries the texts 'Title i' and 'Cover i', the
     * secondary text 'Byline i', and an 'Open' primary action.
     */
    private static List<DescriptiveImageItem> descriptive(int count) throws Exception {
        final List<DescriptiveImageItem> items = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            items.add(new DescriptiveImageItem.Builder(url("cover" + i), "Title " + i, "Cover " + i)
                    .withSecondaryText("Byline " + i).withPrimaryAction(action("Open")).build());
        }
        return items;
    }

    /** News items published an hour ago. */
    private static List<TimedDescriptiveImageItem> articles(int count) throws Exception {
        // Wraps descriptive(count), so titles, bylines and cover URLs match that helper.
        final List<TimedDescriptiveImageItem> items = new ArrayList<>();
        for (DescriptiveImageItem item : descriptive(count)) {
            // The time is the current clock minus 3,600,000 ms, and tests expect it rendered as '1
            // hour ago'.
            items.add(new TimedDescriptiveImageItem.Builder(item,
                    new TimeItem.Builder(System.currentTimeMillis() - 3_600_000L, "%s").build()).build());
        }
        return items;
    }

    /** A shown text view with this text, or null. */
    private static TextView findText(View root, String text) {
        // A match needs three things: the view is a TextView, it is shown (it and all its
        // ancestors are visible and it is attached), and its text has exactly these characters.
        // contentEquals compares characters, so a styled CharSequence still matches.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // The search is depth-first with children in index order, and the first match wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                final TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null covers both a view that is not a matching TextView and a group holding none.
        return null;
    }

    /**
     * Each text must be found shown and also laid out with positive height. A text squeezed to
     * zero height by its siblings therefore fails, with the text named in the message.
     */
    private static void assertShows(View root, String... texts) {
        for (String text : texts) {
            final TextView view = findText(root, text);
            assertNotNull("no shown text '" + text + "'", view);
            assertTrue("'" + text + "' has no height", view.getHeight() > 0);
        }
    }

    /** The carousel's item views, checked to be one per item. */
    private static RecyclerView carousel(View root, int itemCount) {
        // The adapter must report itemCount items and the RecyclerView must have as many attached
        // children, so every item fits within the 1280dp width. Items wider than that leave fewer
        // children attached, and the second check fails.
        final RecyclerView list = root.findViewById(R.id.item_list);
        assertEquals(itemCount, list.getAdapter().getItemCount());
        assertEquals(itemCount, list.getChildCount());
        return list;
    }

    @Test
    public void textCardShowsItsLinesAndItsActionLabel() throws Exception {
        // Template 63 with three lines and a primary action labelled 'Learn more'; every line and
        // the label must be shown.
        final View root = bind(new LauncherTextBuilderFactory().getTextTemplate(63,
                new TextItem.Builder("Fire TV tips", "Pin your apps", "Hold select on an app")
                        .withPrimaryAction(action("Learn more")).build()).build());

        assertShows(root, "Fire TV tips", "Pin your apps", "Hold select on an app", "Learn more");
    }

    @Test
    public void alexaHintsCardShowsItsFirstHint() throws Exception {
        // Template 95 with two hints. Only the first is expected as shown text.
        final View root = bind((Template) new LauncherTextBuilderFactory().getMultiTextTemplate(95)
                .withTextItems(text("Alexa, play music"), text("Alexa, what time is it")).build());

        assertShows(root, "Alexa, play music");
        // The hints view's content description must carry the position '1 of 2'.
        assertTrue(root.findViewById(R.id.hints_view).getContentDescription().toString().contains("1 of 2"));
    }

    @Test
    public void imageRowShowsItsHeaderItsProviderAndOneCoverPerImage() throws Exception {
        // Template 134 with three images, the header 'Channels' and the PRIME provider. The
        // provider's label is read from the app's own string resource, so the check follows that
        // string.
        final View root = bind(new LauncherImageBuilderFactory.ProviderHeaderTemplateBuilder(134, images(3),
                text("Channels"), ProviderHeaderTemplate.Provider.PRIME).build());

        assertShows(root, "Channels", root.getContext().getString(R.string.prime_provider));
        final RecyclerView list = carousel(root, 3);
        // The list must be exactly the three cover URLs in item order, so no other image is
        // requested for this card.
        assertEquals(Arrays.asList(url("cover1"), url("cover2"), url("cover3")), loadedUrls);
        // The second cover's description joins its content description 'Cover 2' with its position
        // counted from 1, 'item 2 of 3'.
        assertEquals("Cover 2, item 2 of 3", list.getChildAt(1).findViewById(R.id.cover)
                .getContentDescription().toString());
    }

    @Test
    public void brandedRowMarksEachCoverWithItsBranding() throws Exception {
        // Two books, each tagged KINDLE_UNLIMITED.
        final List<BrandedImageItem> books = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            books.add(new BrandedImageItem.Builder(url("book" + i), "Book " + i)
                    .withBranding(Collections.singletonList(BrandedImageItem.Branding.KINDLE_UNLIMITED)).build());
        }
        final View root = bind(new LauncherImageBuilderFactory.BrandedHeaderTailActionTemplateBuilder(102, books,
                text("Kindle Unlimited")).build());

        assertShows(root, "Kindle Unlimited");
        final RecyclerView list = carousel(root, 2);
        for (int i = 0; i < 2; i++) {
            final ImageView branding = list.getChildAt(i).findViewById(R.id.branding_image);
            // The Robolectric drawable shadow reports the resource a drawable was created from,
            // which must be ic_logo_kindle_unlimited for each cover.
            assertEquals(R.drawable.ic_logo_kindle_unlimited,
                    shadowOf(branding.getDrawable()).getCreatedFromResId());
        }
        // The branding comes from a drawable resource, and this check confirms that only the two
        // book URLs reach the loader.
        assertEquals(Arrays.asList(url("book1"), url("book2")), loadedUrls);
    }

    @Test
    public void playbackCardShowsTheEpisodeItsProgressAndThePlayControl() throws Exception {
        // Progress 40 with the secondary text 'Season 1 Episode 2'. The card is expected to
        // shorten that text to 'S1 E2'.
        final DescriptiveImageItem show = new DescriptiveImageItem.Builder(url("show"), "The Show", "The Show")
                .withSecondaryText("Season 1 Episode 2").withContentProgress(40).build();
        final View root = bind(new LauncherPlayBackDescriptiveBuilderFactory().getPlayBackDescriptiveTemplate(51,
                Collections.singletonList(new PlayBackDescriptiveImageItem.Builder(show,
                        new PlayBackItem.Builder().withPlayBackControl(PlayBackControl.PLAY)
                                .withPlayBackInfo("Continue watching").build()).build()))
                .build());

        // Expects the shortened form, not the raw secondary text.
        assertShows(root, "The Show", "S1 E2");
        final ProgressBar progress = root.findViewById(R.id.progressBar);
        // The bar must be visible and determinate, showing 40 out of a maximum of 100.
        assertTrue(progress.isShown());
        assertEquals(40, progress.getProgress());
        assertEquals(100, progress.getMax());
        // The PLAY control must be described as 'Play'.
        assertEquals("Play", root.findViewById(R.id.playback_icon).getContentDescription().toString());
        assertEquals(Collections.singletonList(url("show")), loadedUrls);
    }

    @Test
    public void gridCardShowsEachItemsTexts() throws Exception {
        // Template 52 grid with four descriptive items under 'Top picks'. Checking the first and
        // the last item covers both ends of the grid.
        final View root = bind(new LauncherDescriptiveBuilderFactory().getDescriptiveImageHeaderTemplate(52,
                descriptive(4), text("Top picks")).build());

        assertShows(root, "Top picks", "Title 1", "Byline 1", "Title 4", "Byline 4");
        // One image request per item, four in all; order is not checked here.
        assertEquals(4, loadedUrls.size());
    }

    @Test
    public void localNewsGridShowsEachArticleWithItsAgeAndHidesTheSpareSlots() throws Exception {
        // Template 74 built with three articles, the header 'Local news' and the footer 'More from
        // your area'.
        final View root = bind(new LauncherTimedDescriptiveBuilderFactory().getTimedDescriptiveHeaderFooterTemplate(74,
                articles(3), text("Local news"), text("More from your area")).build());

        assertShows(root, "Local news", "More from your area", "Title 1", "Byline 3");
        for (int i = 0; i < 3; i++) {
            // The layout has fixed item slots with ids item_0 to item_3, and the array picks the
            // i-th one. The three articles fill the first three slots.
            final View article = root.findViewById(new int[] {R.id.item_0, R.id.item_1, R.id.item_2}[i]);
            assertEquals("1 hour ago", ((TextView) article.findViewById(R.id.time)).getText().toString());
        }
        // With three articles the fourth slot must be GONE, which takes no space; INVISIBLE would
        // fail this check.
        assertEquals(View.GONE, root.findViewById(R.id.item_3).getVisibility());
        assertEquals(Arrays.asList(url("cover1"), url("cover2"), url("cover3")), loadedUrls);
    }

    @Test
    public void newsCarouselShowsItsSourceIconAndEachArticleWithItsAge() throws Exception {
        // Template 93 with a source image, two articles and the header 'Headlines'.
        final View root = bind(new LauncherTimedDescriptiveEditorialBuilderFactory()
                .getEditorialTimedDescriptiveHeaderTemplate(93, new ImageItem.Builder(url("source"), "News source")
                        .build(), articles(2), text("Headlines")).build());

        assertShows(root, "Headlines", "Title 1", "Title 2");
        final RecyclerView list = carousel(root, 2);
        // The second carousel child must render its article's age.
        assertEquals("1 hour ago", ((TextView) list.getChildAt(1).findViewById(R.id.time)).getText().toString());
        // The source image is requested first, then the covers in item order.
        assertEquals(Arrays.asList(url("source"), url("cover1"), url("cover2")), loadedUrls);
    }

    @Test
    public void editorialRecommendationRowShowsItsEditorialTextLinkAndCovers() throws Exception {
        // Template 125 with three images, a header, a footer, an editorial string and a 'See all'
        // link; all four texts must be shown.
        final View root = bind(new LauncherTextualImageEditorialBuilderFactory()
                .getTextualImageEditorialImageHeaderFooterTemplateBuilder(125, images(3), text("Picked for you"),
                        text("Updated daily"), "Because you watched The Show", text("See all")).build());

        assertShows(root, "Picked for you", "Updated daily", "Because you watched The Show", "See all");
        carousel(root, 3);
        assertEquals(Arrays.asList(url("cover1"), url("cover2"), url("cover3")), loadedUrls);
    }

    @Test
    public void libraryRecommendationRowShowsEachItemsTexts() throws Exception {
        // Template 113 with three descriptive items and editorial text. The editorial text is set
        // but not asserted here.
        final View root = bind(new LauncherTextEditorialTemplateFactory().getTextEditorialDescriptiveHeaderTemplate(
                113, descriptive(3), text("More like your books")).withEditorialText("Readers also enjoyed").build());

        assertShows(root, "More like your books", "Title 1", "Byline 1", "Title 3", "Byline 3");
        carousel(root, 3);
        assertEquals(Arrays.asList(url("cover1"), url("cover2"), url("cover3")), loadedUrls);
    }

    @Test
    public void eventsRowShowsALiveEventWithItsApp() throws Exception {
        // The event runs from one minute ago to one hour ahead, so the current time falls inside
        // it.
        final long now = System.currentTimeMillis();
        final EventsDescriptiveImageItem game = new EventsDescriptiveImageItem.Builder(descriptive(1).get(0),
                new DescriptiveImageItem.Builder(url("app"), "Sports app", "Sports app").build(),
                now - 60_000L, now + 3_600_000L).build();
        // Template 147 with no footer (null) and the event descriptions 'LIVE', 'Just missed' and
        // 'Ended'.
        final View root = bind(new LauncherEventsDescriptiveBuilderFactory().getEventsDescriptiveHeaderFooterTemplate(
                147, Collections.singletonList(game), text("Live events"), null,
                new EventsDescription.Builder("LIVE", "Just missed", "Ended").build()).build());

        assertShows(root, "Live events", "Title 1", "Byline 1", "LIVE", "Sports app");
        carousel(root, 1);
        // The event's cover is requested first, then its app's image.
        assertEquals(Arrays.asList(url("cover1"), url("app")), loadedUrls);
    }

    @Test
    public void eventItemViewRecycledFromAnEndedToAnUpcomingEventNoLongerShowsTheJustMissedText() throws Exception {
        // Two events of 3,600,000 ms each. The first started two hours ago and so ended an hour
        // ago; the second starts in two hours.
        final long now = System.currentTimeMillis();
        final List<EventsDescriptiveImageItem> games = new ArrayList<>();
        for (long start : new long[] {now - 7_200_000L, now + 7_200_000L}) {
            games.add(new EventsDescriptiveImageItem.Builder(descriptive(1).get(0),
                    new DescriptiveImageItem.Builder(url("app"), "Sports app", "Sports app").build(),
                    start, start + 3_600_000L).build());
        }
        final RecyclerView list = carousel(bind(new LauncherEventsDescriptiveBuilderFactory()
                .getEventsDescriptiveHeaderFooterTemplate(147, games, text("Live events"), null,
                        new EventsDescription.Builder("LIVE", "Just missed", "Ended").build()).build()), 2);
        // The holder at position 0 shows the ended event, with both 'Just missed' and 'Ended'.
        final RecyclerView.ViewHolder endedHolder = list.findViewHolderForAdapterPosition(0);
        assertShows(endedHolder.itemView, "Just missed", "Ended");

        // Rebinds that same holder to position 1, the upcoming event, as RecyclerView does when it
        // reuses a view. Text from the ended event must not carry over.
        list.getAdapter().bindViewHolder(endedHolder, 1);

        assertShows(endedHolder.itemView, "Title 1");
        // findText skips views that are not shown, so hiding the old text passes as well as
        // clearing it.
        assertNull(findText(endedHolder.itemView, "Just missed"));
    }

    @Test
    public void identityCardGreetsTheUserWithTheirAvatarAndInfo() throws Exception {
        // Template 61 whose title format holds ${userName}; bind supplied 'Sam' through
        // IdentityDisplay.
        final View root = bind(new LauncherUserInfoTemplateFactory().getUserInfoTemplateBuilder(61,
                new UserItem.Builder("Your avatar").withTitleFormat("Hello ${userName}").build())
                .withPrimaryInfo(text("3 new apps")).withSecondaryInfo(text("2 downloads")).build());

        assertShows(root, "Hello Sam", "3 new apps", "2 downloads");
        // Exactly one image request for the whole card.
        assertEquals(1, loadedUrls.size());
        final View avatar = root.findViewById(R.id.template_61_user_avatar);
        // The avatar's laid-out height must equal the template_61_avatar dimension in pixels, not
        // the card's full height.
        assertEquals(root.getResources().getDimensionPixelSize(R.dimen.template_61_avatar), avatar.getHeight());
    }

    @Test
    public void weatherCardShowsTheConditionsAndOpensTheHourlyForecast() throws Exception {
        // Current conditions: the location, three temperature lines and a CLOUDY forecast.
        final Template84 now = new Template84.Builder().withLocation(text("Seattle, WA"))
                .withTemperature(text("74°", "80°", "62°")).withWeatherForecast(WeatherForecast.CLOUDY).build();
        final List<ForecastCell> hours = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            // Hours 11, 12 and 13, each with temperature 74 + i: 75°, 76° and 77°.
            hours.add(new ForecastCell("2030-06-01T1" + i + ":00:00", WeatherForecast.SUNNY, text((74 + i) + "°")));
        }
        // Template 86 drawer with an hourly page of three cells and an empty daily page.
        final View root = bind((Template) new LauncherDrawerBuilderFactory().getPagedDrawerTemplateBuilder(86, now)
                .withPage(WeatherForecastType.HOURLY.getType(), hours)
                .withPage(WeatherForecastType.DAILY.getType(), new ArrayList<ForecastCell>()).build());

        assertShows(root, "Seattle, WA", "74°", "80°", "62°");
        // The extended forecast view must be absent from the tree before the click, not merely
        // hidden.
        assertNull(root.findViewById(R.id.extended_forecast));

        // performClick returns true only if the main area has a click listener. The two-second
        // idle then runs the delayed main-looper work before the forecast is looked up.
        assertTrue(root.findViewById(R.id.main_template).performClick());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertNotNull(root.findViewById(R.id.extended_forecast));
        // The opened drawer must show the hourly page's temperatures.
        assertShows(root, "75°", "76°", "77°");
    }

    /**
     * A card aggregated the way the launcher's WrapperHeaderAggregateCardTemplate aggregates it:
     * the parent card's header (and footer) over its child cards' templates, whose images it
     * exposes as its own.
     */
    private static final class Aggregate extends WrapperTemplate implements HeaderDisplay, FooterDisplay, SectionInfo {
        /**
         * Kept as its base type for the template id, and cast to HeaderDisplay or FooterDisplay
         * only when asked. The header cast throws ClassCastException if the parent has no header.
         */
        private final BaseItemTemplate<? extends Item> parentTemplate;
        /**
         * The child templates double as the aggregate's items, so each child card is one item of
         * the row.
         */
        private final List<? extends Template> children;

        Aggregate(BaseItemTemplate<? extends Item> parentTemplate, List<? extends Template> children) {
            // The overrides below answer the items, count and images from the children, and the
            // header, footer and ids from the parent.
            super(parentTemplate);
            this.parentTemplate = parentTemplate;
            this.children = children;
        }

        @Override
        public List<? extends Item> getItems() {
            return children;
        }

        @Override
        public int getItemCount() {
            return children.size();
        }

        @Override
        public List<? extends ImageItem> getImages() {
            // Concatenates each child's images in child order; for example, two playback children
            // with one image each give two images.
            final List<ImageItem> images = new ArrayList<>();
            for (Template child : children) {
                images.addAll(child.getImages());
            }
            return images;
        }

        @Override
        public TextItem getHeaderLines() {
            return ((HeaderDisplay) parentTemplate).getHeaderLines();
        }

        @Override
        public TextItem getFooter() {
            // A parent without a footer gives null instead of throwing.
            return parentTemplate instanceof FooterDisplay ? ((FooterDisplay) parentTemplate).getFooter() : null;
        }

        @Override
        public String getProducerId() {
            // Ids are derived from the parent's template id, for example 'Producer96' and
            // 'CARD_96'.
            return "Producer" + parentTemplate.getTemplateId();
        }

        @Override
        public String getCardId() {
            return "CARD_" + parentTemplate.getTemplateId();
        }
    }

    /**
     * The same check as assertShows, but for any view: it must be shown and laid out with positive
     * height.
     */
    private static void assertShown(View view) {
        assertTrue(view.isShown());
        assertTrue("no height", view.getHeight() > 0);
    }

    /** A continue-watching child card (template 51) whose item has the given progress. */
    private static Template playback(String name, int progress, AndroidIntentAction action) throws Exception {
        // The name serves as the URL name, the title and the content description. Progress is read
        // against a maximum of 100, as assertProgress expects.
        final DescriptiveImageItem main = new DescriptiveImageItem.Builder(url(name), name, name)
                .withContentProgress(progress).build();
        final PlayBackItem.Builder control = new PlayBackItem.Builder().withPlayBackControl(PlayBackControl.PLAY)
                .withPlayBackInfo("Continue");
        // The action is optional; the combined continue test passes one carrying the apps content
        // type extra.
        if (action != null) {
            control.withPrimaryAction(action);
        }
        return new LauncherPlayBackDescriptiveBuilderFactory().getPlayBackDescriptiveTemplate(51,
                Collections.singletonList(new PlayBackDescriptiveImageItem.Builder(main, control.build()).build()))
                .build();
    }

    /** A row card aggregating child cards, as the Up Next and combined continue cards are. */
    private static Template row(int templateId, Template... children) throws Exception {
        // The parent is an empty-header template with the given id and the header 'Continue'. The
        // cast assumes getEmptyHeaderTemplate builds exactly that type.
        return new Aggregate((EmptyHeaderTemplate) new LauncherEmptyBuilderFactory().getEmptyHeaderTemplate(
                templateId, text("Continue")).build(), Arrays.asList(children));
    }

    private static void assertProgress(View item, int progress) {
        // The bar must be visible and determinate, with the given progress out of 100.
        final ProgressBar bar = item.findViewById(R.id.progressBar);
        assertTrue(bar.isShown());
        assertEquals(progress, bar.getProgress());
        assertEquals(100, bar.getMax());
    }

    @Test
    public void wideEditorialRowShowsItsCoversBelowItsEditorial() throws Exception {
        // Template 126 with two covers, a header, a footer, an editorial string and a link.
        final View root = bind(new LauncherTextualImageEditorialBuilderFactory()
                .getTextualImageEditorialImageHeaderFooterTemplateBuilder(126, Arrays.asList(
                        new ImageItem.Builder(url("cover1"), "Cover 1").build(),
                        new ImageItem.Builder(url("cover2"), "Cover 2").build()), text("Picked for you"),
                        text("Updated daily"), "Because you watched The Show", text("See all")).build());

        // Both covers and the editorial text must be shown with positive height, so neither one
        // takes all the room from the other.
        final RecyclerView list = carousel(root, 2);
        for (int i = 0; i < 2; i++) {
            assertShown(list.getChildAt(i).findViewById(R.id.cover));
        }
        assertShown(root.findViewById(R.id.editorial_text));
        assertEquals(Arrays.asList(url("cover1"), url("cover2")), loadedUrls);
    }

    @Test
    public void libraryHeadlinesRowShowsEachArticlesAge() throws Exception {
        // Two articles timed one hour back, with cover URLs news1 and news2.
        final List<TimedDescriptiveImageItem> articles = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            articles.add(new TimedDescriptiveImageItem.Builder(
                    new DescriptiveImageItem.Builder(url("news" + i), "Title " + i, "News " + i).build(),
                    new TimeItem.Builder(System.currentTimeMillis() - 3_600_000L, "%s").build()).build());
        }
        // Library section 96 whose single child is a template 107 headlines row, wrapped in
        // WrapperRowTemplate with the producer id 'LibraryProducerHeadlines'.
        final View root = bind(new Aggregate((EmptyHeaderFooterTemplate) new LauncherEmptyBuilderFactory()
                .getEmptyHeaderFooterTemplate(96, text("News"), text("All news")).build(),
                Collections.singletonList(new WrapperRowTemplate(
                        new LauncherTimedDescriptiveBuilderFactory.TimedDescriptiveHeaderTailActionTemplateBuilder(
                                107, articles, text("Headlines")).build(), "LibraryProducerHeadlines"))));

        // The section lays out its child rows in library_child_container. One wrapped child gives
        // one row, and that row's own carousel holds the two articles.
        final RecyclerView rows = root.findViewById(R.id.library_child_container);
        assertEquals(1, rows.getChildCount());
        final RecyclerView list = carousel(rows.getChildAt(0), 2);
        for (int i = 0; i < 2; i++) {
            final TextView age = list.getChildAt(i).findViewById(R.id.time);
            // assertNotNull fails with a clear message if the item layout has no time view;
            // otherwise assertShown would throw a NullPointerException.
            assertNotNull(age);
            assertShown(age);
            assertEquals("1 hour ago", age.getText().toString());
        }
    }

    @Test
    public void upNextAndCombinedContinueItemsShowTheirProgress() throws Exception {
        // Template 127 row holding one playback child at progress 40.
        RecyclerView list = carousel(bind(row(127, playback("show", 40, null))), 1);
        assertProgress(list.getChildAt(0), 40);

        // Removes the first card so only the second is attached and laid out.
        parent.removeAllViews();
        // The CONTENT_TYPE extra marks the second child of the combined row as an app item.
        final AndroidIntentAction app = new AndroidIntentAction.Builder("com.example.OPEN",
                AndroidIntentAction.LaunchMode.ACTIVITY, "Open").withExtra("CONTENT_TYPE", "CONTENT_TYPE_APPS").build();
        // Template 123 combining two children at progress 40 and 70; each carousel child must show
        // its own progress.
        list = carousel(bind(row(123, playback("movie", 40, null), playback("game", 70, app))), 2);
        assertProgress(list.getChildAt(0), 40);
        assertProgress(list.getChildAt(1), 70);
        // The second item's primary text is its name, 'game'.
        assertEquals("game", ((TextView) list.getChildAt(1).findViewById(R.id.primary_text)).getText().toString());
    }

    @Test
    public void playbackCardOfAFilmShowsTheTimeLeft() throws Exception {
        // The time progress is 10 of 95 minutes, which leaves 95 − 10 = 85 minutes.
        final DescriptiveImageItem film = new DescriptiveImageItem.Builder(url("film"), "The Film", "The Film")
                .withSecondaryText("A film").withContentProgress(new com.amazon.firecard.template.SimpleTimeProgress(
                        10, 95, java.util.concurrent.TimeUnit.MINUTES)).build();
        final View root = bind(new LauncherPlayBackDescriptiveBuilderFactory().getPlayBackDescriptiveTemplate(51,
                Collections.singletonList(new PlayBackDescriptiveImageItem.Builder(film,
                        new PlayBackItem.Builder().withPlayBackControl(PlayBackControl.PLAY)
                                .withPlayBackInfo("Continue watching").build()).build()))
                .build());

        // The remaining 85 minutes must be shown as '1 hr, 25 min'.
        assertShows(root, "The Film", "1 hr, 25 min");
    }
}
