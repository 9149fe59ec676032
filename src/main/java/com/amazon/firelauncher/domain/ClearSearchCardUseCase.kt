/*
 * Calling an instance as a function delegates to the repository's removeAllSearchCards.
 */
package com.amazon.firelauncher.domain

import com.amazon.firelauncher.target.data.repository.SearchCardRepository

class ClearSearchCardUseCase(private val repo: SearchCardRepository) {
    operator fun invoke() {
        repo.removeAllSearchCards()
    }
}
