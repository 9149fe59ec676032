/*
 * Two filter kinds, GENERATIVE and REDUCTIVE, offered as a closed choice.
 */
package com.amazon.firelauncher.target.data.repository.entity

enum class FilterType {GENERATIVE, REDUCTIVE}
