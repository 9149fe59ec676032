/*
 * Checks that tapping a view bound through ActionExecutor.bindClickListener with a
 * DefaultActionExecutor sends the action's intent to the Android target that its type calls for.
 * The checks read that target back through Robolectric's shadow application. tap wraps the action
 * in a one-item Template6, binds it to a fresh View and clicks it. Each assert pops the next
 * started activity or service, or reads the broadcast list, right after its own tap. A later tap
 * would otherwise add another intent before the check runs.
 */
package com.amazon.firecard.view.actions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.action.WebUriAction;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template6;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultActionExecutorTest {

    private void tap(final Action action) throws Exception {
        // The action is both the item's primary action and the action bound to the view, so the
        // click has only one action it can run.
        final ImageItem item = new ImageItem.Builder("https://images.example/l.png",
                "https://images.example/s.png", "Item").withPrimaryAction(action).build();
        final Template template = new Template6.Builder().withItem(item).build();
        final View view = new View(RuntimeEnvironment.getApplication());
        // Runnable::run runs any task handed to it at once on the calling thread, so the intent
        // has gone out before performClick returns and no looper has to be idled.
        ActionExecutor.bindClickListener(view, new DefaultActionExecutor(Runnable::run), action, template, item);
        view.performClick();
    }

    /** Each kind of action reaches its own target: activity, service, broadcast or web link. */
    @Test
    public void tapRunsTheActionTheWayItsLaunchModeSays() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();

        tap(new AndroidIntentAction.Builder("com.example.OPEN", AndroidIntentAction.LaunchMode.ACTIVITY, "Open")
                .build());
        assertEquals("com.example.OPEN", shadowOf(app).getNextStartedActivity().getAction());

        tap(new AndroidIntentAction.Builder("com.example.SYNC", AndroidIntentAction.LaunchMode.SERVICE, "Sync")
                .withComponent("com.example", "com.example.SyncService").build());
        assertEquals("com.example.SYNC", shadowOf(app).getNextStartedService().getAction());

        tap(new AndroidIntentAction.Builder("com.example.PING", AndroidIntentAction.LaunchMode.BROADCAST, "Ping")
                .build());
        // Broadcasts are read as a list instead of being popped, so the last entry is the one this
        // tap sent.
        final java.util.List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("com.example.PING", broadcasts.get(broadcasts.size() - 1).getAction());

        // A web link is expected to start an activity with ACTION_VIEW, carrying the parsed URI as
        // its data.
        tap(new WebUriAction.Builder("https://example.com/page", "Open").build());
        final Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://example.com/page"), web.getData());
    }

    /** A view bound with no item, as bindClickListener allows, still runs its action on a tap. */
    @Test
    public void tapWithoutItemRunsTheAction() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Action action = new AndroidIntentAction.Builder("com.example.OPEN",
                AndroidIntentAction.LaunchMode.ACTIVITY, "Open").build();
        final Template template = new Template6.Builder().withItem(new ImageItem.Builder(
                "https://images.example/l.png", "https://images.example/s.png", "Item").build()).build();
        final View view = new View(app);
        // The item argument is null here, while the template still holds an item.
        ActionExecutor.bindClickListener(view, new DefaultActionExecutor(Runnable::run), action, template, null);
        view.performClick();
        assertEquals("com.example.OPEN", shadowOf(app).getNextStartedActivity().getAction());
    }
}
