/*
 * Inflates the empty-library message layout without attaching it to the parent. bindView leaves
 * the view exactly as inflated, so all of its content comes from the layout resource.
 */
package com.amazon.firelauncher.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firelauncher.R;

/**
 * The hideable view builder for the empty library message.
 */
public class EmptyLibraryMessageViewBuilder implements FixedViewAdapter.ViewBuilder {

    @Override
    public View createView(final ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.empty_library_message, parent,
                false);

        return layout;
    }

    @Override
    public void bindView(final View view) {
        //no action needed
    }
}
