/*
 * Wraps a nested Template61ViewBuilder inside a Template 60 layout and shows it only after a
 * customer name is known. setIdentity forwards a non-empty name to every IdentityDisplay in its
 * list, which holds just the nested builder, and sets identitySet; onBindView returns with nothing
 * bound until that has happened. A bind then requires a BaseItemTemplate with ID 60, scans its
 * items for a single Template 61, and either hands it to the helper to bind into the nested
 * builder or hides the nested view. Nothing shown sets identitySet back to false, so setIdentity
 * must be called before the first bind.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Template60ViewBuilder extends ViewBuilder implements IdentityDisplay {
    private static final String TAG = FireLog.getTag(Template60ViewBuilder.class);

    private final ViewGroup root;
    private final ViewBuilder t61ViewBuilder;
    private final ViewHelper helper = new ViewHelper(TAG);

    private final List<IdentityDisplay> identityDisplays;
    private boolean identitySet = false;

    Template60ViewBuilder(@NonNull final ViewGroup parentView) {
        root = (ViewGroup) LayoutInflater.from(parentView.getContext())
                .inflate(R.layout.template_60, parentView, false);

        // The nested builder is created over the template_61 child group of this layout, so its
        // view already sits inside root.
        t61ViewBuilder = new Template61ViewBuilder((ViewGroup) root.findViewById(R.id.template_61),
                false);

        List<IdentityDisplay> tempDisplays = new ArrayList<>(1);
        // The cast needs Template61ViewBuilder to implement IdentityDisplay; otherwise
        // construction throws ClassCastException.
        tempDisplays.add((IdentityDisplay) t61ViewBuilder);

        // A fixed one-element list that setIdentity walks to forward the name.
        identityDisplays = Collections.unmodifiableList(tempDisplays);
    }

    @Override
    public void setIdentity(@Nullable final String customerName) {
        // Null and empty names are ignored, leaving identitySet and the nested builder untouched.
        if(customerName != null && !customerName.equals("")) {
            identitySet = true;
            for(int i=0; i<identityDisplays.size(); i++) {
                identityDisplays.get(i).setIdentity(customerName);
            }
        }
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(@NonNull final Template baseTemplate,
                           @NonNull final ImageLoader imageLoader,
                           @NonNull final TextColorProvider textColorProvider,
                           @NonNull final TextColorProvider subTextColorProvider,
                           @NonNull final ActionExecutor actionExecutor,
                           @NonNull final DownloadDataProvider downloadDataProvider,
                           @NonNull final ActivityBadgeCountProvider activityBadgeCountProvider,
                           @NonNull String sectionId,
                           boolean isSectionTemplateCarousel,
                           @NonNull String sectionTitle,
                           boolean isTalkBackEnabled,
                           ReportableSnapshot reportableSnapshot) {
        // Without an identity the helper is not prepared and no views change.
        if(!identitySet) {
            return;
        }

        // Wrong input throws instead of going through warnOrDie; a null template also fails here
        // because instanceof is false for null.
        if(!(baseTemplate instanceof BaseItemTemplate) || baseTemplate.getTemplateId() != 60) {
            throw new IllegalArgumentException("Expected BaseItemTemplate with ID 60");
        }
        final BaseItemTemplate template = (BaseItemTemplate) baseTemplate;

        helper.withTemplate(template)
                .withAccessibilityInfo(isTalkBackEnabled)
                .withActionExecutor(actionExecutor)
                .withImageLoader(imageLoader)
                .withSnapshot(reportableSnapshot)
                .prepare();

        final List<Item> items = template.getItems();
        // With a null item list the nested card is hidden; an empty list reaches the same result
        // through the loop, since t61 stays null.
        if(items == null) {
            t61ViewBuilder.getView().setVisibility(View.GONE);
            return;
        }

        Template t61 = null;
        Item item;
        // The first item with template ID 61 is kept and any later one only triggers warnOrDie;
        // templates with other IDs are skipped silently, and non-template items trigger warnOrDie.
        for(int i=0; i<items.size(); i++) {
            item = items.get(i);
            if(item instanceof Template) {
                final Template itemTemplate = (Template) item;
                if(itemTemplate.getTemplateId() == 61) {
                    if(t61 == null) {
                        t61 = itemTemplate;
                    } else {
                        RuntimeUtils.warnOrDie(TAG, "Only expected one Template 61");
                    }
                }
            } else {
                RuntimeUtils.warnOrDie(TAG, "Expected only Templates in Template60 items");
            }
        }

        // Only a found Template 61 is bound; the views do not depend on its position in the list.
        if(t61 != null) {
            helper.setUpViewBuilder(t61ViewBuilder, t61, downloadDataProvider,
                    activityBadgeCountProvider, sectionId, sectionTitle);
        } else {
            t61ViewBuilder.getView().setVisibility(View.GONE);
        }
    }

    @Override
    protected void onViewRecycled() {
        // Only the helper is reset; identitySet and the nested view's visibility stay as they
        // were.
        helper.reset();
    }

    @Override
    protected void setUpItem(final int index,
                             @NonNull final ImageItem item,
                             @NonNull final DownloadDataProvider downloadDataProvider,
                             @NonNull final ActivityBadgeCountProvider activityBadgeCountProvider,
                             @NonNull String sectionId,
                             @NonNull String sectionTitle,
                             @NonNull final ReportableSnapshot snapshot) {
        //Template 60 does not set up items
    }
}
