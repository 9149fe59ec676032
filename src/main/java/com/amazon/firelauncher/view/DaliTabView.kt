/*
 * Builds a tab view from an inflated layout that holds two stacked labels, showing the active
 * label when selected and the regular one otherwise. It caps both labels' text size once at
 * construction.
 */
package com.amazon.firelauncher.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.amazon.firecard.view.utils.FontUtility
import com.amazon.firecard.view.widget.ConfigurationAwareTextView
import com.amazon.firelauncher.R

class DaliTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.daliTabViewStyle,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyle, defStyleRes) {
    /**
     * Property initializers and init blocks run in declaration order, so the layout must be
     * inflated here before the findViewById calls below.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.dali_tab_view, this)
    }

    private val activeTextView: ConfigurationAwareTextView = findViewById(R.id.active)
    private val inactiveTextView: ConfigurationAwareTextView = findViewById(android.R.id.text1)

    /**
     * Capping runs only after both labels are found, because it needs their current text sizes.
     */
    init {
        capTextSize(activeTextView, R.dimen.fy_dali_tab_text_max_size)
        capTextSize(inactiveTextView, R.dimen.fy_dali_tab_text_max_size)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        if (isSelected) {
            // TabLayout writes the tab's text into text1 only; the shown label takes it over.
            activeTextView.text = inactiveTextView.text
            // INVISIBLE keeps the hidden label's layout space, so switching labels does not resize
            // the tab.
            activeTextView.visibility = VISIBLE
            inactiveTextView.visibility = INVISIBLE
        } else {
            activeTextView.visibility = INVISIBLE
            inactiveTextView.visibility = VISIBLE
        }
    }

    private fun capTextSize(textView: ConfigurationAwareTextView, dimenResId: Int) {
        // textSize is in pixels and is truncated, so 23.7 px becomes 23, then recorded before
        // capping to the dimension.
        val fontSize = textView.textSize.toInt()
        textView.setActualFontSizeForConfiguration(fontSize)
        FontUtility.capFontSizeWithMaxSize(textView, dimenResId)
    }
}
