package com.amazon.firelauncher.cardlist;

import static com.amazon.firelauncher.templatedatasources.LauncherTestCards.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.Card;
import com.amazon.firecard.producer.CardProducerClient;
import com.amazon.firecard.template.LauncherImageBuilderFactory;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.utility.Compression;
import com.amazon.firelauncher.BuildConfig;
import com.amazon.firelauncher.Launcher;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.channels.ContentChannels;
import com.amazon.firelauncher.magazine.MagazineController;
import com.amazon.firelauncher.templatedatasources.LauncherTestCards;
import com.amazon.identity.auth.device.api.MapStandIn;
import com.amazon.identity.auth.device.api.TokenKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A card-list page shows the cards of its target, with the loading panel before they
 * arrive and the register panel when signed out; HOME brings its scrolled list back to the top; a card
 * removed from its target leaves the page.
 * The page is the launcher's own: its card-list factory makes it for the For You target, the home
 * pager shows it and the launcher hands it that target's cards from the card agent.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CardListPageTest {
    private static final String ACCOUNT = "amzn1.account.CARDLIST";
    private static final String TARGET = "FOR_YOU";

    @Before
    public void signedInDevice() throws Exception {
        final Context system = (Context) ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
        shadowOf(system.getPackageManager()).addSystemSharedLibraryName("com.fireos.sdk.mapclientlib");
        MapStandIn.clear();
        MapStandIn.setAccount(ACCOUNT);
        MapStandIn.setCustomerAttribute(ACCOUNT, "COR", "US");
        MapStandIn.setCustomerAttribute(ACCOUNT, "PFM", "ATVPDKIKX0DER");
        MapStandIn.setToken(ACCOUNT, TokenKeys.getAccessTokenKeyForPackage(BuildConfig.APPLICATION_ID), "token");
    }

    @After
    public void tearDown() throws Exception {
        MapStandIn.clear();
        LauncherTestCards.tearDown();
    }

    @Test
    public void pageShowsItsTargetsCardsWithLoadingOrRegisterPanelAndDropsARemovedCard() throws Exception {
        final LauncherApp app = LauncherTestCards.startCardAgent();
        final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolved = app.getPackageManager().resolveActivity(home, 0);
        home.setComponent(new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name));
        final ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, home).setup();
        final Launcher launcher = controller.get();
        final MagazineController magazine = launcher.getMagazineController();
        idleUntil(() -> ACCOUNT.equals(app.getMapCache().getAccountId()));

        // A card-list page for the target, added as the launcher adds its card-list pages.
        final ContentChannel channel = ContentChannels.FOR_YOU;
        magazine.startTransaction();
        magazine.preparePage()
                .withName(channel.getTargetId())
                .withPagePosition(channel.getPosition())
                .withLabel(channel.getTitle(launcher))
                .withSearchString(channel.getSearchString(launcher), channel.getRestrictedSearchString(launcher))
                .withMenuItemId(channel.getMenuItemId())
                .withSearchTarget(channel.getSearchTarget())
                .withForegroundColor(channel.getTextColor(launcher))
                .withBackgroundColor(channel.getBackgroundColor(launcher))
                .withPageFragmentFactory(new Launcher.CardListFragmentFactory(channel, app))
                .withMetricsComponent(channel.getMetricsComponent())
                .withMetricPage(channel.getMetricsConfig())
                .withBackgroundType(channel.getBackgroundType(launcher))
                .add();
        magazine.endTransaction();
        magazine.goToPage(magazine.getPageIndex(TARGET));
        idleUntil(() -> page(launcher) != null && page(launcher).getView() != null);
        final View view = page(launcher).getView();
        final RecyclerView list = view.findViewById(R.id.recycler);

        // Signed in, no cards yet: the loading panel.
        idleUntil(() -> view.findViewById(R.id.loading_view).isShown());
        assertFalse(view.findViewById(R.id.register_tab).isShown());
        assertEquals(0, shown(list));

        // The target's cards reach the card agent from a producer: the page shows them.
        final CardProducerClient producer = CardProducerClient.create(app);
        producer.push(Arrays.asList(card(producer, "First", TARGET, 1), card(producer, "Second", TARGET, 2),
                card(producer, "Elsewhere", "LIBRARY", 1)));
        idleUntil(() -> titles(list).equals(Arrays.asList("First", "Second")));
        assertFalse(view.findViewById(R.id.loading_view).isShown());

        // HOME from the scrolled page brings its list back to the top.
        list.scrollBy(0, 100);
        assertTrue(list.computeVerticalScrollOffset() > 0);
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        idleUntil(() -> list.computeVerticalScrollOffset() == 0);

        // Removing a card takes it off the page.
        producer.delete(Collections.singletonList("First"));
        idleUntil(() -> titles(list).equals(Collections.singletonList("Second")));

        // Signed out with nothing left: the register panel.
        MapStandIn.clear();
        app.getMapCache().update();
        producer.delete(Collections.singletonList("Second"));
        idleUntil(() -> view.findViewById(R.id.register_text).isShown());
        assertTrue(view.findViewById(R.id.register_text).getHeight() > 0
                && view.findViewById(R.id.registerButton).getHeight() > 0);
        assertEquals(0, shown(list));
    }

    private static ContentPageFragment page(final Launcher launcher) {
        for (androidx.fragment.app.Fragment fragment : launcher.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContentPageFragment && TARGET.equals(((ContentPageFragment) fragment).getTargetId())) {
                return (ContentPageFragment) fragment;
            }
        }
        return null;
    }

    private static int shown(final RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The titles of the cards the list shows, top to bottom. */
    private static List<String> titles(final RecyclerView list) {
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            final View header = list.getChildAt(i).findViewById(R.id.header);
            if (header instanceof TextView) {
                titles.add(((TextView) header).getText().toString());
            }
        }
        return titles;
    }

    /** A card as a producer writes it: a row of images (template 75) under its title, which is also its id. */
    private static Card card(final CardProducerClient producer, final String title, final String target,
                             final int rank) throws Exception {
        final String templates = new SerializationHelper().writeObjectAsString(Collections.singletonList(
                new LauncherImageBuilderFactory().getImageHeaderTemplate(75,
                        Collections.singletonList(LauncherTestCards.item(title + "-1")),
                        new TextItem.Builder(title).build()).build()));
        return new Card.Builder(producer.getProducerId(), title, target, Compression.compress(templates), rank).build();
    }
}
