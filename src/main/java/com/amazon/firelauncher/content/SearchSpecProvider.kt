package com.amazon.firelauncher.content

import android.content.Context

/**
 * Implementations supply a normal and a restricted search string, both for the single target
 * returned by getSearchTarget.
 */
interface SearchSpecProvider {
    /**
     * Retrieves a search string that does not enable restricted content.
     *
     * @return a search string to be used for restricted mode searches
     */
    fun getRestrictedSearchString(context: Context): String

    /**
     * Retrieves the search string.
     *
     * @return a search string for the search target
     */
    fun getSearchString(context: Context): String

    /**
     * @return the search target this search string applies to.
     */
    fun getSearchTarget(): String
}
