/*
 * Function object that returns the same Fragment it was constructed with.
 */
package com.amazon.firelauncher.fragment

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke() = fragment
}
