package com.amazon.firelauncher;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the launcher under Robolectric as Android would. The manifest's application is
 * created by Robolectric, the HOME intent is resolved to the activity that answers it, the activity is
 * started and the main looper runs until the first screen is drawn. Prints the texts the screen shows
 * and writes a picture of it (each view's background, image and text laid out where the view stands)
 * to target/launcher-home.png.
 *
 * What the run puts in: the launchable apps named in {@link #APPS}, installed in Robolectric's package
 * manager.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

    /** Package, activity and label of each app installed before the launcher starts. */
    private static final String[][] APPS = {
            {"com.example.mail", "com.example.mail.Inbox", "Mail"},
            {"com.example.music", "com.example.music.Player", "Music"},
            {"com.example.video", "com.example.video.Library", "Video"},
            {"com.example.books", "com.example.books.Reader", "Books"},
    };

    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        for (final String[] info : APPS) {
            installApp(app, info[0], info[1], info[2]);
        }

        final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolved = app.getPackageManager().resolveActivity(home, 0);
        home.setComponent(new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name));
        @SuppressWarnings("unchecked")
        final Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(resolved.activityInfo.name);
        final Activity activity = Robolectric.buildActivity(activityClass, home).setup().get();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }

        final View root = activity.getWindow().getDecorView();
        System.out.println("=== " + app.getClass().getName() + " started " + activityClass.getName());
        final List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (final String text : texts) {
            System.out.println(text);
        }
        final File png = new File("target/launcher-home.png");
        ImageIO.write(draw(root), "png", png);
        System.out.println("=== screen written to " + png.getAbsolutePath());
    }

    private static void installApp(final Application app, final String pkg, final String activity,
                                   final String label) {
        final ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.name = label;
        appInfo.nonLocalizedLabel = label;
        final ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = pkg;
        activityInfo.name = activity;
        activityInfo.nonLocalizedLabel = label;
        activityInfo.applicationInfo = appInfo;
        activityInfo.exported = true;
        final PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = appInfo;
        packageInfo.activities = new ActivityInfo[] {activityInfo};
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(pkg);
        final ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = activityInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, resolve);
    }

    private static void collectTexts(final View view, final List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            final CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0 && view.getWidth() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static BufferedImage draw(final View root) {
        final BufferedImage image = new BufferedImage(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        drawView(g, root);
        g.dispose();
        return image;
    }

    private static void drawView(final Graphics2D g, final View view) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        final int[] at = new int[2];
        view.getLocationInWindow(at);
        fill(g, view.getBackground(), at, view.getWidth(), view.getHeight(), view.getAlpha());
        if (view instanceof ImageView) {
            fill(g, ((ImageView) view).getDrawable(), at, view.getWidth(), view.getHeight(), view.getAlpha());
        }
        if (view instanceof TextView) {
            final TextView textView = (TextView) view;
            final String text = String.valueOf(textView.getText());
            g.setColor(new Color(textView.getCurrentTextColor(), true));
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, (int) textView.getTextSize())));
            g.drawString(text, at[0] + textView.getPaddingLeft(),
                    at[1] + textView.getPaddingTop() + (int) textView.getTextSize());
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                drawView(g, group.getChildAt(i));
            }
        }
    }

    private static void fill(final Graphics2D g, final Drawable drawable, final int[] at, final int width,
                             final int height, final float alpha) {
        Integer color = null;
        if (drawable instanceof ColorDrawable) {
            color = ((ColorDrawable) drawable).getColor();
        } else if (drawable instanceof GradientDrawable && ((GradientDrawable) drawable).getColor() != null) {
            color = ((GradientDrawable) drawable).getColor().getDefaultColor();
        } else if (drawable != null) {
            color = 0xFF5A6A7A;
        }
        if (color != null) {
            final int a = (int) (((color >>> 24) & 0xFF) * alpha);
            g.setColor(new Color((color & 0xFFFFFF) | (a << 24), true));
            g.fillRect(at[0], at[1], width, height);
        }
    }
}
