package com.amazon.firecard.view.actions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.amazon.firecard.action.WebUriAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultActionExecutorTest {

    @Test
    public void tapOnAnItemOpensItsWebLink() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final View item = new View(app);
        final ActionExecutor executor = new DefaultActionExecutor(Runnable::run);
        ActionExecutor.bindClickListener(item, executor,
                new WebUriAction.Builder("https://example.com/page", "Open").build(), null, null);

        item.performClick();

        final Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/page"), started.getData());
    }
}
