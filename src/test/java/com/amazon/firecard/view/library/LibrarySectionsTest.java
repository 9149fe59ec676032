/*
 * Builds sections the way the launcher groups them, binds them through the view builders from
 * ViewBuilderFactory, and drives them with real clicks on a Robolectric activity. Section supplies
 * the parent card's header and footer over its rows. bind attaches the builder's view once, binds
 * the section and idles the main looper. shownRows checks that every adapter row is laid out. For
 * the filter test, the FylFilters singleton holds the current filter per card id. The test rebinds
 * a new Section after each click, because a click only changes the filter and does not change the
 * rows.
 */
package com.amazon.firecard.view.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import amazon.fluid.widget.SmallCoverStateContainer;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.EmptyHeaderFooterTemplate;
import com.amazon.firecard.template.EmptyHeaderTemplate;
import com.amazon.firecard.template.FooterDisplay;
import com.amazon.firecard.template.HeaderDisplay;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.LauncherDescriptiveBuilderFactory;
import com.amazon.firecard.template.LauncherEmptyBuilderFactory;
import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.WrapperRowTemplate;
import com.amazon.firecard.template.WrapperTemplate;
import com.amazon.firecard.view.CoverHolderFrame;
import com.amazon.firecard.view.CropCircle;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.ViewBuilder;
import com.amazon.firecard.view.ViewBuilderFactory;
import com.amazon.firecard.view.actions.DefaultActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.foryoulibrary.FylFilterButton;
import com.amazon.firecard.view.foryoulibrary.FylFilters;
import com.amazon.firecard.view.foryoulibrary.FylFilters.FilterType;
import com.amazon.firecard.view.images.DefaultImageLoader;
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
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Library (96) and For-You-Library (135) sections bound as the launcher's
 * card adapter binds them, then expanded, collapsed and filtered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibrarySectionsTest {

    private Activity activity;
    private FrameLayout parent;
    /**
     * Every reporting callback does nothing, so bindView can report slots without any metrics
     * running.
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
        // The activity is built, set up and themed before the parent FrameLayout is made, so the
        // section layouts inflate against Theme_FireCardView.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.Theme_FireCardView);
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
    }

    /**
     * A section the way the launcher aggregates it: the parent card's header and footer over its
     * child cards, each child wrapped in a row.
     */
    private static final class Section extends WrapperTemplate
            implements HeaderDisplay, FooterDisplay, SectionInfo {
        /**
         * Kept apart from the superclass so that the header and footer can be read from it with
         * its own type.
         */
        private final BaseItemTemplate<? extends Item> parentTemplate;
        private final List<WrapperRowTemplate> rows;
        private final String cardId;

        /**
         * The rows list is stored as given, not copied, and each bind builds a new Section from a
         * fresh list.
         */
        Section(BaseItemTemplate<? extends Item> parentTemplate, String cardId, List<WrapperRowTemplate> rows) {
            super(parentTemplate);
            this.parentTemplate = parentTemplate;
            this.cardId = cardId;
            this.rows = rows;
        }

        @Override
        public List<? extends Item> getItems() {
            // The rows stand in as the section's items, so the count the adapter sees is the
            // number of rows.
            return rows;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public TextItem getHeaderLines() {
            // The parent must implement HeaderDisplay; any other parent throws ClassCastException
            // here.
            return ((HeaderDisplay) parentTemplate).getHeaderLines();
        }

        @Override
        public TextItem getFooter() {
            // A parent without a footer, such as the header-only For-You-Library parent, gives
            // null.
            return parentTemplate instanceof FooterDisplay ? ((FooterDisplay) parentTemplate).getFooter() : null;
        }

        @Override
        public String getProducerId() {
            return "LibraryProducer";
        }

        @Override
        public String getCardId() {
            return cardId;
        }
    }

    /**
     * Each row wraps a header-tail-action template of the given id, holding two
     * DescriptiveImageItems titled after the row. The producer id joins "LibraryProducer" to the
     * title, so "Reading" gives "LibraryProducerReading".
     */
    private static WrapperRowTemplate row(int templateId, String title) throws Exception {
        final List<DescriptiveImageItem> items = Arrays.asList(
                new DescriptiveImageItem.Builder("https://images.example/" + title + "1.png", title + " 1", title).build(),
                new DescriptiveImageItem.Builder("https://images.example/" + title + "2.png", title + " 2", title).build());
        return new WrapperRowTemplate(new LauncherDescriptiveBuilderFactory.HeaderTailActionTemplateBuilder(
                templateId, items, new TextItem.Builder(title).build()).build(), "LibraryProducer" + title);
    }

    private ViewBuilder bind(ViewBuilder builder, Section section) {
        // The view is attached only the first time, so a rebind reuses the same attached view and
        // its state.
        if (builder.getView().getParent() == null) {
            parent.addView(builder.getView());
        }
        // The section's card id doubles as the card id passed to bindView, which is how the filter
        // rows find their FylFilters entry.
        builder.bindView(section, new DefaultImageLoader(), new DefaultActionExecutor(),
                DownloadDataProvider.DEFAULT, "US", section.getCardId(), snapshot);
        // Idling runs the work that binding posts, so the asserts see the laid-out rows.
        ShadowLooper.idleMainLooper();
        return builder;
    }

    private static void click(View view) {
        assertTrue(view.performClick());
        // The click must be handled, and the looper is then idled for one second so work posted
        // after the click has run before the asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static int shownRows(BaseSectionViewBuilder section) {
        final RecyclerView rows = section.getView().findViewById(R.id.library_child_container);
        // An adapter count equal to the child count means every row the adapter holds is laid out,
        // so the child count is the number of rows shown.
        assertEquals(rows.getAdapter().getItemCount(), rows.getChildCount());
        return rows.getChildCount();
    }

    @Test
    public void librarySectionExpandsAndCollapsesFromItsButton() throws Exception {
        // There are three rows of template 98, so the collapsed section is expected to show one of
        // them and the expanded section all three.
        final Section section = new Section((EmptyHeaderFooterTemplate) new LauncherEmptyBuilderFactory().getEmptyHeaderFooterTemplate(96,
                new TextItem.Builder("Books").build(), new TextItem.Builder("See all books").build()).build(),
                "LIBRARY_BOOKS", Arrays.asList(row(98, "Reading"), row(98, "Kindle"), row(98, "Audible")));
        final BaseSectionViewBuilder builder = (BaseSectionViewBuilder) bind(
                ViewBuilderFactory.getViewBuilder(96, parent, ViewBuilder.DetailLayoutState.HIDDEN), section);
        final Button toggle = builder.getView().findViewById(R.id.expand_collapse_button);
        final View footer = builder.getView().findViewById(R.id.footer);

        assertEquals(ExpansionStateResponder.State.COLLAPSED, builder.getState());
        assertEquals(1, shownRows(builder));
        assertEquals(activity.getString(R.string.expand_collapse_show_more), toggle.getText().toString());

        // Expanding shows all three rows and the footer, flips the button label to show-less and
        // records the expanded state.
        click(toggle);
        assertEquals(ExpansionStateResponder.State.EXPANDED, builder.getState());
        assertEquals(3, shownRows(builder));
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals(activity.getString(R.string.expand_collapse_show_less), toggle.getText().toString());
        assertTrue(builder.getExpandState().getExpanded());

        // Collapsing goes back to one row, hides the footer with GONE and clears the stored
        // expanded flag.
        click(toggle);
        assertEquals(ExpansionStateResponder.State.COLLAPSED, builder.getState());
        assertEquals(1, shownRows(builder));
        assertEquals(View.GONE, footer.getVisibility());
        assertFalse(builder.getExpandState().getExpanded());
    }

    @Test
    public void forYouLibraryFilterButtonsNarrowTheRows() throws Exception {
        final String cardId = "FYL_BOOKS";
        // LinkedHashMap keeps the rows in insertion order, so a filtered section lists Downloaded,
        // Sideloaded and Started in that order.
        final Map<WrapperRowTemplate, Set<FilterType>> rows = new LinkedHashMap<>();
        rows.put(row(136, "Downloaded"), EnumSet.of(FilterType.ALL, FilterType.DOWNLOADS));
        rows.put(row(136, "Sideloaded"), EnumSet.of(FilterType.ALL, FilterType.DOWNLOADS));
        rows.put(row(136, "Started"), EnumSet.of(FilterType.ALL, FilterType.CONTINUE));
        // FylFilters is a shared singleton; the card is registered with three filters, and ALL is
        // the one it starts on.
        final FylFilters filters = FylFilters.getInstance();
        filters.registerCardId(cardId, Arrays.asList(FilterType.ALL, FilterType.DOWNLOADS, FilterType.CONTINUE),
                FilterType.ALL);
        final List<Boolean> userChanges = new ArrayList<>();
        // The listener records only the userRequested flag of each change, so the test can check
        // that a tap counts as a user change.
        filters.registerChangeListener((current, changedCardId, userRequested) -> userChanges.add(userRequested));

        final BaseSectionViewBuilder builder = (BaseSectionViewBuilder) ViewBuilderFactory.getViewBuilder(135,
                parent, ViewBuilder.DetailLayoutState.HIDDEN);
        bindFiltered(builder, cardId, rows);
        final RecyclerView filterRow = builder.getView().findViewById(R.id.fyl_filter_row);
        final View collapsedSpace = builder.getView().findViewById(R.id.collapsed_section_additional_space);
        // The three filter buttons match the three registered filter types, and all three rows
        // pass ALL.
        assertEquals(3, filterRow.getChildCount());
        assertEquals(3, shownRows(builder));
        // With all three rows shown, the section starts expanded.
        assertEquals(ExpansionStateResponder.State.EXPANDED, builder.getState());
        assertTrue(filterButton(filterRow, FilterType.ALL).isSelected());

        // As the launcher's card source does on a filter change, the section is rebuilt from the
        // rows the chosen filter holds and bound again.
        click(filterButton(filterRow, FilterType.DOWNLOADS));
        // The click alone changes the current filter; the rows change only after the rebind below.
        assertEquals(FilterType.DOWNLOADS, filters.getCurrentFilter(cardId));
        assertEquals(Boolean.TRUE, userChanges.get(userChanges.size() - 1));
        bindFiltered(builder, cardId, rows);
        // DOWNLOADS keeps Downloaded and Sideloaded, which gives two rows.
        assertEquals(2, shownRows(builder));
        assertTrue(filterButton(filterRow, FilterType.DOWNLOADS).isSelected());
        assertFalse(filterButton(filterRow, FilterType.ALL).isSelected());

        click(filterButton(filterRow, FilterType.CONTINUE));
        bindFiltered(builder, cardId, rows);
        // CONTINUE keeps only Started; with one row the section collapses and shows its extra
        // collapsed spacing.
        assertEquals(1, shownRows(builder));
        assertEquals(ExpansionStateResponder.State.COLLAPSED, builder.getState());
        assertEquals(View.VISIBLE, collapsedSpace.getVisibility());

        // Going back to ALL shows all three rows again, expands the section and hides the
        // collapsed spacing with GONE.
        click(filterButton(filterRow, FilterType.ALL));
        bindFiltered(builder, cardId, rows);
        assertEquals(3, shownRows(builder));
        assertEquals(ExpansionStateResponder.State.EXPANDED, builder.getState());
        assertEquals(View.GONE, collapsedSpace.getVisibility());
    }

    private void bindFiltered(BaseSectionViewBuilder builder, String cardId,
                              Map<WrapperRowTemplate, Set<FilterType>> rows) throws Exception {
        // The rows are picked from the filter that FylFilters holds now, so this must run after a
        // click for that click to take effect.
        final FilterType filter = FylFilters.getInstance().getCurrentFilter(cardId);
        final List<WrapperRowTemplate> shown = new ArrayList<>();
        for (Map.Entry<WrapperRowTemplate, Set<FilterType>> row : rows.entrySet()) {
            if (row.getValue().contains(filter)) {
                shown.add(row.getKey());
            }
        }
        // The For-You-Library parent has a header and no footer, so the Section's getFooter gives
        // null for it.
        bind(builder, new Section((EmptyHeaderTemplate) new LauncherEmptyBuilderFactory().getEmptyHeaderTemplate(135,
                new TextItem.Builder("Your library").build()).build(), cardId, shown));
    }

    private FylFilterButton filterButton(RecyclerView filterRow, FilterType type) {
        // Buttons are found by their shown label, built from the filter type's display-name
        // resource.
        final String label = activity.getString(type.getDisplayNameResourceId());
        for (int i = 0; i < filterRow.getChildCount(); i++) {
            final FylFilterButton button = filterRow.getChildAt(i).findViewById(R.id.fyl_filter_button);
            if (label.contentEquals(button.getText())) {
                return button;
            }
        }
        // assertNotNull on null always fails, so a missing button stops the test with its label in
        // the message; the return below is never reached.
        assertNotNull("no filter button " + label, null);
        return null;
    }
}
