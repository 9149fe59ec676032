package com.amazon.firelauncher;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firelauncher.view.ScrollingLinearRecyclerView;

/**
 * A fragment showing a {@link ScrollingLinearRecyclerView} in the orientation given by its
 * arguments. Subclasses may give a layout holding the list under {@code R.id.recycler}; without
 * one the list is the whole view. An adapter set before the view exists is applied when it is
 * made.
 */
public class LinearRecyclerFragment extends Fragment {
    protected static final String PARAM_ORIENTATION = "orientation";

    @Nullable
    private ScrollingLinearRecyclerView recyclerView;
    @Nullable
    private RecyclerView.Adapter adapter;

    /**
     * Stores the orientation of the list in the arguments, so it survives recreation.
     */
    protected void setArguments(final int orientation) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            setArguments(arguments);
        }
        arguments.putInt(PARAM_ORIENTATION, orientation);
    }

    protected int getOrientation() {
        final Bundle arguments = getArguments();
        return arguments == null ? LinearLayoutManager.VERTICAL
                : arguments.getInt(PARAM_ORIENTATION, LinearLayoutManager.VERTICAL);
    }

    /**
     * @return the theme to inflate the view with, or null for the activity's theme.
     */
    @Nullable
    protected Integer getThemeOverride() {
        return null;
    }

    /**
     * @return the layout of the view, holding the list under {@code R.id.recycler}, or 0 for a
     *         view that is only the list.
     */
    @LayoutRes
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Called once the list exists, before the adapter is set on it.
     */
    protected void configureRecyclerView(final ScrollingLinearRecyclerView recyclerView) {
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final Integer themeOverride = getThemeOverride();
        final LayoutInflater themedInflater = themeOverride == null ? inflater
                : inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(), themeOverride));
        final View view;
        final int layoutId = getLayoutId();
        if (layoutId == 0) {
            recyclerView = new ScrollingLinearRecyclerView(themedInflater.getContext(), getOrientation());
            view = recyclerView;
        } else {
            view = themedInflater.inflate(layoutId, container, false);
            recyclerView = (ScrollingLinearRecyclerView) view.findViewById(R.id.recycler);
        }
        configureRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }

    /**
     * @return the list, or null while the fragment has no view.
     */
    public ScrollingLinearRecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Nullable
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(@Nullable final RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }
}
