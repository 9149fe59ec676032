/*
 * Wraps a context result and a filter selection into one CombinedState value.
 */
package com.amazon.firelauncher.ui

import com.amazon.firelauncher.domain.GetContextResult

internal fun combineState(
    result: GetContextResult,
    selection: FilterSelection,
): TabContentViewModel.CombinedState = TabContentViewModel.CombinedState(
    contextResult = result,
    filterSelection = selection,
)
