package com.amazon.firecard.view;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H12ScratchTest {
    @Test
    public void all() {
        StringBuilder sb = new StringBuilder();
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        for (int i = 1; i <= 140; i++) if (i != 58 && i != 66 && i != 67) ids.add(i);
        for (int id : new int[] {143, 147, 148, 699, 771, -7, 700, -701, 701}) ids.add(id);
        for (ViewBuilder.DetailLayoutState st : new ViewBuilder.DetailLayoutState[]{ViewBuilder.DetailLayoutState.HIDDEN}) {
        for (int id : ids) {
            try {
                ViewBuilder b = ViewBuilderFactory.getViewBuilder(id, new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_FireCardView)), st);
                if (b == null || b.getView() == null || b instanceof NullViewBuilder) sb.append("ID " + id + ": null/NullViewBuilder\n");
            } catch (Throwable e) {
                Throwable c = e; while (c.getCause() != null) c = c.getCause();
                StackTraceElement[] st2 = c.getStackTrace();
                String where = "";
                for (StackTraceElement el : st2) if (el.getClassName().startsWith("com.amazon")) { where = el.toString(); break; }
                sb.append("ID " + id + ": " + c + " @ " + where + "\n");
            }
        }}
        System.out.println("H12REPORT\n" + sb + "H12END");
    }
}
