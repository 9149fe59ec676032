package com.amazon.firelauncher.templatedatasources

import com.amazon.firecard.action.Action
import com.amazon.firecard.template.BaseHeaderTemplate
import com.amazon.firecard.template.ImageItem
import com.amazon.firecard.template.Item
import com.amazon.firecard.template.TailActionDisplay
import com.amazon.firecard.template.Template
import com.amazon.firecard.template.TextItem
import com.amazon.firecard.utility.Wrapper

/**
 * Wrapper around a BaseHeaderTemplate, so that we can override its header lines.
 */
class WrapperBaseHeaderTemplate(
        private val mTemplate: BaseHeaderTemplate<Item>
) : BaseHeaderTemplate<Item>(),
        Wrapper<BaseHeaderTemplate<Item>>, TailActionDisplay {
    /**
     * Null means no override, so header lines come from the wrapped template.
     */
    private var mHeaderLinesOverride: TextItem? = null

    /**
     * Sets the text of the Header Lines, which will override whatever default is set in the
     * Template provided.
     *
     * @param headerOverride
     *             text to be displayed in the Header Lines
     */
    fun setHeaderLinesOverride(headerOverride: String) {
        // Replaces any earlier override; nothing here clears it back to null.
        mHeaderLinesOverride = TextItem.Builder(headerOverride).build()
    }

    override fun getHeaderLines(): TextItem {
        return if (mHeaderLinesOverride != null) {
            mHeaderLinesOverride!!
        } else mTemplate.headerLines
    }

    /**
     * Copies the wrapped template and rebuilds the override from its text instead of reusing the
     * same TextItem.
     */
    override fun copy(): Template {
        //we do not need to honor unchecked warnings as the copy is a cast
        //from a template to its own type.
        val newWrapperTemplate = WrapperBaseHeaderTemplate(
            mTemplate.copy() as BaseHeaderTemplate<Item>
        )
        if (mHeaderLinesOverride != null) {
            newWrapperTemplate.setHeaderLinesOverride(
                mHeaderLinesOverride!!.text
            )
        }
        return newWrapperTemplate
    }

    /**
     * Everything except header lines and tail action is delegated unchanged to the wrapped
     * template.
     */
    override fun getTemplateId(): Int {
        return mTemplate.templateId
    }

    override fun getImages(): List<ImageItem?> {
        return mTemplate.images
    }

    override fun getItemCount(): Int {
        return mTemplate.itemCount
    }

    override fun getItems(): List<Item> {
        return mTemplate.items
    }

    /*
     * Equal when the header line overrides match and the wrapped templates are equal.
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (obj is WrapperBaseHeaderTemplate) {
            val headerLinesEquals =
                mHeaderLinesOverride == obj.mHeaderLinesOverride
            return headerLinesEquals && mTemplate == obj.mTemplate
        }
        return false
    }

    override fun unwrap(): BaseHeaderTemplate<Item> {
        // Follows nested wrappers down to the innermost template that is not a
        // WrapperBaseHeaderTemplate.
        return if (mTemplate is WrapperBaseHeaderTemplate) mTemplate.unwrap()
        else mTemplate
    }

    override fun getTailAction(): Action? {
        // Null when the wrapped template does not implement TailActionDisplay.
        return if (mTemplate is TailActionDisplay) (mTemplate as TailActionDisplay).tailAction
        else null
    }

}
