/*
 * Builds DaliFYFragmentViewModel for a ViewModelProvider, passing the launcher application and
 * three shared use cases.
 */
package com.amazon.firelauncher.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.amazon.firelauncher.LauncherApp
import com.amazon.firelauncher.LauncherState
import com.amazon.firelauncher.domain.ClearSearchCardUseCase
import com.amazon.firelauncher.domain.GetContextUseCase
import com.amazon.firelauncher.domain.UpdateTargetUseCase

class DaliFYViewModelFactory(
    val applicationContext: LauncherApp,
) : ViewModelProvider.Factory {
    /**
     * The unchecked cast is sound because isAssignableFrom confirms T accepts the created model.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        if (modelClass.isAssignableFrom(DaliFYFragmentViewModel::class.java)) {
            DaliFYFragmentViewModel(
                applicationContext,
                clearSearchCardUseCase,
                updateTargetUseCase,
                getContextUseCase,
            ) as T
        } else {
            // Any other requested class fails instead of yielding an unrelated model.
            throw IllegalArgumentException("Cannot create DaliFYFragmentViewModel with $modelClass")
        }

    /**
     * Built once on first companion access, so models from every factory instance share these use
     * cases.
     */
    companion object {
        val updateTargetUseCase = UpdateTargetUseCase(LauncherState.getDefaultTargetRepository())
        val getContextUseCase = GetContextUseCase(LauncherState.getDefaultContextRepository())
        val clearSearchCardUseCase = ClearSearchCardUseCase(LauncherState.getDefaultSearchCardRepository())
    }
}
