/*
 * Binds a FilterInfo into a notification layout that has a message and a single button. createView
 * inflates the layout and caches its title and button. bindView fills them from filterInfo, or
 * hides the layout when filterInfo is null. createView must run before bindView, because binding
 * writes to the cached views and uses the view argument only for its Context.
 */
package com.amazon.firelauncher.view

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.R

/**
 * A ViewBuilder for building layouts used in  persistent views.
 */
class FilterInfoViewBuilder : FixedViewAdapter.ViewBuilder {
    /**
     * Set by the owner before bindView, and a later bindView picks up any change.
     */
    var filterInfo: FilterInfo? = null
    private var filterInfoLayout: View? = null
    private var messageView: TextView? = null
    private var filterInfoButton: Button? = null

    companion object {
        val TAG: String = FireLog.getTag(FilterInfoViewBuilder::class.java)
    }

    override fun createView(parent: ViewGroup): View? {
        filterInfoLayout = LayoutInflater.from(parent.context).inflate(R.layout.dali_for_you_filter_info, parent, false)
        messageView = filterInfoLayout?.findViewById(R.id.notification_filter_info_title)
        filterInfoButton = filterInfoLayout?.findViewById(R.id.notification_filter_info_button)
        return filterInfoLayout
    }

    override fun bindView(view: View) {
        with(view.context) {
            val context = this
            val info = filterInfo
            if (info != null) {
                // Only the first action becomes the button, and further actions in the list are
                // not shown.
                val action = info.action(this)!![0]
                filterInfoLayout?.visibility = View.VISIBLE
                messageView?.text = info.message(this)
                val buttonText = action.text
                if (buttonText != null) {
                    with(filterInfoButton) {
                        this?.text = buttonText
                        this?.visibility = View.VISIBLE
                        // The listener captures this action and the view's Context, so each bind
                        // replaces the previous click target.
                        this?.setOnClickListener { action.execute(context) }
                    }
                } else {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "No button text available")
                    }
                    filterInfoButton?.visibility = View.GONE
                }
            } else {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "No filterInfo available for filterInfo view")
                }
                filterInfoLayout?.visibility = View.GONE
            }
        }
    }
}
