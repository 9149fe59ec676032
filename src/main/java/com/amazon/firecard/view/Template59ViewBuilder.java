package com.amazon.firecard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.TextTemplate;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.RelativeTimeUpdater;
import com.amazon.firecard.view.utils.TimeUpdater;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.widget.VisibilityChangeResponder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * View Builder for Template 59, a news card containing a title, a relative timestamp, and subtitle.
 */
public class Template59ViewBuilder extends ViewBuilder implements VisibilityChangeResponder {
    private final static String TAG = FireLog.getTag(Template59ViewBuilder.class);
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss", Locale.getDefault());
    private final View root;
    private final View divider;
    private final TextView primaryText;
    private final TextView secondaryText;
    private final TextView tertiaryText;
    private final ViewHelper helper = new ViewHelper(TAG);
    private final String viewDescription;
    /**
     * Not final, but only the constructor assigns it; onVisibilityChanged still checks it for null
     * before use.
     */
    private RelativeTimeUpdater articleAgeUpdater;
    /**
     * One hour, 3,600,000 ms, passed to the updater as its interval.
     */
    private static final long UPDATE_INTERVAL = TimeUnit.HOURS.toMillis(1);

    public Template59ViewBuilder(@NonNull final ViewGroup parentView) {
        root = LayoutInflater.from(parentView.getContext())
                .inflate(R.layout.template_59, parentView, false);
        Context context = root.getContext();
        divider = root.findViewById(R.id.top_divider);
        primaryText = (TextView) root.findViewById(R.id.primary_text);
        secondaryText = (TextView) root.findViewById(R.id.secondary_text);
        tertiaryText = (TextView) root.findViewById(R.id.tertiary_text);
        viewDescription = context.getString(R.string.acc_news_card);
        // The updater is bound to secondaryText, so the timestamp line reaches the screen only
        // through setEventTime, never through helper.setText; default_relative_time_text is its
        // fallback text.
        articleAgeUpdater = new RelativeTimeUpdater(UPDATE_INTERVAL, secondaryText, context.getString(R.string.default_relative_time_text), "", null);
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
        if (baseTemplate == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // A template that is not a TextTemplate throws ClassCastException here.
        final TextTemplate template = (TextTemplate) baseTemplate;


        helper.withTemplate(template)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(
                        "",
                        0,
                        isTalkBackEnabled)
                .withSnapshot(reportableSnapshot)
                .prepare();

        helper.setUpTopDivider(divider);

        // The action is attached before the timestamp parse, so a parse failure still leaves the
        // card with its action and its title and subtitle text.
        helper.setUpTemplateAction(root);

        // Line 0 is the title, line 1 the creation date, line 2 the subtitle
        final TextItem text = template.getText();
        helper.setText(primaryText, text.lines().get(0));
        helper.setText(tertiaryText, text.lines().get(2));
        try {
            // DateFormat.parse(String) throws ParseException when the start of the string does not
            // match the pattern; on success getTime gives epoch milliseconds.
            final Date creationTime = dateFormat.parse(text.lines().get(1));
            articleAgeUpdater.setEventTime(creationTime.getTime());
        } catch(final ParseException e) {
            // On a parse failure setEventTime is skipped and the rest of the bind has already
            // completed.
            if(FireLog.isLoggable(TAG, FireLog.ERROR)) {
                FireLog.e(TAG, String.format("Error parsing article creation date: %s",
                        template.getText().lines().get(1)), e);
            }
        }

    }

    @Override
    protected void setUpItem(final int index,
                             @NonNull final ImageItem item,
                             @NonNull final DownloadDataProvider downloadDataProvider,
                             @NonNull final ActivityBadgeCountProvider activityBadgeCountProvider,
                             @NonNull String sectionId,
                             @NonNull String sectionTitle,
                             @NonNull final ReportableSnapshot snapshot) {
        // Template 59 does not set up items
    }

    @Override
    protected void onViewRecycled() {
        // Only the helper is reset; the updater keeps its last event time until the next
        // successful parse sets a new one.
        helper.reset();
    }

    @Override
    public View setAccPositionInfo(final int streamPosition, int totalCardsInStream) {
        String contentDescription = String.format(root.getContext()
                .getString(R.string.acc_shoveler_card_index),
                viewDescription, streamPosition, totalCardsInStream);
        root.setContentDescription(contentDescription);
        return root;
    }

    @Override
    public String getViewDescription() {
        return viewDescription;
    }

    @Override
    public void onVisibilityChanged(final boolean isVisible) {
        // Reads the field into a local once, so the null check and the start or stop call use the
        // same reference.
        final TimeUpdater itemTimeUpdater = articleAgeUpdater;
        // nothing to start or stop without an updater
        if (itemTimeUpdater == null) {
            return;
        }
        // Start and stop follow visibility, so the updater's work runs only while the card is
        // reported visible.
        if (isVisible) {
            itemTimeUpdater.start();
        } else {
            itemTimeUpdater.stop();
        }
    }
}
