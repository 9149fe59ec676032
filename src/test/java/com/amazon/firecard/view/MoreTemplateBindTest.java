package com.amazon.firecard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.EmptyHeaderFooterTemplate;
import com.amazon.firecard.template.EmptyHeaderTemplate;
import com.amazon.firecard.template.FooterDisplay;
import com.amazon.firecard.template.HeaderDisplay;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.LauncherEmptyBuilderFactory;
import com.amazon.firecard.template.LauncherPlayBackDescriptiveBuilderFactory;
import com.amazon.firecard.template.LauncherTextualImageEditorialBuilderFactory;
import com.amazon.firecard.template.LauncherTimedDescriptiveBuilderFactory;
import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.template.PlayBackControl;
import com.amazon.firecard.template.PlayBackDescriptiveImageItem;
import com.amazon.firecard.template.PlayBackItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.TimeItem;
import com.amazon.firecard.template.TimedDescriptiveImageItem;
import com.amazon.firecard.template.WrapperRowTemplate;
import com.amazon.firecard.template.WrapperTemplate;
import com.amazon.firecard.view.actions.DefaultActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.DefaultImageLoader;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.library.SectionInfo;
import com.amazon.firecard.view.metrics.ReportableSnapshot;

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
 * Card views, job 1 (render a template as a bound view) for the templates whose layouts
 * TemplateFamiliesBindTest does not bind: the wide editorial recommendation row (126), the library
 * headlines row (107) and the playback items of the Up Next (127) and combined continue (123)
 * rows, each bound through ViewBuilderFactory as the launcher's card list binds it. Layouts this
 * caught: the wide row's editorial area took the whole card so its covers got no room, the
 * headline item had no time view its adapter reads (NullPointerException), and the playback bars
 * were indeterminate spinners that ignored their progress.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w1280dp-h720dp")
public class MoreTemplateBindTest {

    private FrameLayout parent;
    private final List<String> loadedUrls = new ArrayList<>();

    /** Records each requested URL and hands back a blank drawable of the requested size. */
    private final ImageLoader imageLoader = new DefaultImageLoader() {
        @Override
        public void loadThumbnail(String url, DrawableAcceptor acceptor, int width, int height,
                                  int placeholderWidth, int placeholderHeight, String cardId) {
            loadedUrls.add(url);
            final GradientDrawable image = new GradientDrawable();
            image.setSize(width, height);
            acceptor.setDrawable(image);
        }
    };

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

    /**
     * A card aggregated the way the launcher's WrapperHeaderAggregateCardTemplate aggregates it:
     * the parent card's header (and footer) over its child cards' templates, whose images it
     * exposes as its own.
     */
    private static final class Aggregate extends WrapperTemplate implements HeaderDisplay, FooterDisplay, SectionInfo {
        private final BaseItemTemplate<? extends Item> parentTemplate;
        private final List<? extends Template> children;

        Aggregate(BaseItemTemplate<? extends Item> parentTemplate, List<? extends Template> children) {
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
            return parentTemplate instanceof FooterDisplay ? ((FooterDisplay) parentTemplate).getFooter() : null;
        }

        @Override
        public String getProducerId() {
            return "Producer" + parentTemplate.getTemplateId();
        }

        @Override
        public String getCardId() {
            return "CARD_" + parentTemplate.getTemplateId();
        }
    }

    @Before
    public void setUp() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.Theme_FireCardView);
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
    }

    /** As CardListAdapter does: builder by view type, card id pushed in, then bindView. */
    private View bind(Template template) {
        final String cardId = "card-" + template.getTemplateId();
        final ViewBuilder builder = ViewBuilderFactory.getViewBuilder(
                ViewBuilderFactory.getViewType(template.getTemplateId(), cardId, 0), parent);
        if (builder instanceof StatefulTemplateViewBuilder) {
            ((StatefulTemplateViewBuilder) builder).setTemplateId(cardId);
        }
        parent.addView(builder.getView());
        builder.bindView(template, imageLoader, new DefaultActionExecutor(), DownloadDataProvider.DEFAULT,
                "US", cardId, snapshot);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return builder.getView();
    }

    private static TextItem text(String... lines) throws Exception {
        return new TextItem.Builder(lines).build();
    }

    private static String url(String name) {
        return "https://images.example/" + name + ".png";
    }

    /** The carousel's item views, checked to be one per item. */
    private static RecyclerView carousel(View root, int itemCount) {
        final RecyclerView list = root.findViewById(R.id.item_list);
        assertEquals(itemCount, list.getAdapter().getItemCount());
        assertEquals(itemCount, list.getChildCount());
        return list;
    }

    private static void assertShown(View view) {
        assertTrue(view.isShown());
        assertTrue("no height", view.getHeight() > 0);
    }

    /** A continue-watching child card (template 51) whose item has the given progress. */
    private static Template playback(String name, int progress, AndroidIntentAction action) throws Exception {
        final DescriptiveImageItem main = new DescriptiveImageItem.Builder(url(name), name, name)
                .withContentProgress(progress).build();
        final PlayBackItem.Builder control = new PlayBackItem.Builder().withPlayBackControl(PlayBackControl.PLAY)
                .withPlayBackInfo("Continue");
        if (action != null) {
            control.withPrimaryAction(action);
        }
        return new LauncherPlayBackDescriptiveBuilderFactory().getPlayBackDescriptiveTemplate(51,
                Collections.singletonList(new PlayBackDescriptiveImageItem.Builder(main, control.build()).build()))
                .build();
    }

    /** A row card aggregating child cards, as the Up Next and combined continue cards are. */
    private static Template row(int templateId, Template... children) throws Exception {
        return new Aggregate((EmptyHeaderTemplate) new LauncherEmptyBuilderFactory().getEmptyHeaderTemplate(
                templateId, text("Continue")).build(), Arrays.asList(children));
    }

    private static void assertProgress(View item, int progress) {
        final ProgressBar bar = item.findViewById(R.id.progressBar);
        assertTrue(bar.isShown());
        assertEquals(progress, bar.getProgress());
        assertEquals(100, bar.getMax());
    }

    @Test
    public void wideEditorialRowShowsItsCoversBelowItsEditorial() throws Exception {
        final View root = bind(new LauncherTextualImageEditorialBuilderFactory()
                .getTextualImageEditorialImageHeaderFooterTemplateBuilder(126, Arrays.asList(
                        new ImageItem.Builder(url("cover1"), "Cover 1").build(),
                        new ImageItem.Builder(url("cover2"), "Cover 2").build()), text("Picked for you"),
                        text("Updated daily"), "Because you watched The Show", text("See all")).build());

        final RecyclerView list = carousel(root, 2);
        for (int i = 0; i < 2; i++) {
            assertShown(list.getChildAt(i).findViewById(R.id.cover));
        }
        assertShown(root.findViewById(R.id.editorial_text));
        assertEquals(Arrays.asList(url("cover1"), url("cover2")), loadedUrls);
    }

    @Test
    public void libraryHeadlinesRowShowsEachArticlesAge() throws Exception {
        final List<TimedDescriptiveImageItem> articles = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            articles.add(new TimedDescriptiveImageItem.Builder(
                    new DescriptiveImageItem.Builder(url("news" + i), "Title " + i, "News " + i).build(),
                    new TimeItem.Builder(System.currentTimeMillis() - 3_600_000L, "%s").build()).build());
        }
        final View root = bind(new Aggregate((EmptyHeaderFooterTemplate) new LauncherEmptyBuilderFactory()
                .getEmptyHeaderFooterTemplate(96, text("News"), text("All news")).build(),
                Collections.singletonList(new WrapperRowTemplate(
                        new LauncherTimedDescriptiveBuilderFactory.TimedDescriptiveHeaderTailActionTemplateBuilder(
                                107, articles, text("Headlines")).build(), "LibraryProducerHeadlines"))));

        final RecyclerView rows = root.findViewById(R.id.library_child_container);
        assertEquals(1, rows.getChildCount());
        final RecyclerView list = carousel(rows.getChildAt(0), 2);
        for (int i = 0; i < 2; i++) {
            final TextView age = list.getChildAt(i).findViewById(R.id.time);
            assertNotNull(age);
            assertShown(age);
            assertEquals("1 hour ago", age.getText().toString());
        }
    }

    @Test
    public void upNextAndCombinedContinueItemsShowTheirProgress() throws Exception {
        RecyclerView list = carousel(bind(row(127, playback("show", 40, null))), 1);
        assertProgress(list.getChildAt(0), 40);

        parent.removeAllViews();
        final AndroidIntentAction app = new AndroidIntentAction.Builder("com.example.OPEN",
                AndroidIntentAction.LaunchMode.ACTIVITY, "Open").withExtra("CONTENT_TYPE", "CONTENT_TYPE_APPS").build();
        list = carousel(bind(row(123, playback("movie", 40, null), playback("game", 70, app))), 2);
        assertProgress(list.getChildAt(0), 40);
        assertProgress(list.getChildAt(1), 70);
        assertEquals("game", ((TextView) list.getChildAt(1).findViewById(R.id.primary_text)).getText().toString());
    }
}
