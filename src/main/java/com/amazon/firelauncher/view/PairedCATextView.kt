/*
 * Copies text set through setText onto another TextView. That view's id comes from the
 * PairedCATextView styleable, and it is looked up in the parent's view tree.
 */
package com.amazon.firelauncher.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

import com.amazon.firecard.view.widget.ConfigurationAwareTextView
import com.amazon.firelauncher.R

/**
 * Text view whose text is also set on a paired TextView, found by id in the same parent.
 */
class PairedCATextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.daliTabViewStyle,
    defStyleRes: Int = 0
) : ConfigurationAwareTextView(context, attrs, defStyleAttr, defStyleRes) {

    private var pairedView: TextView? = null
    private var pairedId = -1

    init {
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.PairedCATextView, defStyleAttr, defStyleRes)
        try {
            // Index 0 is the first PairedCATextView attribute, and -1 means there is no pair,
            // which turns copying off.
            pairedId = ta.getResourceId(0, -1)
        } finally {
            ta.recycle()
        }
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        // The lookup is retried on each call until the view is found, so text set before attaching
        // to a parent is not copied.
        if (pairedView == null && pairedId != -1) {
            val parent = getParent() as? ViewGroup
            pairedView = parent?.findViewById(pairedId)
        }
        pairedView?.setText(text)
    }
}
