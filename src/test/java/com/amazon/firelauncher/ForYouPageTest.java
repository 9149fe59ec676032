package com.amazon.firelauncher;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amazon.firelauncher.templatedatasources.LauncherTestCards;
import com.amazon.firecard.consumerapi.LocalConsumerApiServer;
import com.amazon.firecard.consumerapi.model.v2.CardType;
import com.amazon.firecard.consumerapi.model.v2.CloudCard;
import com.amazon.firecard.consumerapi.model.v2.FilterCategory;
import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;
import com.amazon.firecard.deviceclient.clients.ConsumerApiRequestFactory;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.LauncherImageBuilderFactory;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.utility.SharedObjectMapper;
import com.amazon.firelauncher.sis.SisRequest;
import com.amazon.firelauncher.tabs.DaliForYouFragment;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.ui.TabFilterSelectionStateRegistry;
import com.amazon.firelauncher.view.FeatureRotatorAdapter;
import com.amazon.firelauncher.view.FixedViewAdapter;
import com.amazon.identity.auth.device.api.MapStandIn;
import com.amazon.identity.auth.device.api.TokenKeys;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrace;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the home screen started from the HOME intent, signed in, with the cloud cards of every For You
 * tab in the local card service: the For You page shows its tabs; tapping a tab shows that tab's feature-rotator
 * carousel and card list; the tab's filter pills open the bottom-sheet filter dialog, and the filter chosen there
 * brings that filter's cards. The banners are in {@link ForYouBannersTest}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp-land-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ForYouPageTest {
    private static final String ACCOUNT = "amzn1.account.FORYOU";
    private static final String WATCH = "FOR_YOU_WATCH";
    /** The For You tabs: the target of the feature rotator, of the card list, and the title of their cards. */
    private static final String[][] TABS = {
            {"FEATURE_ROTATOR_ALL", "FOR_YOU_ALL", "Picked for you"},
            {"FEATURE_ROTATOR_WATCH", WATCH, "Watch next"},
            {"FEATURE_ROTATOR_GAMES", "FOR_YOU_GAMES", "Games to play"},
            {"FEATURE_ROTATOR_READ", "FOR_YOU_READ", "Books to read"},
            {"FEATURE_ROTATOR_LISTEN", "FOR_YOU_LISTEN", "Listen now"},
    };
    /** The Watch tab's filter categories as the cloud sends them: the first is the pill row, the next the dialog. */
    private static final String WATCH_FILTERS = "[{\"id\":\"TYPE\",\"displayText\":\"Type\",\"filterType\":\"NotApplicable\","
            + "\"items\":[{\"id\":\"MOVIES\",\"displayText\":\"Movies\",\"filterType\":\"Generative\",\"items\":[]},"
            + "{\"id\":\"SHOWS\",\"displayText\":\"TV shows\",\"filterType\":\"Generative\",\"items\":[]}]},"
            + "{\"id\":\"GENRE\",\"displayText\":\"Genre\",\"filterType\":\"NotApplicable\","
            + "\"items\":[{\"id\":\"COMEDY\",\"displayText\":\"Comedy\",\"filterType\":\"Generative\",\"items\":[]},"
            + "{\"id\":\"DRAMA\",\"displayText\":\"Drama\",\"filterType\":\"Generative\",\"items\":[]}]}]";

    private static ActivityController<Launcher> started;
    private LocalConsumerApiServer cardService;

    @Before
    public void signInWithCloudCards() throws Exception {
        // The device's Trace does not throw for a repeated async section; the tab's refreshes may begin one twice.
        ShadowTrace.doNotUseSetCrashOnIncorrectUsage(false);
        signIn();
        cardService = new LocalConsumerApiServer();
        for (final String[] tab : TABS) {
            cardService.putCloudCards(tab[0], cloudCards(tab[0], tab[2], 3));
            cardService.putCloudCards(tab[1], cloudCards(tab[1], tab[2], 2));
        }
        cardService.putFilterCategories(WATCH,
                Arrays.asList(SharedObjectMapper.instance().readValue(WATCH_FILTERS, FilterCategory[].class)));
        System.setProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY, cardService.endpoint());
    }

    @After
    public void signOut() throws Exception {
        TabFilterSelectionStateRegistry.Companion.getInstance().clearAllSelections();
        cardService.close();
        tearDown();
    }

    @Test
    public void tabsShowTheirCarouselsAndTheFilterDialogChangesTheCards() throws Exception {
        final View page = startHomeOnForYou();
        final TabLayout tabBar = page.findViewById(R.id.for_you_tab_bar);
        assertEquals(View.VISIBLE, tabBar.getVisibility());
        final List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabBar.getTabCount(); i++) {
            labels.add(String.valueOf(tabBar.getTabAt(i).getText()));
        }
        assertEquals(Arrays.asList("All", "Watch", "Games", "Read", "Listen"), labels);
        // Each tab shows its label, the selected one too.
        assertEquals(labels, texts(tabBar));
        waitFor(() -> texts(page).contains("Picked for you 1"));
        assertTrue(texts(page).contains("Picked for you 1"));

        // The Watch tab: its filter pills, its card list (the first card on the screen) and, atop the list, its
        // feature rotator.
        tabBar.getTabAt(1).view.performClick();
        final List<String> watchTab = Arrays.asList("Movies", "TV shows", "More filters", "Watch next 1");
        waitFor(() -> texts(page).containsAll(watchTab));
        assertTrue(texts(page).containsAll(watchTab));
        assertFalse(texts(page).contains("Picked for you 1"));
        final RecyclerView list = shown(page, R.id.recycler);
        waitFor(() -> ((FixedViewAdapter<?, ?>) list.getAdapter()).isViewDisplayed("FEATURE_ROTATOR"));
        list.scrollToPosition(0);
        waitFor(() -> rotatorCards(page).size() == 3);
        assertEquals(Arrays.asList("FEATURE_ROTATOR_WATCH-1", "FEATURE_ROTATOR_WATCH-2", "FEATURE_ROTATOR_WATCH-3"),
                rotatorCards(page));

        // What the cloud finds for the tab under the filter.
        final List<CloudCard> watch = cloudCards(WATCH, "Watch next", 2);
        watch.addAll(cloudCards(WATCH, "Comedy pick", 2, "GENRE", "COMEDY"));
        cardService.putCloudCards(WATCH, watch);
        find(page, "More filters").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        final Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        final View sheetView = sheet.getWindow().getDecorView();
        assertTrue(texts(sheetView).containsAll(Arrays.asList("Genre", "Comedy", "Drama")));
        find(sheetView, "Comedy").performClick();
        sheetView.findViewById(R.id.filter_dialog_commit_button).performClick();

        waitFor(() -> texts(page).contains("Comedy pick 1"));
        assertTrue(texts(page).contains("Comedy pick 1"));
        assertFalse(sheet.isShowing());
        assertFalse(texts(page).contains("Watch next 1"));
        // The chosen filter stands in the pill row.
        assertTrue(texts(page).contains("Comedy"));
    }

    /** The Watch target's filter categories in the card service make its pills; a pill brings its cards. */
    @Test
    public void aPillOfTheTargetsFilterCategoriesBringsItsCards() throws Exception {
        final View page = startHomeOnForYou();
        ((TabLayout) page.findViewById(R.id.for_you_tab_bar)).getTabAt(1).view.performClick();
        waitFor(() -> texts(page).containsAll(Arrays.asList("Movies", "TV shows", "Watch next 1")));
        final List<CloudCard> watch = cloudCards(WATCH, "Watch next", 2);
        watch.addAll(cloudCards(WATCH, "Movie pick", 1, "TYPE", "MOVIES"));
        cardService.putCloudCards(WATCH, watch);

        find(page, "Movies").performClick();
        waitFor(() -> texts(page).contains("Movie pick 1"));
        assertTrue(texts(page).toString(), texts(page).contains("Movie pick 1"));
        assertFalse(texts(page).contains("Watch next 1"));
    }

    /** Cloud cards of the target as a producer writes them: each a carousel of images under the title. */
    private static List<CloudCard> cloudCards(final String target, final String title, final int count)
            throws Exception {
        return cloudCards(target, title, count, null, null);
    }

    /** As above, each card in the item of the filter category (its extra), when one is named. */
    private static List<CloudCard> cloudCards(final String target, final String title, final int count,
            final String category, final String item) throws Exception {
        final List<CloudCard> cards = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            final String cardId = target + "-" + (item == null ? "" : item + "-") + i;
            final List<ImageItem> items = new ArrayList<>();
            for (int j = 1; j <= 4; j++) {
                items.add(new ImageItem.Builder("https://127.0.0.1/" + cardId + "-" + j + ".png",
                        title + " " + i + "." + j).withId(cardId + "-" + j).build());
            }
            final String templates = new SerializationHelper().writeObjectAsString(Collections.singletonList(
                    new LauncherImageBuilderFactory().getImageHeaderTemplate(75, items,
                            new TextItem.Builder(title + " " + i).build()).build()));
            cards.add(CloudCard.builder().producerId("com.example.cloudcards").cardId(cardId).target(target).rank(i)
                    .cardType(CardType.REGULAR).presentationData(templates)
                    .extras(item == null ? null : Collections.singletonMap(category, item)).build());
        }
        return cards;
    }

    /**
     * Puts in, before the application is created, the sign-in library with {@link #ACCOUNT} signed in (as
     * LauncherStart does), and the ad-system host where nothing answers.
     */
    static void signIn() throws Exception {
        setStatic(LauncherPreferenceManager.class, "sharedPreferencesInstance", null);
        final PackageManager packageManager =
                ((Context) ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext()).getPackageManager();
        shadowOf(packageManager).addSystemSharedLibraryName("com.fireos.sdk.mapclientlib");
        MapStandIn.clear();
        MapStandIn.setAccount(ACCOUNT);
        MapStandIn.setCustomerAttribute(ACCOUNT, "COR", "US");
        MapStandIn.setCustomerAttribute(ACCOUNT, "PFM", "ATVPDKIKX0DER");
        MapStandIn.setToken(ACCOUNT, TokenKeys.getAccessTokenKeyForPackage(BuildConfig.APPLICATION_ID), "Atna|foryou");
        System.setProperty(SisRequest.HOST_PROPERTY, "127.0.0.1");
    }

    /**
     * Ends the launcher (its tabs' view models would go on following the process-wide filter selection and search
     * beside the next test's), signs out and lets the next test's application configure the cloud client again.
     */
    static void tearDown() throws Exception {
        if (started != null) {
            started.pause().stop().destroy();
            started = null;
        }
        MapStandIn.clear();
        System.clearProperty(ConsumerApiRequestFactory.ENDPOINT_PROPERTY);
        System.clearProperty(SisRequest.HOST_PROPERTY);
        setStatic(FireCardServiceClientConfiguration.class, "instance", null);
    }

    /** Starts the activity that answers the HOME intent and swipes to the For You page; returns the page. */
    static View startHomeOnForYou() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        LauncherTestCards.putDownloadService();
        final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolved = app.getPackageManager().resolveActivity(home, 0);
        home.setComponent(new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name));
        started = Robolectric.buildActivity(Launcher.class, home).setup();
        final Launcher launcher = started.get();
        waitFor(() -> launcher.getMagazineController().getPageIndex("FOR_YOU_DALI") >= 0);
        // As a swipe ends: the pager settles on the page (Robolectric runs no scroll animation).
        ((ViewPager) launcher.findViewById(R.id.pager)).setCurrentItem(
                launcher.getMagazineController().getPageIndex("FOR_YOU_DALI"), false);
        for (final Fragment fragment : launcher.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DaliForYouFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no For You page");
    }

    /**
     * Runs the main looper, its clock moving along, and lets the app's background threads work in real time, until
     * the condition holds or the bound is reached (a minute of the app's clock, at least 15 s of real time).
     */
    static void waitFor(final Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 120 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(125);
        }
    }

    /** The texts shown under the view. */
    static List<String> texts(final View view) {
        final List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /** The cards in the shown feature rotator, the carousel atop a tab. */
    private static List<String> rotatorCards(final View view) {
        final List<String> cards = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return cards;
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof FeatureRotatorAdapter) {
            for (final LauncherCard card : ((FeatureRotatorAdapter) ((RecyclerView) view).getAdapter()).getCards()) {
                cards.add(card.getCardId());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cards.addAll(rotatorCards(((ViewGroup) view).getChildAt(i)));
            }
        }
        return cards;
    }

    /** The first shown view with the id. */
    @SuppressWarnings("unchecked")
    private static <V extends View> V shown(final View view, final int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return (V) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final V found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view with the text. */
    private static View find(final View view, final String text) {
        final View found = shown(view, text);
        assertTrue("not shown: " + text, found != null);
        return found;
    }

    private static View shown(final View view, final String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void setStatic(final Class<?> type, final String name, final Object value) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
