/*
 * Builds a paged, auto-rotating row of cards for template 57: a ViewPager inside a frame sized to
 * its tallest page, with a dot page indicator. onBindView splits the child templates into one
 * deque per page and hands them to a Controller that is shared through a static map keyed by the
 * template id. The Controller pushes the head of each deque into the pager's Adapter, which gets
 * its card holders from a per-template-id CardHolderRecycler. Two delayed runnables on the main
 * thread take turns rotating the next page's nested templates and cross-fading to that page, and
 * they pause while the row is hidden or touch exploration is on. The SizedFrame attaches the pager
 * to the Controller when it enters the window and releases it when it leaves.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amazon.firecard.template.BackgroundOverlayModifier;
import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.PopupMenuHandler;
import com.amazon.firecard.view.widget.ImageThemeShoveler;
import com.amazon.firecard.view.widget.PageIndicator;
import com.amazon.firecard.view.widget.SimpleImageTheme;
import com.amazon.firecard.view.widget.VisibilityChangeResponder;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.RandomAccess;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The shoveler template 57 view builder. This view builder partially adapts the RecyclerView model
 * and takes some fair liberties with ViewPager so as to achieve rudimentary recycling but with
 * paging behavior.
 */
public final class Template57ViewBuilder extends ViewBuilder implements ImageThemeShoveler.Surface, VisibilityChangeResponder,
        ImpressionNotifier {
    /**
     * Log tag shared by the builder, the adapter and the controller; CardHolderRecycler declares
     * its own.
     */
    private static final String TAG = FireLog.getTag(Template57ViewBuilder.class);

    /**
     * Stored by setImpressionListener and read only when onBindView builds a new page change
     * listener, so a listener set after binding takes effect on the next bind.
     */
    private ImpressionNotifier.Listener impressionListener;
    /**
     * Root view returned by getView; it owns the pager and forces its height to the tallest page.
     */
    private final SizedFrame sizedFrame;
    private final ViewPager pager;
    private final PageIndicator pageIndicator;

    // Id of the bound template, used to look up its controller.
    private String boundTemplateItemId;

    @Override
    public View getView() {
        return sizedFrame;
    }

    /**
     * Inflates the pager without attaching it and then adds it through SizedFrame.setPager, so the
     * frame is its only parent.
     */
    public Template57ViewBuilder(ViewGroup parent) {
        sizedFrame = new SizedFrame(parent.getContext());
        pager = (ViewPager) LayoutInflater.from(parent.getContext()).inflate(R.layout.template_57,
                sizedFrame, false);
        // ViewPager keeps pages within this many positions of the current one, so this huge limit
        // keeps every card holder instantiated and attached rather than destroyed offscreen.
        pager.setOffscreenPageLimit(Integer.MAX_VALUE / 2);
        // The indicator sits inside the pager's layout; marking its holder as a decor view makes
        // ViewPager treat it as fixed chrome instead of a page.
        pageIndicator = (PageIndicator) pager.findViewById(R.id.page_indicator);
        ((ViewPager.LayoutParams) pager.findViewById(R.id.page_indicator_holder).getLayoutParams())
                .isDecor = true;
        sizedFrame.setPager(pager);
        sizedFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The adapter starts empty; its pages only appear once onBindView supplies view params and
        // templates.
        pager.setAdapter(new Adapter(parent.getContext()));
    }

    /**
     * Controller currently driving this pager, or null before the first successful bind.
     */
    private Controller controller;

    /**
     * Passes visibility to the controller, which pauses or resumes rotation, and then to every
     * page's child builder that accepts it; nothing is relayed before the first bind.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (controller != null) {
            controller.onVisibilityChanged(visible);

            // Shoveler needs to relay this to its children.
            Adapter adapter = (Adapter) pager.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                HeroCardHolder holder = adapter.getItem(i);
                if (holder.viewBuilder instanceof VisibilityChangeResponder) {
                    ((VisibilityChangeResponder) holder.viewBuilder).onVisibilityChanged(visible);
                }
            }
        }
    }

    /**
     * Resolves the controller from the id of the last bound template, creating one if needed, so
     * the image surface and the pager share the same rotation state.
     */
    @Override
    public ImageThemeShoveler getImageShoveler() {
        return getOrMakeController(boundTemplateItemId);
    }

    @Override
    public void onBindView(Template template, ImageLoader imageLoader,
                           TextColorProvider textColorProvider, TextColorProvider subtextColorProvider,
                           ActionExecutor actionExecutor, DownloadDataProvider downloadDataProvider,
                           ActivityBadgeCountProvider activityBadgeCountProvider,
                           String preferredMarketplace, boolean isScrolling,
                           String placeholderId, boolean isTouchExplorationEnabled,
                           ReportableSnapshot snapshot) {
        // Only a BaseItemTemplate whose id is 57 can be bound; anything else is reported and the
        // view is left unchanged.
        if (!(template instanceof BaseItemTemplate) || template.getTemplateId() != 57) {
            RuntimeUtils.warnOrDie(TAG, "Wrong template type, cannot bind view: " + template);
            return;
        }
        BaseItemTemplate baseItemTemplate = (BaseItemTemplate) template;
        List<Template> listOfTemplates = baseItemTemplate.getItems();
        if (listOfTemplates == null) {
            RuntimeUtils.warnOrDie(TAG, "This template is not properly aggregated, cannot build view.");
            return;
        }

        // Strip away any existing listeners.
        pager.clearOnPageChangeListeners();
        // Removes any cross-fade transformer left over from an interrupted rotation, so pages are
        // drawn without it until the next advance.
        pager.setPageTransformer(false, null);

        // One deque per page; for example [A, B(58: X, Y)] becomes [[A], [X, Y]].
        Deque<SoftReference<Template>>[] orderedTemplates = getTemplates(listOfTemplates);

        // Supply the relevant view params right before setTemplates.
        ((Adapter) pager.getAdapter()).setViewParams(new ViewBuilderParams(imageLoader, textColorProvider,
                subtextColorProvider, actionExecutor, downloadDataProvider,
                activityBadgeCountProvider, preferredMarketplace,
                placeholderId, isScrolling, isTouchExplorationEnabled, snapshot));

        // Releasing first is required: clearOnPageChangeListeners above also dropped the
        // controller's own listener, and control only registers it again for a pager it does not
        // already hold, even when the same controller comes back.
        if (controller != null) {
            controller.release(pager);
        }
        // The id is saved before the lookup so getImageShoveler later resolves the same
        // controller.
        controller = getOrMakeController(boundTemplateItemId = baseItemTemplate.getId());
        // setTemplates reaches the adapter only for pagers the controller already holds; control
        // on the next line covers this pager, moves it to the shared position and registers the
        // listeners.
        controller.setTemplates(orderedTemplates);
        controller.control(pager);
        // The frame keeps only a weak reference to the controller and uses it for overscroll
        // decisions and attach or detach handling.
        sizedFrame.setController(controller);

        pageIndicator.setPageCount(listOfTemplates.size());
        int size = pageIndicator.getContext().getResources()
                .getDimensionPixelSize(R.dimen.hero_shoveler_page_indicator_size);
        // The dot size comes from a dimension resource and is applied before the width is computed
        // below from getDotSize.
        pageIndicator.setDotSize(size);
        // wrap_content can't be used inside a ViewPager, so the indicator width is computed here:
        // one dot plus one spacing per page, plus one extra dot-sized unit.
        pageIndicator.getLayoutParams().width = ((listOfTemplates.size() * 2) + 1) * pageIndicator.getDotSize();
        // The size check avoids a modulo by zero; the shared position can exceed the page count
        // when another binding used more pages.
        if (listOfTemplates.size() > 0) {
            pageIndicator.setCurrentPage(controller.getCurrentPosition() % listOfTemplates.size());
        }

        // With one page or none, the indicator is kept in the layout but hidden.
        pageIndicator.setVisibility(listOfTemplates.size() < 2 ? View.INVISIBLE : View.VISIBLE);
        pageIndicator.setOnClickListener(pageIndicatorClickListener);
        // Built after the listeners were cleared, so each bind leaves exactly one indicator
        // listener on the pager.
        pager.addOnPageChangeListener(newPageChangeListener(pageIndicator, impressionListener));
        pageIndicator.setAccessibilityDelegate(newAccessibilityDelegate(pager));
    }

    /**
     * Lets the user trigger by hand the same two steps the automatic rotation performs.
     */
    private final View.OnClickListener pageIndicatorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rotate the next page's nested templates, then move the shoveler to it.
            controller.advanceNextChild();
            // Runs after advanceNextChild, so the page it moves to already shows its rotated head
            // template.
            controller.advanceShoveler();
        }
    };

    /**
     * Static so the listener captures only the indicator and the impression listener passed in,
     * not the builder.
     */
    private static ViewPager.OnPageChangeListener newPageChangeListener(
            final PageIndicator pageIndicator, final ImpressionNotifier.Listener impressionListener) {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Noop.
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dots in step with the pager, both for user swipes and for
                // controller-driven moves.
                pageIndicator.setCurrentPage(position);
                if (impressionListener != null) {
                    if (RuntimeUtils.isDebuggable() && FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "LAUNCHER-14704: onPageSelected(pageIndex=" + position + ")");
                    }
                    // Reports an impression for each page selection, using the same index that
                    // getImpressionIndex returns.
                    impressionListener.onImpressed(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Noop.
            }
        };
    }

    /**
     * Describes the indicator to accessibility services as the current page name, its number, the
     * page count and the page it would advance to.
     */
    private static View.AccessibilityDelegate newAccessibilityDelegate(final ViewPager pager) {
        return new View.AccessibilityDelegate() {
            // Format string read once per delegate; it takes the page name, the current page
            // number, the page count and the next page number.
            final String accString =
                    pager.getContext().getString(R.string.acc_advance_shoveler);
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                Adapter adapter = (Adapter) pager.getAdapter();
                // Without an adapter or pages, the default node info from super is kept.
                if (adapter != null && adapter.getCount() > 0) {
                    final int currentItem = pager.getCurrentItem();
                    final String pageName = adapter.getPageName(currentItem);
                    // The last argument wraps: with 3 pages, page index 1 gives "page 2 of 3, next
                    // 3", while index 2 gives (3 % 3) + 1 = 1.
                    final String content = String.format(accString, pageName, currentItem + 1,
                            adapter.getCount(), (currentItem + 1) % adapter.getCount() + 1);
                    info.setContentDescription(content);
                }
            }
        };
    }

    /**
     * Static, so builders that bind the same template id share one controller and therefore one
     * position and one rotation schedule.
     */
    private static final Map<String, Controller> controllers = new HashMap<String, Controller>();

    /**
     * Looks up the controller for the id and creates and stores one on a miss; a new controller
     * starts its rotation timer in its constructor.
     */
    private Controller getOrMakeController(String id) {
        Controller controller = controllers.get(id);
        if (controller == null ) {
            controller = new Controller(pager.getContext());
            controllers.put(id, controller);
        }
        return controller;
    }

    /**
     * Returns the head template of the page the controller considers current, or null before any
     * bind.
     */
    public Template getActiveTemplate() {
        if (controller == null) {
            return null;
        }
        return controller.getActiveTemplate();
    }

    @Override
    public void setImpressionListener(ImpressionNotifier.Listener impressionListener) {
        this.impressionListener = impressionListener;
    }

    /**
     * Uses the pager's current item, which matches the index passed to onImpressed.
     */
    @Override
    public int getImpressionIndex() {
        return pager.getCurrentItem();
    }

    /**
     * Returns the templates contained by this shoveler, one deque per page. Pages backed by a
     * template 58 hold each of its items; other pages hold the template itself.
     */
    @SuppressWarnings("unchecked")
    public Deque<SoftReference<Template>>[] getTemplates(List<Template> listOfTemplates) {
        // A null list yields no pages rather than failing.
        if (listOfTemplates == null) {
            return new Deque[0];
        }
        Deque<SoftReference<Template>>[] templates = new Deque[listOfTemplates.size()];
        for (int i = 0; i < templates.length; i++) {
            templates[i] = new LinkedList<SoftReference<Template>>();
            Template t = listOfTemplates.get(i);
            // A template 58 page contributes all of its items so they can take turns; a 58 with no
            // items leaves an empty deque, which the adapter skips.
            if (t != null && t.getTemplateId() == 58) {
                List<Template> subTemplates = ((BaseItemTemplate) t).getItems();
                for (int j = 0; subTemplates != null && j < subTemplates.size(); j++) {
                    templates[i].add(new SoftReference<Template>(subTemplates.get(j)));
                }
            } else {
                // A null entry is wrapped as well; its reference returns null, so
                // extractTopLevelTemplates drops it.
                templates[i].add(new SoftReference<Template>(t));
            }
        }
        return templates;
    }

    /**
     * Unused here, because each page's own view builder sets up its items.
     */
    @Override
    protected void setUpItem(int positionIndex, ImageItem imageItem, DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider activityBadgeCountProvider, String preferredMarketplace, String placeholderId, ReportableSnapshot snapshot) {
        // no-op
    }

    /**
     * Only instantiate HeroCardHolders via CardHolderRecycler#bindHolderToPosition.
     */
    final static class HeroCardHolder extends FrameLayout {

        /**
         * View builder chosen by template id, so a holder can only be reused for a template with
         * the same id.
         */
        private final ViewBuilder viewBuilder;
        /**
         * Page index last assigned by CardHolderRecycler; CrossFader reads it to decide which
         * pages to show.
         */
        int position;
        private final int templateId;

        HeroCardHolder(Context context, int templateId) {
            super(context);
            this.templateId = templateId;
            // The child builder is created with its detail layout hidden and its view becomes this
            // frame's only child.
            viewBuilder = ViewBuilderFactory.getViewBuilder(templateId, this, ViewBuilder.DetailLayoutState.HIDDEN);
            addView(viewBuilder.getView());
        }
    }
    /**
     * Simple holder class for the view builder params, kept by the Adapter so that each card
     * holder can be bound when it is created or rebound.
     */
    private static final class ViewBuilderParams {

        /**
         * Copied from onBindView and replayed for every holder the recycler binds.
         */
        final ImageLoader imageLoader;
        final TextColorProvider textColorProvider;
        final TextColorProvider subtextColorProvider;
        final ActionExecutor actionExecutor;
        final DownloadDataProvider downloadDataProvider;
        final ActivityBadgeCountProvider activityBadgeCountProvider;
        final String preferredMarketplace;
        final String placeholderId;
        final boolean scrolling;
        final boolean isTouchExplorationEnabled;
        final ReportableSnapshot snapshot;

        ViewBuilderParams(ImageLoader imageLoader, TextColorProvider textColorProvider,
                          TextColorProvider subtextColorProvider, ActionExecutor actionExecutor,
                          DownloadDataProvider downloadDataProvider,
                          ActivityBadgeCountProvider activityBadgeCountProvider,
                          String preferredMarketplace, String placeholderId, boolean scrolling,
                          boolean isTouchExplorationEnabled, ReportableSnapshot snapshot) {
            this.imageLoader = imageLoader;
            this.textColorProvider = textColorProvider;
            this.subtextColorProvider = subtextColorProvider;
            this.actionExecutor = actionExecutor;
            this.downloadDataProvider = downloadDataProvider;
            this.activityBadgeCountProvider = activityBadgeCountProvider;
            this.preferredMarketplace = preferredMarketplace;
            this.placeholderId = placeholderId;
            this.scrolling = scrolling;
            this.isTouchExplorationEnabled = isTouchExplorationEnabled;
            this.snapshot = snapshot;
        }
    }

    /**
     * Simple Adapter class for the hero shoveler template. We use this in order
     * to recycle views and avoid unnecessary image fetches and layout inflations.
     */
    public static final class Adapter extends PagerAdapter implements CardHolderRecycler.Adapter {
        /**
         * Context passed to the recycler so it can create new holders.
         */
        private final Context context;
        /**
         * The head template of each non-empty page, in page order; bindCardHolder reads the
         * template for a position from here.
         */
        private List<Template> templates;
        private ViewBuilderParams viewBuilderParams;
        /**
         * One holder per entry in templates, in the same order; this list is what the pager shows.
         */
        private final List<HeroCardHolder> cardHolders;
        private final CardHolderRecycler recycler;

        public Adapter(Context context) {
            this.context = context;
            this.templates = new ArrayList<>();
            this.cardHolders = new ArrayList<>();
            this.recycler = new CardHolderRecycler(context, this);
        }

        /**
         * Rebuilds the pages only when the list of head templates has changed; an unchanged list
         * keeps the current holders and bindings.
         */
        public void setTemplates(Deque<SoftReference<Template>>[] orderedTemplates) {
            List<Template> templates = extractTopLevelTemplates(orderedTemplates);
            if (this.templates.equals(templates)) {
                // Noop.
                return;
            }

            this.templates = templates;
            // Holders go back to the cache before the new ones are requested, so pages with the
            // same template id can reuse them instead of inflating again.
            recycler.recycleAll(cardHolders);
            cardHolders.clear();
            for (int i = 0; i < this.templates.size(); i++) {
                final int templateId = this.templates.get(i).getTemplateId();
                cardHolders.add(recycler.bindHolderToPosition(templateId, i));
            }
            // Calls the superclass directly because this class's own notifyDataSetChanged throws.
            super.notifyDataSetChanged();
        }

        /**
         * Return the top level of the {@code orderedTemplates}, skipping empty deques and
         * references that have been cleared.
         */
        private List<Template> extractTopLevelTemplates(Deque<SoftReference<Template>>[] orderedTemplates) {
            // Empty deques and cleared soft references are skipped, so the result can be shorter
            // than the number of pages.
            List<Template> topLevelTemplates = new ArrayList<>(orderedTemplates.length);
            for (Deque<SoftReference<Template>> orderedTemplate : orderedTemplates) {
                SoftReference<Template> refToTemplate = orderedTemplate.peek();
                if (refToTemplate == null) {
                    continue;
                }
                Template template = refToTemplate.get();
                if (template == null) {
                    continue;
                }
                topLevelTemplates.add(template);
            }
            return topLevelTemplates;
        }

        /**
         * Must be set before setTemplates, or the holders it binds stay empty.
         */
        public void setViewParams(ViewBuilderParams viewBuilderParams) {
            this.viewBuilderParams = viewBuilderParams;
        }

        /**
         * Throws for an index outside the holder list.
         */
        public HeroCardHolder getItem(int position) {
            return cardHolders.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            // Holders are created ahead of time in setTemplates; the pager only attaches them.
            FrameLayout v = getItem(position);
            // A holder that already has a parent is returned as it is and not added a second time.
            if (v.getParent() != null) {
                RuntimeUtils.warnOrDie(TAG, "Unbalanced call to instantiateItem.");
                return v;
            }
            parent.addView(v);
            return v;
        }

        /**
         * Only detaches the view; the holder stays in cardHolders until the next setTemplates.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (!(object instanceof View)) {
                return;
            }
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return cardHolders.size();
        }

        /**
         * Pages are identified by the holder view itself, as instantiateItem returns it.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public HeroCardHolder createCardHolder(Context context, int templateId) {
            return new HeroCardHolder(context, templateId);
        }

        /**
         * Called by the recycler on both cache hits and misses, so a reused holder is always
         * rebound to its new template.
         */
        @Override
        public void bindCardHolder(HeroCardHolder holder, int position) {
            // With no view params yet, the holder is left unbound.
            if (viewBuilderParams == null) {
                return;
            }
            holder.viewBuilder.onBindView(templates.get(position),
                    viewBuilderParams.imageLoader,
                    viewBuilderParams.textColorProvider,
                    viewBuilderParams.subtextColorProvider,
                    viewBuilderParams.actionExecutor,
                    viewBuilderParams.downloadDataProvider,
                    viewBuilderParams.activityBadgeCountProvider,
                    viewBuilderParams.preferredMarketplace,
                    viewBuilderParams.scrolling,
                    viewBuilderParams.placeholderId,
                    viewBuilderParams.isTouchExplorationEnabled,
                    viewBuilderParams.snapshot);
            // Tells the child view its 1-based place among the pages, for example 2 of 3, only
            // while touch exploration is on.
            if (viewBuilderParams.isTouchExplorationEnabled) {
                // This allows the user to know this shoveler is now on this page and how many pages there are
                holder.viewBuilder.setAccPositionInfo(position + 1, templates.size());
            }
        }

        // The underlying data may only be changed through setTemplates.
        @Override
        public void notifyDataSetChanged() {
            // Prevents callers from announcing a change that setTemplates did not make, which
            // would leave cardHolders and templates out of step.
            throw new UnsupportedOperationException("Must call #setTemplates in order to change the underlying data.");
        }

        /**
         * Every page counts as changed, so after each data change the pager destroys and
         * instantiates its pages again from the new holders.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Spoken page name, taken from the child view builder's description.
         */
        public String getPageName(int position) {
            return getItem(position).viewBuilder.getViewDescription();
        }
    }

    /**
     * Keeps a small per-template-id cache of card holders so they can be reused when the
     * adapter's templates change.
     */
    static final class CardHolderRecycler {
        private static final String TAG = FireLog.getTag(CardHolderRecycler.class);

        /**
         * One queue of idle holders per template id.
         */
        private final SparseArray<Queue<HeroCardHolder>> cache;
        private final Context context;
        private final Adapter adapter;

        /**
         * Upper bound on idle holders kept per template id.
         */
        private int cacheSize;

        CardHolderRecycler(Context context, Adapter adapter, int cacheSize) {
            this.cache = new SparseArray<Queue<HeroCardHolder>>();
            this.context = context;
            this.adapter = adapter;
            this.cacheSize = cacheSize;
        }

        CardHolderRecycler(Context context, Adapter adapter) {
            this(context, adapter, DEFAULT_CACHE_SIZE);
        }

        /**
         * Two idle holders per template id by default.
         */
        private static final int DEFAULT_CACHE_SIZE = 2;

        // Takes a cached holder for the template id, or creates one, and binds it to the position.
        HeroCardHolder bindHolderToPosition(int templateId, int position) {
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, String.format(Locale.US, "getHolderForPosition(templateId=%d, position=%d)",
                        templateId,
                        position));
            }
            // The queue for an id is created on first use and kept afterwards, even when it
            // becomes empty.
            Queue<HeroCardHolder> holders = cache.get(templateId);
            if (holders == null) {
                holders = new ArrayDeque<HeroCardHolder>(cacheSize);
                cache.put(templateId, holders);
            }

            // poll returns null on an empty queue, which leads to creating a new holder.
            HeroCardHolder holder = holders.poll();
            if (holder == null) {
                holder = adapter.createCardHolder(context, templateId);
                if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                    FireLog.v(TAG, "cache miss");
                }
            } else if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "cache hit");
            }

            // Position is set before binding so the holder's index is already current when it is
            // bound.
            holder.position = position;
            adapter.bindCardHolder(holder, position);
            return holder;
        }

        /**
         * Indexes directly into RandomAccess lists and uses an iterator for the others.
         */
        void recycleAll(List<HeroCardHolder> cardHolders) {
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "recycleAll()");
            }
            if (cardHolders instanceof RandomAccess) {
                for (int i = 0; i < cardHolders.size(); i++) {
                    recycle(cardHolders.get(i));
                }
            } else {
                for (HeroCardHolder cardHolder : cardHolders) {
                    recycle(cardHolder);
                }
            }
        }

        void recycle(HeroCardHolder holder) {
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, String.format(Locale.US, "recycle(templateId=%d, position=%d)",
                        holder.templateId, holder.position));
            }
            // A null holder is ignored.
            if (holder == null) {
                return;
            }
            Queue<HeroCardHolder> holders = cache.get(holder.templateId);
            if (holders == null) {
                holders = new ArrayDeque<HeroCardHolder>(cacheSize);
                cache.put(holder.templateId, holders);
            }

            // When the queue is full, the holder is dropped instead of cached; for example, with a
            // size of 2 and three idle holders of one id, only two are kept.
            if (holders.size() < cacheSize) {
                holders.offer(holder);
            }
        }

        /**
         * Adapter interface for CardHolderRecycler to use.
         */
        interface Adapter {
            /**
             * Creates a holder for a template id when the cache has none.
             */
            HeroCardHolder createCardHolder(Context context, int templateId);
            /**
             * Binds a holder, new or reused, to the data at a position.
             */
            void bindCardHolder(HeroCardHolder holder, int position);
        }
    }

    /**
     * Drives the automatic rotation of the shoveler and keeps the controlled pagers in sync.
     */
    private static final class Controller implements ImageThemeShoveler, VisibilityChangeResponder {
        /**
         * Static and created on first use, so all controllers post their rotations to one
         * main-thread handler.
         */
        private static Handler mainHandler;

        /**
         * Number of times each listener was added; a listener stays registered until it has been
         * removed as many times.
         */
        private final Map<ImageChangeListener, Integer> imageChangeListeners =
                new HashMap<ImageChangeListener, Integer>();
        /**
         * Listener set iterated when notifying; a copy-on-write set lets a listener add or remove
         * listeners during the callback.
         */
        private final Set<ImageChangeListener> imageChangeListenerKeys = new CopyOnWriteArraySet<>();

        /**
         * Page deques shared with the builder by reference, so rotations made here are seen
         * through that same array.
         */
        private Deque<SoftReference<Template>>[] templates = new Deque[0];
        /**
         * Last page index selected on any controlled pager; it may exceed the page count, so
         * readers take it modulo the length.
         */
        private int shovelerPosition;
        /**
         * Weak keys, so a pager that is dropped without release does not stay alive; the value is
         * its running cross-fade, or null.
         */
        private final Map<ViewPager, CrossFader> pagers =
                new WeakHashMap<ViewPager, CrossFader>(2);
        /**
         * Rotation runs only while visible and not in touch exploration; see checkExternalContext.
         */
        private boolean visible = true;
        private boolean inTouchExploreMode;
        /**
         * Reused scratch rectangle for the visibility check.
         */
        private Rect calcRect = new Rect();

        /**
         * Schedules the first rotation at once and reads the current touch exploration state.
         */
        public Controller(Context context) {
            context.getApplicationContext();
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            restart(false);

            registerTouchExplorationListener(context, this);
        }

        /**
         * Returns true if any of the controlled pagers is currently visible on screen.
         */
        private boolean isShovelerVisibleInParent() {
            // getGlobalVisibleRect is true when any part of a pager is on screen; the first such
            // pager ends the search.
            boolean isVisibile = false;
            for (ViewPager pager : pagers.keySet()) {
                isVisibile = pager.getGlobalVisibleRect(calcRect);
                if (isVisibile) {
                    return true;
                }
            }
            // No visible shoveler found, return false.
            return isVisibile;
        }

        /**
         * The listener holds the controller weakly, so the AccessibilityManager does not keep it
         * alive.
         */
        private static void registerTouchExplorationListener(Context context, final Controller controller) {
            Object o = context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (o instanceof AccessibilityManager) {
                final AccessibilityManager am = (AccessibilityManager) o;
                // Takes the current state first, since the listener only reports later changes.
                controller.inTouchExploreMode = am.isTouchExplorationEnabled();
                am.addTouchExplorationStateChangeListener(
                        new AccessibilityManager.TouchExplorationStateChangeListener() {
                            private final Reference<Controller> controllerRef =
                                    new WeakReference<>(controller);

                            @Override
                            public void onTouchExplorationStateChanged(boolean isEnabled) {
                                final Controller controller = controllerRef.get();
                                // Once the controller has been collected, the listener removes
                                // itself, posted to the main handler rather than done inside the
                                // callback.
                                if (controller == null) {
                                    final AccessibilityManager.TouchExplorationStateChangeListener listener = this;
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            am.removeTouchExplorationStateChangeListener(
                                                    listener);
                                        }
                                    });
                                } else {
                                    // Ignores reports that do not change the recorded state.
                                    if (isEnabled == controller.inTouchExploreMode) {
                                        return;
                                    }
                                    controller.inTouchExploreMode = isEnabled;
                                    controller.checkExternalContext();
                                }
                            }
                        });
            }
        }

        /**
         * Resumes the rotation timer without extra delay when visible and not exploring; otherwise
         * cancels any pending rotation.
         */
        private void checkExternalContext() {
            if (visible && !inTouchExploreMode) {
                restart(false);
            } else {
                stop();
            }
        }

        /**
         * Shared by every pager this controller holds; it records the newly selected page and
         * pushes the new background themes to the image listeners.
         */
        private final ViewPager.OnPageChangeListener pageChangeListener =
                new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int surjectedPosition) {
                        // Several pagers reporting the same page cause only one notification.
                        if (surjectedPosition == shovelerPosition) {
                            return;
                        }
                        shovelerPosition = surjectedPosition;
                        for (ImageChangeListener listener : imageChangeListenerKeys) {
                            listener.onImageChanged(Controller.this, getCurrentImageTheme(), getCurrentFallbackImageTheme());
                        }
                    }
                };

        /**
         * Rotates the page after the current one so its next nested template becomes the head
         * before the shoveler moves there; with fewer than 2 pages there is nothing to do.
         */
        private void advanceNextChild() {
            if (templates.length < 2) {
                return;
            }
            // Rotate the nested templates of the next page.
            Deque<SoftReference<Template>> nextChild = templates[(shovelerPosition + 1) % templates.length];
            // A page with a single template has nothing to rotate.
            if (nextChild.size() < 2) {
                return;
            }
            // Moves the head to the tail: [X, Y, Z] becomes [Y, Z, X].
            nextChild.addLast(nextChild.removeFirst());
            for (ViewPager pager : pagers.keySet()) {
                PagerAdapter adapter = pager.getAdapter();
                if (!(adapter instanceof Adapter)) {
                    RuntimeUtils.warnOrDie(TAG, "Pager under control does not have a valid adapter set: "
                            + adapter);
                    continue;
                }
                ((Adapter) adapter).setTemplates(templates);
            }
        }

        /**
         * Starts an animated move to the next page on every controlled pager, with a CrossFader on
         * each that fades between the two pages instead of sliding.
         */
        private void advanceShoveler() {
            if (templates.length < 2) {
                return;
            }
            // Example: 3 pages at position 4 fade from page 1 to page 2.
            final int actualPosition = shovelerPosition % templates.length;
            final int nextPosition = (shovelerPosition + 1) % templates.length;
            PopupMenuHandler popupHandler = PopupMenuHandler.getInstance();
            for (final ViewPager pager : pagers.keySet()) {
                // Dismiss any popups contained by this pager.
                popupHandler.dismissAllRegisteredPopupsUnder(pager, ViewPager.class);
                CrossFader crossFader = new CrossFader(pager, actualPosition, nextPosition) {
                    @Override
                    protected void cleanUp() {
                        super.cleanUp();
                        pager.setPageTransformer(false, null);
                        pagers.put(pager, null);
                    }
                };
                pager.setPageTransformer(false, crossFader);
                // Records the running fade so a touch can end it early.
                pagers.put(pager, crossFader);
                // Wraps again by the adapter's count, which can be smaller than the number of
                // pages when some deques are empty.
                pager.setCurrentItem(nextPosition % pager.getAdapter().getCount(), true);
            }
        }

        /**
         * Page transformer that keeps the two given pages in place and fades between them while
         * every other page is fully transparent; it ends itself when scrolling settles.
         */
        private static class CrossFader implements ViewPager.PageTransformer {
            private final Set<Integer> activePages =
                    Collections.newSetFromMap(new WeakHashMap<Integer, Boolean>(2));
            private final Reference<ViewPager> pager;
            /**
             * Every view that was transformed, so clean-up can restore them.
             */
            private final Set<View> transformedPages;

            public CrossFader(ViewPager pager, Integer... pages) {
                this.pager = new WeakReference<>(pager);
                this.activePages.addAll(Arrays.asList(pages));
                transformedPages = Collections.newSetFromMap(
                        new WeakHashMap<View, Boolean>(pager.getAdapter().getCount()));
                // Registers its own settle listener; cleanUp removes it.
                pager.addOnPageChangeListener(settleListener);
            }

            @Override
            public void transformPage(View view, float position) {
                transformedPages.add(view);
                if (view instanceof HeroCardHolder) {
                    Integer page = ((HeroCardHolder) view).position;
                    if (activePages.contains(page)) {
                        // Cancels the pager's sliding, so the page stays in place horizontally.
                        view.setTranslationX(-position * view.getWidth());
                        // Super simple.
                        view.setAlpha(1 - Math.min(Math.max(0, Math.abs(position)), 1));
                        return;
                    }
                }
                // Pages that are not part of this fade are hidden while it runs.
                view.setAlpha(0);
            }

            private final ViewPager.OnPageChangeListener settleListener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    // Cleans up once the pager comes to rest.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        cleanUp();
                    }
                }
            };

            /**
             * Does nothing once the pager has been collected.
             */
            protected void cleanUp() {
                final ViewPager pager = this.pager.get();
                if (pager == null) {
                    return;
                }
                // Removal is posted so the listener list is not changed while the pager is still
                // dispatching to it.
                pager.post(new Runnable() {
                    @Override
                    public void run() {
                        pager.removeOnPageChangeListener(settleListener);
                    }
                });
                // Restores each transformed view to its normal offset and full opacity.
                for (View v : transformedPages) {
                    v.setTranslationX(0);
                    v.setAlpha(1);
                }
            }
        }

        // The two rotators alternate: the inner one advances the next page's nested templates,
        // and 50ms later the outer one advances the shoveler itself.
        private final Runnable innerRotator = new Runnable() {
            @Override
            public void run() {
                // Schedules the outer rotator before its own check, so the cycle continues even
                // when this turn is skipped.
                mainHandler.postDelayed(outerRotator, 50);
                // Only rotate while visible in the parent, unless configured otherwise.
                if (DebugSettings.HERO_SHOVELER.rotateWhenScrolledOff || isShovelerVisibleInParent()) {
                    if (!inTouchExploreMode) {
                        advanceNextChild();
                    }
                }
            }
        };

        private final Runnable outerRotator = new Runnable() {
            @Override
            public void run() {
                // Example: with a 5000 ms period, the inner runs at 4950 ms and the outer at 5000
                // ms, then 9950 and 10000, so the page changes once per period.
                mainHandler.postDelayed(innerRotator, DebugSettings.HERO_SHOVELER.rotationPeriod - 50);
                // Only rotate while visible in the parent, unless configured otherwise.
                if (DebugSettings.HERO_SHOVELER.rotateWhenScrolledOff || isShovelerVisibleInParent()) {
                    if (!inTouchExploreMode) {
                        advanceShoveler();
                    }
                }
            }
        };

        /**
         * Cancels both runnables; nothing runs until restart.
         */
        public void stop() {
            mainHandler.removeCallbacks(innerRotator);
            mainHandler.removeCallbacks(outerRotator);
        }

        /**
         * Cancels any pending turn, so at most one chain runs; addDelay adds extraDelay, which a
         * touch on the pager uses to hold off the next turn.
         */
        public void restart(boolean addDelay) {
            mainHandler.removeCallbacks(innerRotator);
            mainHandler.removeCallbacks(outerRotator);
            if (DebugSettings.HERO_SHOVELER.autoRotateEnabled) {
                mainHandler.postDelayed(innerRotator, DebugSettings.HERO_SHOVELER.rotationPeriod
                        + (addDelay ? DebugSettings.HERO_SHOVELER.extraDelay : 0)
                        - 50 /* because of the outer rotator */);
            }
        }

        /**
         * Replaces the page deques and pushes them to every pager already held.
         */
        public void setTemplates(Deque<SoftReference<Template>>[] templates) {
            this.templates = templates;
            for (final ViewPager pager : pagers.keySet()) {
                control(pager);
            }
        }

        /**
         * Adapter data and current page are refreshed on every call; the listeners are added only
         * the first time a pager is taken under control.
         */
        public void control(final ViewPager pager) {
            final Adapter adapter = (Adapter) pager.getAdapter();
            adapter.setTemplates(this.templates);
            // Jumps without animation to the shared page, wrapped by the adapter's count.
            if (templates.length > 0 && adapter.getCount() > 0) {
                pager.setCurrentItem(shovelerPosition % pager.getAdapter().getCount(), false);
            }
            if (pagers.containsKey(pager)) {
                return;
            }
            pagers.put(pager, null);
            pager.addOnPageChangeListener(pageChangeListener);
            pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View pagerView, MotionEvent event) {
                    // A touch postpones the next rotation and ends a running fade; returning false
                    // leaves the touch to the pager.
                    restart(true);
                    CrossFader dr = pagers.get(pager);
                    if (dr != null) {
                        dr.cleanUp();
                    }
                    return false;
                }
            });
        }

        /**
         * Undoes control for a held pager and ignores any other pager.
         */
        public void release(final ViewPager pager) {
            if (!pagers.containsKey(pager)) {
                return;
            }
            pagers.remove(pager);
            pager.removeOnPageChangeListener(pageChangeListener);
            pager.setOnTouchListener(null);
        }

        public Template getActiveTemplate() {
            if (templates.length <= 0) {
                return null;
            }
            // Returns the head of the current page's deque; it is null when that deque is empty or
            // once that soft reference has been cleared.
            SoftReference<Template> head = templates[shovelerPosition % templates.length].peek();
            // Example: 3 pages at position 5 read the head of page 2.
            return head == null ? null : head.get();
        }

        /**
         * Raw position, not yet taken modulo the page count.
         */
        public int getCurrentPosition() {
            return shovelerPosition;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Repeated reports of the same visibility are ignored.
            if (visible == this.visible) return;
            this.visible = visible;
            checkExternalContext();
        }

        /**
         * Returns the image theme of the currently active template.
         */
        @Override
        public ImageTheme getCurrentImageTheme() {
            // No active template means no theme.
            Template t = getActiveTemplate();
            if (t == null) {
                return null;
            }
            String backgroundImagePath = t.getBackgroundImagePath();
            ImageItem.ScaleType scaleType = t.getBackgroundScaleType();
            // Templates that provide an overlay alpha get it included in their theme.
            if (t instanceof BackgroundOverlayModifier) {
                BackgroundOverlayModifier alphaProvider = (BackgroundOverlayModifier) t;
                Integer alpha = alphaProvider.getBackgroundOverlayAlpha();
                return new SimpleImageTheme(backgroundImagePath, alpha, scaleType);
            }
            return new SimpleImageTheme(backgroundImagePath, scaleType);
        }

        /**
         * Same as getCurrentImageTheme but built from the fallback image path and fallback overlay
         * alpha.
         */
        @Override
        public ImageTheme getCurrentFallbackImageTheme() {
            Template t = getActiveTemplate();
            if (t == null) {
                return null;
            }
            String backgroundImagePath = t.getFallbackBackgroundImagePath();
            ImageItem.ScaleType scaleType = t.getBackgroundScaleType();
            if (t instanceof BackgroundOverlayModifier) {
                BackgroundOverlayModifier alphaProvider = (BackgroundOverlayModifier) t;
                Integer alpha = alphaProvider.getFallbackBackgroundOverlayAlpha();
                return new SimpleImageTheme(backgroundImagePath, alpha, scaleType);
            }
            return new SimpleImageTheme(backgroundImagePath, scaleType);
        }

        /**
         * Adding a listener again raises its count instead of registering it twice.
         */
        @Override
        public void addImageChangeListener(ImageChangeListener imageChangeListener) {
            Integer count = imageChangeListeners.get(imageChangeListener);
            if (count == null) {
                count = 0;
            }
            count++;
            imageChangeListeners.put(imageChangeListener, count);
            imageChangeListenerKeys.add(imageChangeListener);
        }

        @Override
        public void removeImageChangeListener(ImageChangeListener imageChangeListener) {
            // Removing a listener that was never added does nothing, since its count starts at
            // zero.
            Integer count = imageChangeListeners.get(imageChangeListener);
            if (count == null) {
                count = 0;
            }
            count--;
            // Example: added twice and removed once, the count is 1 and the listener keeps
            // receiving updates.
            if (count <= 0) {
                imageChangeListeners.remove(imageChangeListener);
                imageChangeListenerKeys.remove(imageChangeListener);
            } else {
                imageChangeListeners.put(imageChangeListener, count);
            }
        }
    }

    /**
     * A FrameLayout that measures all pages of the pager and uses the tallest one as its height.
     * It also decides whether horizontal overscroll is taken by the shoveler.
     */
    private static final class SizedFrame extends FrameLayout {
        /**
         * Pager added by setPager; its adapter's holders are measured for the frame's height.
         */
        private ViewPager pager;
        /**
         * Weak, so the frame does not keep a controller alive by itself.
         */
        private WeakReference<Controller> controllerRef;

        SizedFrame(Context context) {
            super(context);
        }

        void setPager(ViewPager pager) {
            this.pager = pager;
            addView(pager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        void setController(Controller controller) {
            this.controllerRef = new WeakReference<Controller>(controller);
        }

        /**
         * Measures every page with an unbounded height and uses the tallest as an exact height;
         * for example, pages of 200, 340 and 300 px give 340. With no pages, the parent's height
         * spec is kept.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            Adapter adapter = (Adapter) pager.getAdapter();
            if (adapter != null) {
                int maxHeight = 0;
                int wrapMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                for (int i = 0; i < adapter.getCount(); i++) {
                    FrameLayout frame = adapter.getItem(i);
                    frame.measure(widthMeasureSpec, wrapMeasureSpec);
                    int height = frame.getMeasuredHeight();
                    maxHeight = Math.max(maxHeight, height);
                }
                if (maxHeight > 0) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        /**
         * Tells parents whether this view takes a horizontal scroll in the given direction, so
         * they can decide which view handles a drag.
         */
        @Override
        public boolean canScrollHorizontally(int mostlySign) {
            if (DebugSettings.HERO_SHOVELER.alwaysTakeOverscroll) return true;
            Controller controller = controllerRef == null ? null : controllerRef.get();
            // With no controller or fewer than 2 pages, the row never claims horizontal scrolling.
            if (controller == null || controller.templates.length < 2) {
                return false;
            }
            // Scrolling to the left, or overscroll disabled: defer to the default behaviour.
            if (DebugSettings.HERO_SHOVELER.neverTakeOverscroll || mostlySign <= 0) {
                return super.canScrollHorizontally(mostlySign);
            }
            // With two or more pages, a positive direction is always claimed.
            return true;
        }

        /**
         * Puts the pager back under control each time the frame is attached, restoring the
         * listeners and the shared position.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            Controller controller = controllerRef == null ? null : controllerRef.get();
            if (controller != null) {
                controller.control(pager);
            }
        }

        /**
         * Releases the pager on detach so the controller stops moving it while it is off the
         * window.
         */
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            Controller controller = controllerRef == null ? null : controllerRef.get();
            if (controller != null) {
                controller.release(pager);
            }
        }
    }
}
