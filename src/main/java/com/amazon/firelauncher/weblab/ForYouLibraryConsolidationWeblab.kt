/*
 * Holds the experiment descriptor that ForYouLibraryState queries: a two-treatment weblab with no
 * gate, whose default treatment is C.
 */
package com.amazon.firelauncher.weblab

import com.amazon.firecard.utility.weblab.Weblab

object ForYouLibraryConsolidationWeblab {
    @JvmField
    val FylWeblab: Weblab = object : Weblab {
        override fun getName(): String {
            return "FIRELAUNCHER_783985"
        }

        override fun getDescription(): String {
            return "Toggle between the old For You/Library experience (C) and the For You/Library consolidation experience (T1)"
        }

        override fun getDefaultTreatment(): Weblab.Treatment {
            // ForYouLibraryState counts any treatment other than C as turning the consolidation
            // on.
            return Weblab.Treatment.C
        }

        override fun getGate(): String? {
            return null
        }

        override fun getTreatmentCount(): Int {
            return 2
        }
    }
}
