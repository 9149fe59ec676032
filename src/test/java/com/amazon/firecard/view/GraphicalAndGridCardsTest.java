/*
 * Binds two recommendation cards into one shared frame in a Robolectric activity and checks what
 * each one rendered. Both cards go through bind, which picks a builder by template id with the
 * detail layout hidden, gives stateful builders a card id and attaches the view. It then binds
 * with an image loader that answers at once and idles the main looper before returning the card's
 * item list. The same three image items feed the graphical carousel, which also has an editorial
 * image and a header, and the image row. The checks compare item counts and child positions.
 */
package com.amazon.firecard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import amazon.fluid.widget.SmallCoverStateContainer;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.LauncherEditorialBuilderFactory;
import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template24;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.view.actions.DefaultActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.DefaultImageLoader;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.ReportableSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Card views, recommendation cards: a graphical carousel (template 81) and an image row (template 24)
 * bound as the launcher's card list binds them. The carousel's overlay placeholder carries the editorial
 * description (its layout had no overlay view: NullPointerException); the image row lays one cover per
 * image side by side (it had no layout manager, an item root that was not a CoverHolderFrame, and a
 * match_parent item root that let one cover fill the row).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w1280dp-h720dp")
public class GraphicalAndGridCardsTest {

    /** Loads every image at once as a blank drawable of the requested size. */
    private final ImageLoader imageLoader = new DefaultImageLoader() {
        // Answers on the calling thread instead of fetching the URL, so each image slot holds a
        // drawable before bindView returns.
        @Override
        public void loadThumbnail(String url, DrawableAcceptor acceptor, int width, int height,
                                  int placeholderWidth, int placeholderHeight, String cardId) {
            final GradientDrawable image = new GradientDrawable();
            // setSize fixes the drawable's intrinsic width and height at the requested values, so
            // covers measure as they would with a real image loaded.
            image.setSize(width, height);
            acceptor.setDrawable(image);
        }
    };

    /**
     * A no-op snapshot: bindView requires one, and metrics are not under test here.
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

    /**
     * Each call adds one more card to the same FrameLayout, so both cards stay attached and
     * overlap on screen. Lookups go through each builder's own view, never through the parent. The
     * result is null if the card has no item_list view.
     */
    private RecyclerView bind(FrameLayout parent, int templateId, Template template) {
        final ViewBuilder builder = ViewBuilderFactory.getViewBuilder(templateId, parent,
                ViewBuilder.DetailLayoutState.HIDDEN);
        // Only stateful builders take a card id; any other kind passes through untouched. The id,
        // such as 'card-81', matches the card id passed to bindView.
        if (builder instanceof StatefulTemplateViewBuilder) {
            ((StatefulTemplateViewBuilder) builder).setTemplateId("card-" + templateId);
        }
        parent.addView(builder.getView());
        builder.bindView(template, imageLoader, new DefaultActionExecutor(),
                DownloadDataProvider.DEFAULT, "US", "card-" + templateId, snapshot);
        // The assertions read RecyclerView children, which exist only after the layout pass this
        // idle lets run.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return builder.getView().findViewById(R.id.item_list);
    }

    @Test
    public void graphicalCarouselDescribesItsEditorialAndImageRowShowsItsCovers() throws Exception {
        // setup() brings the activity to resumed, so views added under it are laid out when the
        // looper idles.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.Theme_FireCardView);
        final FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        final List<ImageItem> items = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            items.add(new ImageItem.Builder("https://images.example/" + i + ".png", "Item " + i).build());
        }
        final ImageItem editorial = new ImageItem.Builder("https://images.example/editorial.png", "Editorial")
                .build();

        // Template 81 gets the editorial image plus the three items under a 'Picks' header.
        final RecyclerView carousel = bind(parent, 81,
                new LauncherEditorialBuilderFactory().getEditorialHeaderTemplate(81, editorial, items,
                        new TextItem.Builder("Picks").build()).build());
        // Template 24 takes only the image list and has no header.
        final RecyclerView row = bind(parent, 24, new Template24.Builder().withItems(items).build());

        // The carousel's first child must hold the overlay view, described by the editorial item's
        // text 'Editorial'. If findViewById returns null there, the test ends in a
        // NullPointerException instead of an assertion failure.
        assertEquals("Editorial", carousel.getChildAt(0).findViewById(R.id.graphical_asset_overlay_view)
                .getContentDescription().toString());
        // Three images give three covers, and cover 0 ending at or before cover 1 begins shows
        // they sit side by side.
        assertEquals(3, row.getChildCount());
        assertTrue(row.getChildAt(0).getRight() <= row.getChildAt(1).getLeft());
    }
}
