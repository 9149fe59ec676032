/*
 * Builds the filter row item for a FixedViewAdapter. createView inflates filter_row, initializes
 * its FilterRowView with the view model, lifecycle owner and fragment manager kept from
 * construction, and hides the loading skeleton. Both views are lateinit and set only in
 * createView, so showLoadingSkeleton and onVisibilityChanged check that they are initialized and
 * do nothing before that. bindView does nothing because all setup happens at creation.
 */
package com.amazon.firelauncher.view

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner

import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.OnVisibilityChangedListener
import com.amazon.firelauncher.R

class TabFilterRowBinder(
    viewModel: FilterRowView.ViewModel,
    viewLifecycleOwner: LifecycleOwner,
    fragmentManager: FragmentManager
) : FixedViewAdapter.ViewBuilder, OnVisibilityChangedListener {
    private val viewModel: FilterRowView.ViewModel
    private val viewLifecycleOwner: LifecycleOwner
    private val fragmentManager: FragmentManager

    /** Reference to the [FilterRowView] managed by this [TabFilterRowBinder]. Set in [createView].  */
    private lateinit var filterRowView: FilterRowView

    /** Reference to the [LoadingSkeleton] managed by this [TabFilterRowBinder]. Set in [createView].  */
    private lateinit var loadingSkeleton: LoadingSkeleton
    private val TAG = FireLog.getTag(TabFilterRowBinder::class.java)

    init {
        this.viewModel = viewModel
        this.viewLifecycleOwner = viewLifecycleOwner
        this.fragmentManager = fragmentManager
    }

    override fun createView(parent: ViewGroup): View {
        // Filter row
        val view: View = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_row, parent, false)
        // The cast throws if the filter_bar view is not a FilterRowView.
        filterRowView = view.findViewById<View>(R.id.filter_bar) as FilterRowView
        filterRowView.initialize(viewModel, viewLifecycleOwner, fragmentManager)
        // Loading skeleton
        loadingSkeleton = view.findViewById(R.id.tab_filtered_card_loading_skeleton)
        // The row starts with the skeleton hidden, so it shows only after
        // showLoadingSkeleton(true).
        showLoadingSkeleton(false)
        return view
    }

    override fun bindView(view: View) {
        // No-op
    }

    internal fun showLoadingSkeleton(show: Boolean) {
        if (!::loadingSkeleton.isInitialized) {
            // createView may not have been called yet, no-op
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "loadingSkeleton not initialized")
            }
            return
        }
        // The view is made visible before its animation starts, and the animation is stopped
        // before the view is hidden, so each start is paired with a stop.
        if (show) {
            loadingSkeleton.setVisibility(View.VISIBLE)
            loadingSkeleton.startAnimation()
        } else {
            loadingSkeleton.stopAnimation()
            loadingSkeleton.setVisibility(View.GONE)
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "on visibility changed: $visible")
        }
        // Visibility changes that arrive before createView are dropped and are not passed on to
        // the row later.
        if (::filterRowView.isInitialized) {
            filterRowView.onVisibilityChanged(visible)
        }
    }
}
