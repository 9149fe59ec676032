package com.amazon.firelauncher;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.amazon.firelauncher.view.AdapterRegistry;

import java.util.Map;

/**
 * Feeds the home pager with one fragment per page spec of an {@link AdapterRegistry}, and follows
 * the registry's changes. Fragments are kept by page name, so a page keeps its fragment when
 * other pages are added or removed.
 */
public class PageAdapter extends FragmentPagerAdapter implements AdapterRegistry.SimpleAdapter {
    private final AdapterRegistry<? extends PagedHomeController.PageSpec> registry;
    private final Map<String, Fragment> fragmentsByName = new ArrayMap<>();
    private final Map<String, Long> idsByName = new ArrayMap<>();

    public PageAdapter(final FragmentManager fragmentManager,
                       final AdapterRegistry<? extends PagedHomeController.PageSpec> registry) {
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.registry = registry;
        registry.registerAdapter(this);
    }

    @Override
    public int getCount() {
        return registry.size();
    }

    /**
     * @return the number of pages, the same as {@link #getCount()}.
     */
    public int getPageCount() {
        return getCount();
    }

    public PagedHomeController.PageSpec getPageSpecAt(final int position) {
        return registry.get(position);
    }

    /**
     * @return the index of the page named {@code pageName}, or -1.
     */
    public int indexOfPage(final String pageName) {
        for (int i = 0; i < registry.size(); i++) {
            if (registry.get(i).getName().equals(pageName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the fragment made for the page at {@code position}, or null if none was made yet.
     */
    @Nullable
    public Fragment getCachedFragment(final int position) {
        if (position < 0 || position >= registry.size()) {
            return null;
        }
        return fragmentsByName.get(registry.get(position).getName());
    }

    @NonNull
    @Override
    public Fragment getItem(final int position) {
        return getPageSpecAt(position).getPageFragmentFactory().newInstance();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        final Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentsByName.put(getPageSpecAt(position).getName(), fragment);
        return fragment;
    }

    @Override
    public long getItemId(final int position) {
        final String name = getPageSpecAt(position).getName();
        Long id = idsByName.get(name);
        if (id == null) {
            id = (long) idsByName.size();
            idsByName.put(name, id);
        }
        return id;
    }

    @Override
    public int getItemPosition(@NonNull final Object object) {
        for (final Map.Entry<String, Fragment> entry : fragmentsByName.entrySet()) {
            if (entry.getValue() == object) {
                final int index = indexOfPage(entry.getKey());
                return index >= 0 ? index : POSITION_NONE;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        // Pages that left the registry drop their fragments.
        fragmentsByName.keySet().retainAll(pageNames());
        super.notifyDataSetChanged();
    }

    private java.util.Set<String> pageNames() {
        final java.util.Set<String> names = new java.util.HashSet<>();
        for (int i = 0; i < registry.size(); i++) {
            names.add(registry.get(i).getName());
        }
        return names;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return getPageSpecAt(position).getName();
    }
}
