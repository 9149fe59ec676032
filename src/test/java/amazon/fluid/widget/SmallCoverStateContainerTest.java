package amazon.fluid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.amazon.firecard.view.R;
import com.amazon.firecard.view.widget.ScrimStatePresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The cover container shows the badges a card applies and drops them when they are removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmallCoverStateContainerTest {

    private SmallCoverStateContainer container;

    @Before
    public void setUp() {
        container = new SmallCoverStateContainer(RuntimeEnvironment.getApplication(), null);
        final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.addView(container);
    }

    @Test
    public void badgesAreShownAndRemoved() {
        final ContentStateFactory factory = container.getStateFactory();
        final TextState count = factory.getCountState();
        count.setValue("7");
        factory.getPrimeState().setMarketPlace(MarketPlaceMetadata.MarketPlace.FRANCE);

        container.applyState(factory.getDownloadedState());
        container.applyState(factory.getPrimeState());
        container.applyState(count);
        // Sample and new share one sash presenter.
        container.applyState(factory.getNewState());
        container.applyState(factory.getSampleState());
        idle();

        assertEquals(5, container.getStates().size());
        // The cover plus downloaded, prime, count and one sash.
        assertEquals(5, container.getChildCount());
        assertNotNull(findText("7"));
        assertNotNull(findText("New"));
        assertTrue(containsDescription("Prime fr"));
        assertTrue(containsDescription("Downloaded"));

        container.removeState(factory.getDownloadedState());
        idle();
        assertEquals(4, container.getChildCount());
        assertTrue(!containsDescription("Downloaded"));

        // Removing one of the two sash states keeps the shared sash.
        container.removeState(factory.getNewState());
        idle();
        assertEquals(4, container.getChildCount());
        assertNotNull(findText("Sample"));

        container.clearStates();
        idle();
        assertEquals(0, container.getStates().size());
        assertEquals(1, container.getChildCount());
        assertSame(container.getCoverImageView(), container.getChildAt(0));
    }

    @Test
    public void scrimRegisteredByTheCardCoversTheImageUntilRemoved() {
        container.getStatePresenterFactory().addPresenterCreator(R.id.scrim_state, ScrimStatePresenter.class);
        container.getStateFactory().setStateCreator(R.id.scrim_state, State.class);

        final State scrim = container.getStateFactory().getState(R.id.scrim_state);
        assertSame(scrim, container.getStateFactory().getState(R.id.scrim_state));
        container.applyState(scrim);
        idle();

        assertEquals(2, container.getChildCount());
        final View scrimView = container.getChildAt(1);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, scrimView.getLayoutParams().width);
        assertEquals(View.VISIBLE, scrimView.getVisibility());

        container.removeState(scrim);
        idle();
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void downloadProgressFollowsTheState() {
        final ProgressState progress = container.getStateFactory().getActionProgressState();
        container.applyState(progress.setMax(100).setProgress(40));
        idle();

        final ProgressBar bar = findProgressBar(container);
        assertNotNull(bar);
        assertEquals(40, bar.getProgress());

        // A change to an applied state reaches its presenter without applying it again.
        progress.setProgress(70);
        idle();
        assertEquals(70, bar.getProgress());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView findText(String text) {
        for (int i = 0; i < container.getChildCount(); i++) {
            final View child = container.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return (TextView) child;
            }
        }
        return null;
    }

    private boolean containsDescription(String description) {
        for (AbstractViewStatePresenter presenter : container.getAnchoredPresenters()) {
            final CharSequence text = presenter.getContentDescription();
            if (text != null && text.toString().contains(description)) {
                return true;
            }
        }
        return false;
    }

    private static ProgressBar findProgressBar(View view) {
        if (view instanceof ProgressBar && view.getVisibility() == View.VISIBLE) {
            return (ProgressBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final ProgressBar bar = findProgressBar(((ViewGroup) view).getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }
}
