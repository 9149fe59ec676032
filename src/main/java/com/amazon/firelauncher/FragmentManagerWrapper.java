/*
 * Adapts an existing FragmentManager to the FragmentManager type by forwarding each overridden
 * method to the wrapped instance and returning its result unchanged. The wrapper keeps no state
 * beyond that one reference. Transactions, the back stack, listeners, saved state and the fragment
 * factory are therefore all those of the wrapped manager, and anything done through one object is
 * visible through the other.
 */
package com.amazon.firelauncher;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.fragment.app.FragmentTransaction;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;

/**
 * A {@link FragmentManager} that hands every public call to the activity's own manager, so the
 * fragments and transactions it returns belong to that manager.
 */
public class FragmentManagerWrapper extends FragmentManager {
    /**
     * Receives each forwarded call. It is set once in the constructor and never replaced, so a
     * wrapper always speaks for the same manager.
     */
    private final FragmentManager wrapped;

    public FragmentManagerWrapper(@NonNull final FragmentManager wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * The deprecated entry point is served by the wrapped manager's beginTransaction, so both ways
     * of opening a transaction give a transaction owned by the wrapped manager.
     */
    @NonNull
    @Override
    @SuppressWarnings("deprecation")
    public FragmentTransaction openTransaction() {
        return wrapped.beginTransaction();
    }

    @NonNull
    @Override
    public FragmentTransaction beginTransaction() {
        return wrapped.beginTransaction();
    }

    @Override
    public boolean executePendingTransactions() {
        return wrapped.executePendingTransactions();
    }

    /**
     * Only schedules the pop on the wrapped manager; the Immediate variants run it at once and
     * return whether anything was popped.
     */
    @Override
    public void popBackStack() {
        wrapped.popBackStack();
    }

    @Override
    public boolean popBackStackImmediate() {
        return wrapped.popBackStackImmediate();
    }

    /**
     * A null name with flags 0 pops just the top entry; name and flags reach the wrapped manager
     * unchanged.
     */
    @Override
    public void popBackStack(@Nullable final String name, final int flags) {
        wrapped.popBackStack(name, flags);
    }

    @Override
    public boolean popBackStackImmediate(@Nullable final String name, final int flags) {
        return wrapped.popBackStackImmediate(name, flags);
    }

    @Override
    public void popBackStack(final int id, final int flags) {
        wrapped.popBackStack(id, flags);
    }

    @Override
    public boolean popBackStackImmediate(final int id, final int flags) {
        return wrapped.popBackStackImmediate(id, flags);
    }

    @Override
    public int getBackStackEntryCount() {
        return wrapped.getBackStackEntryCount();
    }

    /**
     * The index is passed as given, so callers must keep it between zero and
     * getBackStackEntryCount() minus one.
     */
    @NonNull
    @Override
    public BackStackEntry getBackStackEntryAt(final int index) {
        return wrapped.getBackStackEntryAt(index);
    }

    /**
     * The wrapped manager holds the listener, so it can be removed through either object and it
     * hears changes made through either.
     */
    @Override
    public void addOnBackStackChangedListener(@NonNull final OnBackStackChangedListener listener) {
        wrapped.addOnBackStackChangedListener(listener);
    }

    @Override
    public void removeOnBackStackChangedListener(@NonNull final OnBackStackChangedListener listener) {
        wrapped.removeOnBackStackChangedListener(listener);
    }

    /**
     * The wrapped manager writes the fragment's reference into the bundle under key, so
     * getFragment with the same bundle and key finds it again.
     */
    @Override
    public void putFragment(@NonNull final Bundle bundle, @NonNull final String key,
                            @NonNull final Fragment fragment) {
        wrapped.putFragment(bundle, key, fragment);
    }

    @Nullable
    @Override
    public Fragment getFragment(@NonNull final Bundle bundle, @NonNull final String key) {
        return wrapped.getFragment(bundle, key);
    }

    @NonNull
    @Override
    public List<Fragment> getFragments() {
        return wrapped.getFragments();
    }

    @Nullable
    @Override
    public Fragment.SavedState saveFragmentInstanceState(@NonNull final Fragment fragment) {
        return wrapped.saveFragmentInstanceState(fragment);
    }

    @Override
    public boolean isDestroyed() {
        return wrapped.isDestroyed();
    }

    @Nullable
    @Override
    public Fragment findFragmentById(final int id) {
        return wrapped.findFragmentById(id);
    }

    @Nullable
    @Override
    public Fragment findFragmentByTag(@Nullable final String tag) {
        return wrapped.findFragmentByTag(tag);
    }

    @Override
    public boolean isStateSaved() {
        return wrapped.isStateSaved();
    }

    @Nullable
    @Override
    public Fragment getPrimaryNavigationFragment() {
        return wrapped.getPrimaryNavigationFragment();
    }

    /**
     * This replaces the wrapped manager's factory, which it then uses when it instantiates
     * fragments.
     */
    @Override
    public void setFragmentFactory(@NonNull final FragmentFactory fragmentFactory) {
        wrapped.setFragmentFactory(fragmentFactory);
    }

    @NonNull
    @Override
    public FragmentFactory getFragmentFactory() {
        return wrapped.getFragmentFactory();
    }

    /**
     * With recursive true, the wrapped manager also reports lifecycle events of child fragments.
     */
    @Override
    public void registerFragmentLifecycleCallbacks(@NonNull final FragmentLifecycleCallbacks callbacks,
                                                   final boolean recursive) {
        wrapped.registerFragmentLifecycleCallbacks(callbacks, recursive);
    }

    @Override
    public void unregisterFragmentLifecycleCallbacks(@NonNull final FragmentLifecycleCallbacks callbacks) {
        wrapped.unregisterFragmentLifecycleCallbacks(callbacks);
    }

    @Override
    public void addFragmentOnAttachListener(@NonNull final FragmentOnAttachListener listener) {
        wrapped.addFragmentOnAttachListener(listener);
    }

    @Override
    public void removeFragmentOnAttachListener(@NonNull final FragmentOnAttachListener listener) {
        wrapped.removeFragmentOnAttachListener(listener);
    }

    @Override
    public void dump(@NonNull final String prefix, @Nullable final FileDescriptor fd,
                     @NonNull final PrintWriter writer, @Nullable final String[] args) {
        wrapped.dump(prefix, fd, writer, args);
    }

    /**
     * Returns the wrapped manager's text, so logs name the underlying manager rather than the
     * wrapper.
     */
    @NonNull
    @Override
    public String toString() {
        return wrapped.toString();
    }
}
