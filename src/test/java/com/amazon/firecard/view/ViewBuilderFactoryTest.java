/*
 * Checks that ViewBuilderFactory turns every listed template id into a real builder with a
 * non-null view, and turns an id outside the list into NullViewBuilder. Each lookup gets a fresh
 * FrameLayout parent, themed with Theme_FireCardView over the Robolectric application, so no view
 * state carries from one id to the next.
 */
package com.amazon.firecard.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewBuilderFactoryTest {

    /**
     * Built once when the class loads and holds 145 ids: 136 from the range 1..140 and nine more,
     * some of them negative.
     */
    private static final int[] TEMPLATE_IDS = templateIds();

    private static int[] templateIds() {
        final java.util.List<Integer> ids = new java.util.ArrayList<>();
        for (int i = 1; i <= 140; i++) {
            // These four ids are left out of the sweep, so the test makes no claim about them.
            if (i != 58 && i != 66 && i != 67 && i != 100) {
                ids.add(i);
            }
        }
        for (int id : new int[] {143, 147, 148, 699, 771, -7, 700, -701, 701}) {
            ids.add(id);
        }
        final int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    private FrameLayout parent() {
        return new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_FireCardView));
    }

    @Test
    public void everyTemplateIdBuildsItsView() {
        for (int id : TEMPLATE_IDS) {
            final ViewBuilder builder;
            // Rethrowing as an AssertionError puts the failing id in the message, and the loop
            // stops at the first id whose builder cannot be made.
            try {
                builder = ViewBuilderFactory.getViewBuilder(id, parent(), ViewBuilder.DetailLayoutState.HIDDEN);
            } catch (RuntimeException e) {
                throw new AssertionError("template " + id, e);
            }
            assertNotNull("template " + id, builder.getView());
            assertTrue("template " + id, !(builder instanceof NullViewBuilder));
        }
    }

    @Test
    public void unknownTemplateIdGetsTheEmptyBuilder() {
        // 9999 is not among the listed ids, so the factory is expected to fall back to the empty
        // builder instead of throwing.
        assertTrue(ViewBuilderFactory.getViewBuilder(9999, parent(), ViewBuilder.DetailLayoutState.HIDDEN)
                instanceof NullViewBuilder);
    }
}
