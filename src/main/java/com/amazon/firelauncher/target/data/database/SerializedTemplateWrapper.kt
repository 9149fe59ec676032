/*
 * Carries a template's serialized JSON string, which may be null, where a Template is expected.
 * Each of the five overridden operations throws UnsupportedOperationException, so callers may only
 * read jsonString.
 */
package com.amazon.firelauncher.target.data.database

import com.amazon.firecard.template.ImageItem
import com.amazon.firecard.template.Item
import com.amazon.firecard.template.Template

/**
 * SerializedTemplateWrapper holds the serialized template json. None of the [Template]
 * operations are supported on it.
 */
class SerializedTemplateWrapper(val jsonString: String?) : Template() {
    override fun copy(): Template {
        throw UnsupportedOperationException()
    }

    override fun getTemplateId(): Int {
        throw UnsupportedOperationException()
    }

    override fun getItemCount(): Int {
        throw UnsupportedOperationException()
    }

    override fun getImages(): MutableList<ImageItem> {
        throw UnsupportedOperationException()
    }

    override fun removeItem(item: Item?): Boolean {
        throw UnsupportedOperationException()
    }
}
