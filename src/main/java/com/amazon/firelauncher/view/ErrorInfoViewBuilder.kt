/*
 * Supplies the error-message layout to a FixedViewAdapter by inflating it in createView.
 */
package com.amazon.firelauncher.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.R

/**
 * A ViewBuilder for building layouts used in error message area
 */
class ErrorInfoViewBuilder : FixedViewAdapter.ViewBuilder {
    var errorInfo: ErrorInfo? = null

    companion object {
        val TAG: String = FireLog.getTag(FilterInfoViewBuilder::class.java)
    }

    override fun createView(parent: ViewGroup): View {
        // Passing false for attachToRoot leaves adding the view to parent up to the adapter.
        return LayoutInflater.from(parent.context).inflate(R.layout.error_message_layout, parent, false)
    }

    override fun bindView(view: View) { }
}
