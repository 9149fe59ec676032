package com.amazon.firelauncher.tutorial;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.amazon.firecard.view.actions.DefaultActionExecutor;
import com.amazon.firelauncher.R;

/**
 * Static helpers that turn a TextView into a link: visible text, accessibility description and
 * click handler.
 */
public final class TutorialLinkUtils {
    private TutorialLinkUtils() { }

    /**
     * Sets up the given {@code view} to display a link to the given URL {@code spec}, and
     * launch the link within the given {@code context} when clicked.
     *
     * @param context the context in which any presentable URI should be launched
     * @param view the view on which the link will be displayed
     * @param contentId the ID of the link's String content
     * @param spec the URL of the link
     */
    public static void setupLinkForUrl(final Context context,
                                       final TextView view,
                                       final int contentId,
                                       final String spec) {
        // Resolves the resource first so the content description is built from the same string
        // that is displayed.
        setupLinkForUrl(context, view, context.getResources().getString(contentId), spec);
    }

    /**
     * Sets up the given {@code view} to display a link to the given URL {@code spec}, and
     * launch the link within the given {@code context} when clicked.
     *
     * @param context the context in which any presentable URI should be launched
     * @param view the view on which the link will be displayed
     * @param content the link's content
     * @param spec the URL of the link
     */
    public static void setupLinkForUrl(final Context context,
                                       final TextView view,
                                       final CharSequence content,
                                       final String spec) {
        view.setText(content);
        view.setContentDescription(createLinkContentDescription(context, content));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The URL is parsed and launched only on click. The listener holds the captured
                // context for as long as the view keeps it.
                startIntentForUrl(context, spec);
            }
        });
    }

    /**
     * Launches the given URL string
     *
     * @param context the context in which any presentable URL should be launched
     * @param spec the URL of the link
     */
    public static void startIntentForUrl(final Context context,
                                         final String spec) {
        // ACTION_VIEW lets the system choose a handler for the URI. If none exists, startActivity
        // throws ActivityNotFoundException.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(spec));
        // Uses DefaultActionExecutor's flags so links start activities the same way as that
        // executor's actions.
        intent.addFlags(DefaultActionExecutor.ACTIVITY_START_FLAGS);
        context.startActivity(intent);
    }

    /**
     * Sets the text to a given text view and creates the on click listener to open the specified activity
     *
     * @param context The current application context
     * @param view    The view to set
     * @param resId   The resource id of the link's text
     * @param packageName The package name
     * @param activityName The fully qualified activity name
     */
    public static void setupLinkforActivity(final Context context,
                                            final TextView view,
                                            final int resId,
                                            final String packageName,
                                            final String activityName) {
        view.setText(resId);
        view.setContentDescription(createLinkContentDescription(context, context.getResources().getString(resId)));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent();
                // An explicit component: only this package and activity are targeted, with no
                // resolution by action.
                intent.setComponent(new ComponentName(packageName, activityName));
                intent.addFlags(DefaultActionExecutor.ACTIVITY_START_FLAGS);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Create a content description for links in the tutorials.
     * The link's content description is the String
     * [@link_content_description] formatted with the link text.
     *
     * The text in the link will be stripped of its markup tags for the formatting.
     *
     * @param context the current context
     * @param content the link's content
     * @return the link's content description
     */
    public static String createLinkContentDescription(final Context context,
                                                      final CharSequence content) {
        // Removes anything between angle brackets, e.g. "<b>Help</b> page" becomes "Help page", so
        // markup is not read aloud.
        return context.getResources().getString(R.string.link_content_description,
                content.toString().replaceAll("<[^>]+>", ""));  // strip tags from the String
    }
}
