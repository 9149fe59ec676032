/*
 * A RecyclerView holder for one delivery card, built around a ViewBuilder's view. The constructor
 * finds the divider and header views and gives the cover view an accessibility delegate that adds
 * the item's position and count, plus a focus listener that scrolls the parent to the top.
 * bindView checks the card's template id, clears the shared snapshot for the card, then asks the
 * AppsGrid state for an AppManager and lets the builder fill the view when it is ready. The
 * callback holds the holder only weakly and binds with a null AppManager if getting one fails.
 */
package com.amazon.firelauncher.appsgrid.deliveries;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.ViewBuilder;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.SectionalReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.widget.CompactingRecyclerView;
import com.amazon.firecard.view.widget.ConfigurationAwareTextView;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.AppsGrid;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.download.DownloadDataManager;
import com.amazon.firelauncher.metrics.viewability.RowSectionSnapshot;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.CardUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Binder for an individual delivery item.
 */
public class DeliveryItemBinder extends RecyclerView.ViewHolder {
    private static final String TAG = FireLog.getTag(DeliveryItemBinder.class);

    protected final ViewBuilder builder;
    /**
     * Template id this holder was built for; bindView reports cards whose first template has
     * another id.
     */
    private final int templateId;
    private final ImageLoader imageLoader;
    private final TextColorProvider colorProvider;
    private final ActionExecutor actionExecutor;
    private final String contentDescriptionTemplate;
    private final MapCache mapCache;
    /**
     * Shared weak reference to the header's parent view, read by the focus listener.
     */
    private final Reference<View> parentViewRef;
    /**
     * Shared by the holders; bindView clears and wraps it per card id.
     */
    private final SectionalReportableSnapshot snapshot;

    /**
     * Looked up by id, so either field is null when the layout lacks that view.
     */
    public View divider;
    public ConfigurationAwareTextView sectionHeader;

    public DeliveryItemBinder(ViewBuilder builder,
                              int templateId,
                              ImageLoader imageLoader,
                              TextColorProvider colorProvider,
                              ActionExecutor actionExecutor,
                              String contentDescriptionTemplate,
                              MapCache mapCache,
                              Reference<View> parentViewRef,
                              SectionalReportableSnapshot snapshot) {
        super(builder.getView());
        this.builder = builder;
        this.templateId = templateId;
        this.imageLoader = imageLoader;
        this.colorProvider = colorProvider;
        this.actionExecutor = actionExecutor;
        this.contentDescriptionTemplate = contentDescriptionTemplate;
        this.mapCache = mapCache;
        this.parentViewRef = parentViewRef;
        this.snapshot = snapshot;

        divider = builder.getView().findViewById(R.id.divider);
        sectionHeader = builder.getView().findViewById(R.id.header);

        setAccessibilityDelegate(builder.getView());
        setFocusListener(builder.getView());
    }

    /**
     * Missing cover view only logs a warning, leaving the item without position info for
     * accessibility.
     */
    private void setAccessibilityDelegate(View view) {
        View coverView = view.findViewById(R.id.cover);

        if (coverView == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Bound view didn't have the expected view hierarchy");
            }
            return;
        }

        coverView.setAccessibilityDelegate(new View.AccessibilityDelegate(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                View mItemView = builder.getView();
                if (mItemView == null) {
                    return;
                }

                ViewGroup parent = (ViewGroup) mItemView.getParent();
                if (!(parent instanceof RecyclerView)) {
                    if (FireLog.isLoggable(TAG, Log.INFO))
                        FireLog.i(TAG, "Item container is not a RecyclerView, not adding count info.");
                    return;
                }
                int position;
                int totalCount;
                // A compacting list counts laid-out children, while a plain RecyclerView uses
                // adapter position and item count; an unknown adapter position is -1, giving
                // position 0, which the check below rejects.
                if (parent instanceof CompactingRecyclerView) {
                    position = parent.indexOfChild(mItemView) + 1;
                    totalCount = parent.getChildCount();
                } else {
                    RecyclerView rv = (RecyclerView) parent;
                    position = rv.getChildAdapterPosition(mItemView) + 1;
                    totalCount = rv.getAdapter().getItemCount();
                }
                if (position < 1 || totalCount < 1) {
                    if (FireLog.isLoggable(TAG, Log.INFO))
                        FireLog.i(TAG, "Item count info out of bounds.");
                    return;
                }
                // Update content description to include the item position and count. This value will be eventually read by accessibility framework.
                CharSequence contentDescription = info.getContentDescription();
                // Arguments go to the template in order: original description, 1-based position,
                // total; the 3rd of 5 items passes 3 and 5.
                String newContentDescription = String.format(contentDescriptionTemplate, contentDescription, position, totalCount);
                info.setContentDescription(newContentDescription);
            }
        });
    }

    /**
     * Scrolls the parent RecyclerView back to (0, 0) when the item gains focus.
     */
    private void setFocusListener(View view) {
        View coverView = view.findViewById(R.id.cover);

        if (coverView == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Bound view didn't have the expected view hierarchy");
            }
            return;
        }

        coverView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
               @Override
               public void onFocusChange(View v, boolean hasFocus) {
                    // Acts only on gaining focus, and does nothing once the parent is collected or
                    // is not a RecyclerView.
                    if (hasFocus) {
                        View parentView = parentViewRef.get();
                        if (parentView instanceof RecyclerView) {
                            parentView.scrollTo(0, 0);
                        }
                    }
               }
            });
    }

    public void bindView(LauncherCard card, final boolean isTouchExplorationEnabled) {
        final Template template = card.getFirstTemplate();
        if (templateId != template.getTemplateId()) {
            // Binding continues with the given card if warnOrDie returns.
            RuntimeUtils.warnOrDie(TAG, "Tried to rebind a card of the wrong type (expected " + templateId + ", found " + template.getTemplateId() + ")");
        }

        // A single content type is passed to the builder; zero or several pass null.
        final List<String> contentTypes = CardUtils.getContentTypes(card);
        // Clears this card's earlier snapshot entries before the view is rebound.
        snapshot.clear(card.getCardId());


        // Weak so a pending AppManager callback does not keep a recycled holder alive; if the
        // holder is collected first, the bind is skipped.
        final Reference<DeliveryItemBinder> deliveryBinderRef = new WeakReference<>(this);
        AppsGrid.State.getInstance().runWithAppManager(new AppManager.AppManagerProvider.ProviderCallback() {
            @Override
            public void onReady(AppManager appManager) {
                DeliveryItemBinder that = deliveryBinderRef.get();
                if (that != null) {
                    that.builder.bindView(template, that.imageLoader, that.colorProvider, that.actionExecutor,
                            DownloadDataManager.getInstance(that.itemView.getContext()), appManager, that.mapCache.getPfm(),
                            false, contentTypes.size() == 1 ? contentTypes.get(0) : null, isTouchExplorationEnabled, null, -1,
                            null, new RowSectionSnapshot(card.getCardId(), snapshot));
                }
            }

            @Override
            public void onError(Exception e) {
                // Failure still binds the card, with a null AppManager and otherwise the same
                // arguments as onReady.
                if (FireLog.isLoggable(TAG, Log.ERROR))
                    FireLog.e(TAG, "Could not get badge count provider: Error waiting for AppManager, using null provider", e);
                DeliveryItemBinder that = deliveryBinderRef.get();
                if (that != null) {
                    that.builder.bindView(template, that.imageLoader, that.colorProvider, that.actionExecutor,
                            DownloadDataManager.getInstance(that.itemView.getContext()), null, that.mapCache.getPfm(),
                            false, contentTypes.size() == 1 ? contentTypes.get(0) : null, isTouchExplorationEnabled, null, -1,
                            null, new RowSectionSnapshot(card.getCardId(), snapshot));
                }
            }
        });
    }
}
