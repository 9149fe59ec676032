/*
 * A DaliForYouFragment subclass whose collaborators are injected rather than built: newInstance
 * stores a view model, coroutine scope and dispatcher, root view and tab content fragment, and the
 * overridden hooks return them. The lateinit fields are set only in newInstance, after
 * construction, so an instance made directly with the constructor throws
 * UninitializedPropertyAccessException from any hook that reads them.
 */
package com.amazon.firelauncher.tabs

import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.amazon.firelauncher.metrics.latency.LatencyMetricsHandler
import com.amazon.firelauncher.ui.DaliFYFragmentViewModel
import com.amazon.firelauncher.view.ScrollingLinearRecyclerView

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TestDaliForYouFragment(testLatencyMetricsHandler: LatencyMetricsHandler) :
    DaliForYouFragment(testLatencyMetricsHandler) {
    private lateinit var testCoroutineScope: CoroutineScope
    private lateinit var testDispatcher: CoroutineDispatcher
    private lateinit var testViewModel: DaliFYFragmentViewModel
    private lateinit var testRootView: View
    private lateinit var testTabContentFragment: Fragment

    /**
     * The lazy delegate reads testViewModel on first access and caches it, so replacing
     * testViewModel afterwards has no effect.
     */
    override val viewModel: DaliFYFragmentViewModel by lazy { createViewModel() }

    private fun createViewModel(): DaliFYFragmentViewModel {
        return testViewModel
    }

    // The block runs with the test scope as its receiver, on the test dispatcher.
    internal override fun launchWhenStarted(block: suspend CoroutineScope.() -> Unit): Job {
        return testCoroutineScope.launch(testDispatcher) { block(testCoroutineScope) }
    }

    override fun getView(): View {
        return testRootView
    }

    /**
     * Ignores the transaction, tag and tabSpec and hands back the same injected fragment for every
     * tab, without adding anything to the transaction.
     */
    override fun createAndAddFragment(
        transaction: FragmentTransaction,
        tag: String,
        tabSpec: TabSpec
    ): Fragment {
        return testTabContentFragment
    }

    /**
     * Left empty, so the header hide/reveal controller is never given the recycler view.
     */
    override fun updateHeaderHideRevealControllerRV(recyclerView: ScrollingLinearRecyclerView) {}

    companion object {
        fun newInstance(
            testLatencyMetricsHandler: LatencyMetricsHandler,
            testViewModel: DaliFYFragmentViewModel,
            testCoroutineScope: CoroutineScope,
            testDispatcher: CoroutineDispatcher,
            testRootView: View,
            testTabContentFragment: Fragment
        ): DaliForYouFragment {
            val fragment = TestDaliForYouFragment(testLatencyMetricsHandler)
            fragment.testViewModel = testViewModel
            fragment.testCoroutineScope = testCoroutineScope
            fragment.testDispatcher = testDispatcher
            fragment.testRootView = testRootView
            fragment.testTabContentFragment = testTabContentFragment
            return fragment
        }
    }
}
