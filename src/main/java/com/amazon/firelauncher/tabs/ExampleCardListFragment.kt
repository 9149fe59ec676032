package com.amazon.firelauncher.tabs

import com.amazon.firelauncher.LinearRecyclerFragment
import com.amazon.firelauncher.cardlist.ContentPageFragment
import com.amazon.firelauncher.channels.ContentChannels

/**
 * An example Dali Tab Card List Fragment that hosts a Content Page fragment.
 */
class ExampleCardListFragment : LinearRecyclerFragment() {
    /**
     * This is an instance method, not a companion factory, so it needs an existing fragment. It
     * builds a page for the FOR_YOU target.
     */
    fun newInstance () : ContentPageFragment = ContentPageFragment.newInstance(
        1,
        ContentChannels.FOR_YOU.targetId
    )
}
