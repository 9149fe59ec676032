/*
 * Pairs a parental-control restriction with the content type it filters.
 */
package com.amazon.firelauncher.domain.filter

data class FilteringStrategy(
        val restriction: String,
        val contentType: String,
        val onlyRecommendation: Boolean
)
