/*
 * Stores the user's library section order and hidden-section list as JSON arrays in
 * SharedPreferences, and computes the order in which sections are shown. getInstance lazily
 * creates one shared instance. On that first creation it also registers a preference listener that
 * tells weakly held LibrarySectionChangeListeners when either stored key changes. The constructor
 * clears both stored lists when the current account differs from the recorded one.
 * getOrderedSections reads the registered sections from the registry and the populated cards from
 * LibraryState, and keeps only populated sections. It sorts them by producer and card ID, then
 * places them by the customized order, then by DEFAULT_ORDER, then appends the rest.
 */
package com.amazon.firelauncher.rearrange;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.library.SectionInfo;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.channels.LibraryParentSectionInfo;
import com.amazon.firelauncher.channels.LibrarySectionRegistry;
import com.amazon.firelauncher.channels.LibraryState;
import com.amazon.firelauncher.channels.SectionJsonBuilder;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;

public class LibraryRearrangeOrderManager {
    private static final String TAG = FireLog.getTag(LibraryRearrangeOrderManager.class);
    /**
     * Nine entries whose producer IDs give the fallback rank in getOrderedSections; only the
     * producer ID is compared, and the list is public and mutable.
     */
    public static final List<LibraryParentSectionInfo> DEFAULT_ORDER = new ArrayList<>();
    /**
     * getInstance creates this only while it is null, and setInstance can replace it.
     */
    private static LibraryRearrangeOrderManager INSTANCE;
    /**
     * Weak references keep registration from holding a listener in memory; entries whose referent
     * has been collected are pruned on the next preference change.
     */
    private static final List<WeakReference<LibrarySectionChangeListener>> LISTENERS;
    // Held strongly because SharedPreferences keeps its change listeners only weakly.
    private static SharedPreferences.OnSharedPreferenceChangeListener PREFERENCE_LISTENER;

    static {
        // If building any entry throws, warnOrDie reports it and the entries added before the
        // failure remain.
        try {
            DEFAULT_ORDER.add(new LibraryParentSectionInfo.Builder(
                    "com.amazon.kindle",
                    "com.amazon.kindle", 0).build());
            DEFAULT_ORDER.add(new LibraryParentSectionInfo.Builder(
                    "com.amazon.venezia",
                    "com.amazon.venezia", 0).build());
            DEFAULT_ORDER.add(new LibraryParentSectionInfo.Builder(
                    "com.amazon.cloud9.contentservice",
                    "com.amazon.cloud9.contentservice", 0).build());
            DEFAULT_ORDER.add(new LibraryParentSectionInfo.Builder(
                    "com.amazon.avod",
                    "com.amazon.avod", 0).build());
            DEFAULT_ORDER.add(new LibraryParentSectionInfo.Builder(
                    "com.audible.application.kindle",
                    "com.audible.application.kindle", 0).build());
            DEFAULT_ORDER.add(new LibraryParentSectionInfo.Builder(
                    "com.amazon.iris",
                    "com.amazon.iris", 0).build());
            DEFAULT_ORDER.add(new LibraryParentSectionInfo.Builder(
                    "com.amazon.mp3",
                    "com.amazon.mp3", 0).build());
            DEFAULT_ORDER.add(new LibraryParentSectionInfo.Builder(
                    "com.amazon.photos",
                    "com.amazon.photos", 0).build());
            DEFAULT_ORDER.add(new LibraryParentSectionInfo.Builder(
                    "com.goodreads.kindle",
                    "com.goodreads.kindle", 0).build());
        } catch(Exception ex) {
            RuntimeUtils.warnOrDie(TAG, "Failed to create the default order due to exception: " + ex);
        }
        // Assigned after the try/catch, so LISTENERS is initialized even when building the
        // defaults fails.
        LISTENERS = new ArrayList<>();
    }

    public interface LibrarySectionChangeListener {
        void onSectionOrderChanged();
        void onHiddenSectionChanged();
    }

    /**
     * The preference listener is registered only in the branch that creates the instance; if
     * setInstance supplied the instance first, no preference listener is registered.
     */
    public static LibraryRearrangeOrderManager getInstance(final Context context) {
        if(LibraryRearrangeOrderManager.INSTANCE == null) {
            LibraryRearrangeOrderManager.INSTANCE =
                    new LibraryRearrangeOrderManager(LibraryState.LibraryStatePrefs.getSharedPreferences(context.getApplicationContext()),
                            LibrarySectionRegistry.getInstance(context, LauncherState.getCdaClient()),
                            ((LauncherApp)context.getApplicationContext()).getMapCache());

            LibraryState.LibraryStatePrefs.getSharedPreferences(context.getApplicationContext())
                    .registerOnSharedPreferenceChangeListener(PREFERENCE_LISTENER = new SharedPreferences.OnSharedPreferenceChangeListener() {
                        @Override
                        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                            // Runs from the last index down so that removing a collected entry
                            // does not shift the entries still to be visited.
                            for(int index = (LISTENERS.size() - 1); index >= 0; index--) {
                                LibrarySectionChangeListener listener = LISTENERS.get(index).get();

                                if(listener == null) {
                                    // Removes by object, and WeakReference uses identity equality,
                                    // so exactly this entry is removed.
                                    LISTENERS.remove(LISTENERS.get(index));
                                    continue;
                                }

                                // Keys other than these two are ignored, and each live listener
                                // gets at most one callback per change.
                                if("HIDDEN_SECTIONS_PREF_KEY".equals(key)) {
                                    if(FireLog.isLoggable(TAG, Log.INFO)) FireLog.i(TAG, "User changes the library sections visibility");
                                    listener.onHiddenSectionChanged();
                                } else if("LIBRARY_ORDER_KEY".equals(key)) {
                                    if(FireLog.isLoggable(TAG, Log.INFO)) FireLog.i(TAG, "User changes the library sections order");
                                    listener.onSectionOrderChanged();
                                }
                            }
                        }
                    });
        }
        return LibraryRearrangeOrderManager.INSTANCE;
    }

    /**
     * Fetched from LauncherState on the first getOrderedSections call and reused afterwards.
     */
    private LibraryState libraryState;
    private final SharedPreferences sharedPreferences;
    private final LibrarySectionRegistry librarySectionRegistry;

    LibraryRearrangeOrderManager(final SharedPreferences sharedPreferences, final LibrarySectionRegistry librarySectionRegistry,
                                 final MapCache mapCache) {
        this.sharedPreferences = sharedPreferences;
        this.librarySectionRegistry = librarySectionRegistry;

        // Clear the saved order whenever an account is signed in, or when the signed-in account differs from the stored one
        mapCache.registerListener(new MapCache.ChangeListener() {
            @Override
            public void onChanged(MapCache mapCache) {
                // Any change notification with a non-null account ID clears both the order and the
                // hidden list; a null account ID leaves them untouched.
                if(mapCache.getAccountId() != null) {
                    if(FireLog.isLoggable(TAG, Log.INFO)) FireLog.i(TAG, "New account signed in, clearing saved section order");
                    clearSectionOrder();
                }
            }
        });
        // Compares the account recorded the last time the constructor cleared the lists with the
        // current one. A null current account never clears. An account with no recorded ID clears
        // once and is then recorded.
        String accountId = sharedPreferences.getString("LIBRARY_REARRANGE_ORDER_MANAGER_ACCOUNT_ID_KEY", null);
        String newAccountId = mapCache.getAccountId();
        if(newAccountId != null && !newAccountId.equals(accountId)) {
            if(FireLog.isLoggable(TAG, Log.INFO)) FireLog.i(TAG, "In constructor, new account signed in, clearing saved section order");
            clearSectionOrder();
            // Recording the ID means a later construction with the same account keeps the saved
            // order.
            Utils.commitPreferenceEdit(sharedPreferences.edit().putString("LIBRARY_REARRANGE_ORDER_MANAGER_ACCOUNT_ID_KEY", newAccountId));
        }
    }

    public void addSectionChangeListener(final LibrarySectionChangeListener listener) {
        // Adding the same listener twice stores two entries, so it is notified twice; the caller
        // must keep its own strong reference or the listener is silently dropped.
        LISTENERS.add(new WeakReference<>(listener));
    }

    public void removeSectionChangeListener(final LibrarySectionChangeListener listener) {
        // Only the first matching entry is removed, and the break stops the loop before the
        // for-each iterator sees the modified list.
        for(final WeakReference<LibrarySectionChangeListener> listenerWeakReference : LISTENERS) {
            if(listenerWeakReference.get() != null && listenerWeakReference.get().equals(listener)) {
                LISTENERS.remove(listenerWeakReference);
                break;
            }
        }
    }

    /**
     * Example: a customized order of [X] and populated sections sorted as [P, X, Y], where only
     * P's producer is in DEFAULT_ORDER, give [X, P, Y]. InterruptedException and TimeoutException
     * from the registry propagate to the caller.
     */
    public List<LibraryParentSectionInfo> getOrderedSections() throws InterruptedException, TimeoutException {
        final List<LibraryParentSectionInfo> orderedSections = new ArrayList<>();
        // Customized order
        final List<LibraryParentSectionInfo> customizedOrder = getCustomizedSectionOrder();
        final Set<LibraryParentSectionInfo> sections = new HashSet<>();
        final List<LauncherCard> populatedSectionCards = new ArrayList<>();
        if(libraryState != null) {
            populatedSectionCards.addAll(libraryState.getPopulatedSectionCards());
        } else {
            libraryState = LauncherState.getLibraryState();
            populatedSectionCards.addAll(libraryState.getPopulatedSectionCards());
        }

        try {
            // Failures are logged and rethrown unchanged; collecting into a HashSet collapses
            // sections that are equal.
            sections.addAll(librarySectionRegistry.getSavedLibrarySections());
        } catch(InterruptedException ex) {
            if(FireLog.isLoggable(TAG, Log.ERROR)) FireLog.e(TAG, "Interrupted while try to get the library sections");
            throw ex;
        } catch(TimeoutException e) {
            if(FireLog.isLoggable(TAG, Log.ERROR)) FireLog.e(TAG, "timed out while try to get the library sections");
            throw e;
        }

        // keep only the populated sections
        final List<LibraryParentSectionInfo> populatedSections = filterPopulatedSections(populatedSectionCards, sections);
        // Sorting gives a fixed order to the HashSet-derived list, whose iteration order is
        // otherwise unspecified, so the default and append phases are deterministic.
        preOrderPopulatedSections(populatedSections);
        // add the sections based on the customized order but remove the ones that are no longer exists
        for(final LibraryParentSectionInfo section : customizedOrder) {
            for(final LibraryParentSectionInfo populatedSection : populatedSections) {
                // A customized entry that is no longer populated is skipped; matching is by
                // section identifier, so every populated section sharing that identifier is added,
                // in sorted order.
                if(section.getSectionIdentifier().equals(populatedSection.getSectionIdentifier())) {
                    orderedSections.add(populatedSection);
                }
            }
        }

        // Apply the default order if something isn't ordered yet
        for(final LibraryParentSectionInfo defaultSection : LibraryRearrangeOrderManager.DEFAULT_ORDER) {
            for(final LibraryParentSectionInfo populatedSection : populatedSections) {
                // Matching by producer ID alone adds all populated sections of that producer
                // together in card-ID order; contains, which uses equals, skips sections already
                // placed by the customized order.
                if(defaultSection.getProducerId().equals(populatedSection.getProducerId()) && (!orderedSections.contains(populatedSection))) {
                    orderedSections.add(populatedSection);
                }
            }
        }
        // append the rest of sections.
        for(final LibraryParentSectionInfo populatedSection: populatedSections) {
            // Sections matched by neither order are appended in their sorted order.
            if(!orderedSections.contains(populatedSection)) {
                orderedSections.add(populatedSection);
            }
        }

        return orderedSections;
    }

    /**
     * This method sorts the input list of populated sections based on their producer ID first then by their card ID. This is needed because
     * there can be sections that have the same producer ID but different card IDs, so the producer ID alone does not identify a section.
     *
     * @param populatedSections The list of the populated sections to be sorted in order
     */
    private void preOrderPopulatedSections(final List<LibraryParentSectionInfo> populatedSections) {

        Collections.sort(populatedSections, new Comparator<LibraryParentSectionInfo>() {
            @Override
            public int compare(LibraryParentSectionInfo t1, LibraryParentSectionInfo t2) {
                // Different producer IDs compare lexicographically. With the same producer, card
                // IDs are compared only when both are non-null. Otherwise the result is 0 and the
                // stable Collections.sort keeps their input order.
                if(!t1.getProducerId().equals(t2.getProducerId())) {
                    return t1.getProducerId().compareTo(t2.getProducerId());
                } else if(t1.getCardId() != null && t2.getCardId() != null) {
                    return t1.getCardId().compareTo(t2.getCardId());
                }

                return 0;
            }
        });
    }

    private List<LibraryParentSectionInfo> filterPopulatedSections(final List<LauncherCard> populatedSectionCards,
                                                                   final Set<LibraryParentSectionInfo> sections) {
        final List<LibraryParentSectionInfo> populatedSections = new ArrayList<>();
        // Iterates a HashSet, so the result order is unspecified until preOrderPopulatedSections
        // sorts it.
        for(final LibraryParentSectionInfo sectionInfo : sections) {
            if(shouldKeepSection(sectionInfo, populatedSectionCards)) {
                populatedSections.add(sectionInfo);
            }
        }
        return populatedSections;
    }

    private boolean shouldKeepSection(final LibraryParentSectionInfo sectionInfo, final List<LauncherCard> populatedSectionCards) {
        for(final LauncherCard launcherCard : populatedSectionCards) {
            // The first template of each populated card is cast to SectionInfo; a card whose first
            // template is another type throws ClassCastException.
            final SectionInfo templateSection = (SectionInfo)launcherCard.getFirstTemplate();
            // if the section has a card ID, both producer ID and card ID must match
            if(sectionInfo.getCardId() != null) {
                if(templateSection.getProducerId().equals(sectionInfo.getProducerId()) && templateSection.getCardId().equals(sectionInfo.getCardId())) {
                    return true;
                }
            } else {
                // we wouldn't have a template section that has a card ID if the section in section list doesn't have a card ID
                if(templateSection.getProducerId().equals(sectionInfo.getProducerId())) {
                    // A section without a card ID is kept when any populated card has the same
                    // producer, whatever that card's card ID is.
                    return true;
                }
            }
        }
        // Returns false for an empty card list, so no section survives filtering when nothing is
        // populated.
        return false;
    }

    /**
     * Get the customized order from {@link SharedPreferences}
     * @return a list of sections based on the customized order
     */
    public List<LibraryParentSectionInfo> getCustomizedSectionOrder() {
        // The stored value is the JSON array that saveSectionOrder writes.
        final String json = sharedPreferences.getString("LIBRARY_ORDER_KEY", null);
        if(json == null) {
            if(FireLog.isLoggable(TAG, Log.INFO)) FireLog.i(TAG, "Doesn't have customized order. Fallback to default order");
            // An empty list makes getOrderedSections fall back to DEFAULT_ORDER and then to the
            // sorted remainder.
            return new ArrayList<>();
        }

        try {
            final JSONArray jsonArray = new JSONArray(json);
            final List<LibraryParentSectionInfo> orderedSections = new ArrayList<>();
            for(int i = 0; i < jsonArray.length(); i++) {
                final LibraryParentSectionInfo sectionInfo = SectionJsonBuilder.parseToSectionInfo(jsonArray.getJSONObject(i).toString());
                orderedSections.add(sectionInfo);
            }
            return orderedSections;
        } catch(Exception ex) {
            if(FireLog.isLoggable(TAG, Log.ERROR)) FireLog.e(TAG, "failed to parse customized order due to the JSON exception: " + ex);
        }

        return new ArrayList<>();
    }

    public void saveSectionOrder(final List<LibraryParentSectionInfo> orderedSections) {
        final JSONArray jsonArray = new JSONArray();
        try {
            for(final LibraryParentSectionInfo section : orderedSections) {
                // Putting at index length appends, so the saved array keeps the list order.
                jsonArray.put(jsonArray.length(), section.asJsonObject());
            }
            // Writing this key fires the preference listener registered in getInstance, which
            // calls onSectionOrderChanged; if asJsonObject throws, nothing is saved.
            Utils.commitPreferenceEdit(sharedPreferences.edit().putString("LIBRARY_ORDER_KEY", jsonArray.toString()));
        } catch(JSONException exception) {
            if(FireLog.isLoggable(TAG, Log.ERROR)) FireLog.e(TAG, "Failed to save the customized order due to the exception: " + exception);
        }
    }

    public List<LibraryParentSectionInfo> getHiddenSections() {
        // Stored in the same JSON array format as the section order and parsed the same way.
        final String json = sharedPreferences.getString("HIDDEN_SECTIONS_PREF_KEY", null);
        if(json == null) {
            return new ArrayList<>();
        }

        try {
            final JSONArray jsonArray = new JSONArray(json);
            final List<LibraryParentSectionInfo> hiddenSections = new ArrayList<>();
            for(int i = 0; i < jsonArray.length(); i++) {
                final LibraryParentSectionInfo hiddenSection = SectionJsonBuilder.parseToSectionInfo(jsonArray.getJSONObject(i).toString());
                hiddenSections.add(hiddenSection);
            }
            return hiddenSections;
        } catch(Exception ex) {
            // As with the customized order, one bad entry yields an empty hidden list.
            if(FireLog.isLoggable(TAG, Log.ERROR)) FireLog.e(TAG, "Failed to get the hidden sections due to the exception: " + ex);
        }
        return new ArrayList<>();
    }

    public void saveHiddenSections(final List<LibraryParentSectionInfo> hiddenSections) {
        final JSONArray jsonArray = new JSONArray();
        try {
            for(final LibraryParentSectionInfo section : hiddenSections) {
                jsonArray.put(jsonArray.length(), section.asJsonObject());
            }
            // Writing this key leads to onHiddenSectionChanged through the preference listener.
            Utils.commitPreferenceEdit(sharedPreferences.edit().putString("HIDDEN_SECTIONS_PREF_KEY", jsonArray.toString()));
        } catch(JSONException exception) {
            if(FireLog.isLoggable(TAG, Log.ERROR)) FireLog.e(TAG, "Failed to save the hidden sections due to the exception: " + exception);
        }
    }

    public void clearSectionOrder() {
        // The two keys are removed in separate commits, so preference listeners can observe the
        // order and hidden-list changes one after the other.
        Utils.commitPreferenceEdit(sharedPreferences.edit().remove("LIBRARY_ORDER_KEY"));
        Utils.commitPreferenceEdit(sharedPreferences.edit().remove("HIDDEN_SECTIONS_PREF_KEY"));
    }

    public static void setInstance(final LibraryRearrangeOrderManager libraryRearrangeOrderManager) {
        // Replaces the shared instance without registering a preference listener; getInstance
        // returns it as long as it is non-null.
        INSTANCE = libraryRearrangeOrderManager;
    }
}
