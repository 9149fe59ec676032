/*
 * Renders a carousel row card in a Robolectric activity on a 1280 by 720 dp screen and checks
 * where its parts land after layout. The test builds four descriptive items into a template 98
 * card with a 'Reading' header, gets the matching builder from ViewBuilderFactory with the detail
 * layout hidden, and gives it the card id. It attaches the builder's view to a frame before
 * binding and then idles the main looper so queued layout runs. It then reads the header and item
 * list bounds straight from the laid-out views.
 */
package com.amazon.firecard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import amazon.fluid.widget.SmallCoverStateContainer;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.LauncherDescriptiveBuilderFactory;
import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.view.actions.DefaultActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.DefaultImageLoader;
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
 * Card views, carousel rows: a row card bound as the launcher's card list binds it shows its
 * header above the carousel and lays its items side by side, one view per item (a row root with
 * no orientation put the header beside the carousel; a match_parent item root let one item fill
 * the row).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w1280dp-h720dp")
public class CarouselRowLayoutTest {

    /**
     * The snapshot only has to satisfy bindView's signature: every slot report and removal is
     * dropped, because this test checks layout alone.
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

    @Test
    public void rowShowsItsHeaderAboveItsItemsLaidSideBySide() throws Exception {
        // setup() takes the activity through create, start and resume, so the content view set
        // below is measured and laid out when the looper idles.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is applied before any card view is created, so the views inflated below pick
        // up Theme_FireCardView.
        activity.setTheme(R.style.Theme_FireCardView);
        final FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        final List<DescriptiveImageItem> items = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            items.add(new DescriptiveImageItem.Builder("https://images.example/" + i + ".png", "Book " + i,
                    "Books").build());
        }
        final Template row = new LauncherDescriptiveBuilderFactory.HeaderTailActionTemplateBuilder(98, items,
                new TextItem.Builder("Reading").build()).build();

        // Template id 98 selects the builder. The cast that follows assumes it is a
        // StatefulTemplateViewBuilder, and a ClassCastException there means the factory returned
        // another kind.
        final ViewBuilder builder = ViewBuilderFactory.getViewBuilder(98, parent, ViewBuilder.DetailLayoutState.HIDDEN);
        ((StatefulTemplateViewBuilder) builder).setTemplateId("card-1");
        // The view joins the hierarchy before bindView so that, once the looper runs, it is laid
        // out at the activity's full 1280dp width.
        parent.addView(builder.getView());
        builder.bindView(row, new DefaultImageLoader(), new DefaultActionExecutor(), DownloadDataProvider.DEFAULT,
                "US", "card-1", snapshot);
        // RecyclerView creates and positions its children only during a layout pass, so without
        // this idle the list has no children and every bound reads zero.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        final View header = builder.getView().findViewById(R.id.header);
        final RecyclerView list = builder.getView().findViewById(R.id.item_list);
        // The message prints both edges so a failure shows the overlap, for example 'header 120
        // over list 80'.
        assertTrue("header " + header.getBottom() + " over list " + list.getTop(),
                header.getBottom() <= list.getTop());
        // Four items must give four attached children. Item views too wide for the row would leave
        // fewer attached and lower the count.
        assertEquals(4, list.getChildCount());
        // The first item has to end at or before the second item starts. Equal edges pass, so
        // items may touch but not overlap.
        assertTrue(list.getChildAt(0).getRight() <= list.getChildAt(1).getLeft());
    }
}
