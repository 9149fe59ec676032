package com.amazon.firelauncher.cardlist;

import amazon.fluid.widget.DownloadedToggle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Wrapper;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.library.BaseSectionViewBuilder;
import com.amazon.firecard.view.utils.ViewUtils;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.AppsGrid;
import com.amazon.firelauncher.channels.ContentChannels;
import com.amazon.firelauncher.images.ImageMemoryManagedIndexMapper;
import com.amazon.firelauncher.images.LibraryPlaceholderDelegate;
import com.amazon.firelauncher.rearrange.LibraryRearrangeOrderManager;
import com.amazon.firelauncher.restrictions.ParentalControlsRestrictionManager;
import com.amazon.firelauncher.restrictions.ParentalControlsRestrictionProvider;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.view.EmptyLibraryMessageViewModel;
import com.amazon.firelauncher.view.FixedViewAdapter;
import com.amazon.firelauncher.view.HideableViewModel;
import com.amazon.firelauncher.view.HideableViews;
import com.amazon.firelauncher.view.LibraryAdapter;
import com.amazon.firelauncher.view.LibraryDownloadedToggleViewModel;
import com.amazon.firelauncher.view.LibraryRearrangeButtonViewModel;
import com.amazon.firelauncher.view.NoDownloadedMessageViewModel;
import com.amazon.firelauncher.view.OfflineMessageViewModel;
import com.amazon.firelauncher.view.ParentalControlEmptyViewModel;
import com.amazon.firelauncher.view.RegisterMessageViewModel;
import com.amazon.firelauncher.view.ScrollingLinearRecyclerView;
import com.amazon.firelauncher.view.SectionExpandStates;
import com.amazon.firelauncher.view.ViewModel;
import com.amazon.firemetrics.MetricReporterProvider;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Library page of the card list. It keeps a list of view models and forwards each fragment
 * lifecycle callback to all of them, so every model sees the same create, start, resume, pause,
 * stop and destroy sequence as the fragment.
 */
public class LibraryFragment extends ContentPageFragment {

    private static final String TAG = FireLog.getTag(LibraryFragment.class);
    /**
     * The key is prefixed with TAG to keep it apart from other argument keys.
     */
    private static final String PARAM_IS_PABLO_LIBRARY = TAG + ".IS_PABLO_LIBRARY";

    private final List<ViewModel> viewModels = new ArrayList<>();
    private final SectionExpandStateRegistrar sectionExpandStateRegistrar = new SectionExpandStateRegistrar(ContentChannels.LIBRARY.getTargetId());
    private final ImageMemoryManagedIndexMapper immIndexMapper = new LibraryFragmentIndexMapper();

    // Set in onViewCreated, used until onDestroyView
    LibraryDownloadedToggleViewModel toggleViewModel;

    // Shared by all instances, only set once.
    private static Drawable.ConstantState errorIconDrawableFactory;

    public static LibraryFragment newInstance(final int screenId) {
        final LibraryFragment fragment = new LibraryFragment();
        fragment.setArguments(screenId, -1, ContentChannels.LIBRARY.getTargetId());
        // Relies on setArguments having created the arguments bundle; otherwise getArguments()
        // would be null here.
        fragment.getArguments().putBoolean(PARAM_IS_PABLO_LIBRARY, true);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Later code casts the application context to LauncherApp in several places, so a wrong
        // type fails here with a clear message rather than with a ClassCastException.
        final Context context = getContext().getApplicationContext();
        if (!(context instanceof LauncherApp)) {
            throw new IllegalStateException("Context is not a LauncherApp");
        }

        // The icon state is static, so all instances share one copy and only the first fragment
        // created loads it. It comes from application context resources, so it holds no activity.
        if (errorIconDrawableFactory == null) {
            errorIconDrawableFactory = context.getResources().getDrawable(R.drawable.ic_image_landscape).getConstantState();
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Made with each view: a page the pager detached gets a new view when attached again, but no onCreate.
        final Context context = getContext().getApplicationContext();
        LauncherApp launcherApp = (LauncherApp) context;
        toggleViewModel = new LibraryDownloadedToggleViewModel(
                context,
                LauncherState.getLibraryState(),
                launcherApp.getNetworkState(),
                MetricReporterProvider.getMetricReporter(context)
        );

        // The toggle model is added first, so it is the first to get onCreate in onActivityCreated
        // and the first to get every later callback.
        viewModels.add(toggleViewModel);
        // Added here because it needs the root view to find its loading views. Its onCreate runs
        // later, together with the other models.
        viewModels.add(new LibraryLoadingPrimaryViewModel(view, LauncherState.getLibraryState()));
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        RecyclerView.Adapter adapter = getAdapter();
        // Any non-null adapter must implement HideableViews, because the message models below show
        // and hide cards through it.
        if (adapter != null && !(adapter instanceof HideableViews)) {
            throw new IllegalArgumentException("Adapter is not a HideableView.");
        }
        HideableViews hideableViews = (HideableViews) adapter;
        viewModels.add(new EmptyLibraryMessageViewModel(getContext(), LauncherState.getLibraryState(), hideableViews));
        viewModels.add(new LibraryRearrangeButtonViewModel(((LauncherApp) this.getContext()
                .getApplicationContext()).getMapCache(), LauncherState.getLibraryState(), hideableViews
        ));
        viewModels.add(new OfflineMessageViewModel(getContext(), hideableViews, ((LauncherApp) this.getContext()
                .getApplicationContext()).getNetworkState()));
        viewModels.add(new NoDownloadedMessageViewModel(hideableViews, LauncherState.getLibraryState()));
        viewModels.add(new ParentalControlEmptyViewModel(
                LauncherState.getLibraryState().getDataSource(),
                hideableViews,
                new ParentalControlsRestrictionProvider(ParentalControlsRestrictionManager.getInstance())
        ));
        viewModels.add(new RegisterMessageViewModel(getContext(), hideableViews));
        viewModels.add(new LibraryLoadingSecondaryViewModel(getContext(), LauncherState.getLibraryState(), hideableViews));

        // Every model gets onCreate here, including the two added in onCreate and onViewCreated,
        // once all of them are in the list.
        for (ViewModel viewModel : viewModels) {
            viewModel.onCreate(savedInstanceState);
        }
    }

    @Override
    public void setAdapter(final RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null && !(adapter instanceof HideableViews)) {
            throw new IllegalArgumentException("Adapter is not a HideableView.");
        }
        HideableViews hideableViews = (HideableViews) adapter;
        // Rebinds the hideable models to the new adapter. Models that are not HideableViewModel
        // are left alone.
        for (ViewModel viewModel : viewModels) {
            if (viewModel instanceof HideableViewModel) {
                ((HideableViewModel) viewModel).setHideableViews(hideableViews);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        for (ViewModel viewModel : viewModels) {
            viewModel.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (ViewModel viewModel : viewModels) {
            viewModel.onResume();
        }
    }

    @Override
    public void onPause() {
        // Models are paused before the fragment, and stopped before it in onStop. This is the
        // reverse of start and resume, which call super first.
        for (ViewModel viewModel : viewModels) {
            viewModel.onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        for (ViewModel viewModel : viewModels) {
            viewModel.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Models are torn down with the view. Clearing the list stops later callbacks from
        // reaching destroyed models.
        for (ViewModel viewModel : viewModels) {
            viewModel.onDestroy();
        }
        viewModels.clear();
        toggleViewModel = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        for (ViewModel viewModel : viewModels) {
            viewModel.onSaveInstanceState(outState);
        }
    }

    @Override
    public void setUpFtueViewState(final MapCache mapCache, long loadingViewTimeoutMillis) {
        // Do nothing
    }

    @Override
    public void setCardProvider(final DataSource<LauncherCard> cardProvider,
                                final AppsGrid.State parentAppsGridState) {
        super.setCardProvider(cardProvider, parentAppsGridState);
        // Registration completes only once both this provider and the adapter from wrapAdapter are
        // known. Either one may arrive first.
        sectionExpandStateRegistrar.register(cardProvider);
    }

    @Override
    public void setImageLoaders(final ImageLoader thumbnailImageLoader) {
        super.setImageLoaders(thumbnailImageLoader);

        // Uses the shared error icon state that onCreate fills in.
        thumbnailImageLoader.setPlaceholderDelegate(new LibraryPlaceholderDelegate(
                getErrorPlaceholderColor(),
                errorIconDrawableFactory));
    }

    @Override
    protected void setLoadingView(final boolean show) {
        final View view = getView();
        // getView() is null before the view is created and after it is destroyed. The call is
        // logged and ignored in that case.
        if (view == null) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Root view not found to set loading view");
            }
            return;
        }

        ViewUtils.setViewVisibility(show, view.findViewById(R.id.loading_view_pablo));
    }

    @Override
    protected RecyclerView.Adapter wrapAdapter(final CardListAdapter adapter) {
        sectionExpandStateRegistrar.register(adapter);
        // toggleViewModel is non-null only between onViewCreated and onDestroyView.
        return LibraryAdapter.create(adapter, toggleViewModel, getActivity());
    }

    @Override
    public void onVisibilityChanged(final boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "onVisibilityChanged: " + isVisible);
        }
        for (ViewModel viewModel : viewModels) {
            viewModel.onVisibilityChanged(isVisible);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Do nothing
    }

    @Override
    public void onMemoryRestored() {
        // Do nothing
    }

    @Override
    public ImageMemoryManagedIndexMapper getIndexMapper() {
        return immIndexMapper;
    }

    /**
     * Returns the page to its default state. The downloaded toggle goes back to "all", every
     * section collapses, and the adapter is set again so the sections rebuild. The toggle is found
     * only while it is a laid-out child of the list.
     */
    public void reset() {
        ScrollingLinearRecyclerView cardList = getRecyclerView();
        DownloadedToggle downloadedToggle = cardList.findViewById(R.id.downloaded_toggle);
        if (downloadedToggle != null) {
            downloadedToggle.check(DownloadedToggle.ALL_BUTTON_ID);
        }
        BaseSectionViewBuilder.collapseAllStates();
        cardList.setAdapter(getAdapter());  // Force resets sections
    }

    public void demoReset() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Demo reset of library page and customized section order");
        }
        this.reset();
        // The view is reset first, then the saved custom section order is cleared.
        LibraryRearrangeOrderManager.getInstance(getContext()).clearSectionOrder();
    }

    /**
     * Pairs a card provider with an adapter for SectionExpandStates. Whichever arrives first is
     * held weakly until the other arrives; then both are registered together. If the held one has
     * been collected, the newcomer is held instead.
     */
    private static class SectionExpandStateRegistrar {
        private final String targetId;
        private Reference<CardListAdapter> adapter;
        private Reference<DataSource<LauncherCard>> cardProvider;

        public SectionExpandStateRegistrar(final String targetId) {
            this.targetId = targetId;
        }

        public void register(final DataSource<LauncherCard> cardProvider) {
            final CardListAdapter adapter = this.adapter != null ? this.adapter.get() : null;
            if (adapter != null) {
                register(cardProvider, adapter);
            } else {
                this.cardProvider = new WeakReference<>(cardProvider);
            }
        }

        public void register(final CardListAdapter adapter) {
            final DataSource<LauncherCard> cardProvider = this.cardProvider != null ? this.cardProvider.get() : null;
            if (cardProvider != null) {
                register(cardProvider, adapter);
            } else {
                this.adapter = new WeakReference<>(adapter);
            }
        }

        /**
         * Both references are cleared, so each pair is registered once and a later provider or
         * adapter waits for a new partner.
         */
        private void register(final DataSource<LauncherCard> cardProvider, final CardListAdapter adapter) {
            SectionExpandStates.getInstance().registerSource(targetId, cardProvider, adapter);
            this.cardProvider = null;
            this.adapter = null;
        }
    }

    /**
     * Maps a card list position to an index, leaving out the fixed views placed before it.
     */
    private static class LibraryFragmentIndexMapper implements ImageMemoryManagedIndexMapper {

        // Keeps track of expandable sections & collapsed views used to determine hidden cards.
        private final SectionExpandStates sectionExpandStates;

        LibraryFragmentIndexMapper() {
            this.sectionExpandStates = SectionExpandStates.getInstance();
        }

        @Override
        public int mapPositionToIndex(View card, int position) {
            // Only nested RecyclerViews can hold fixed views to skip. Any other card maps one to
            // one.
            if (!(card instanceof RecyclerView)) {
                return position;
            }
            FixedViewAdapter fixedViewAdapter = Wrapper.Unwrapper.unwrap(FixedViewAdapter.class, ((RecyclerView) card).getAdapter());
            if (fixedViewAdapter == null) {
                return position;
            }
            // For example, position 5 with two fixed views before it maps to index 3.
            return position - sectionExpandStates.numFixedViewsBeforeFlattenedIndex("LIBRARY", position, fixedViewAdapter);
        }
    }
}
