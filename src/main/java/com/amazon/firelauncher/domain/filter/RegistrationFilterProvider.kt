/*
 * Chooses registration filters and the unregistered reason from the account context: a Registered
 * account yields registered-only and account-id filters, and any other account state yields
 * deregistered-only filters.
 */
package com.amazon.firelauncher.domain.filter

import com.amazon.firelauncher.channels.filters.DirectedIdFilter
import com.amazon.firelauncher.channels.filters.RegistrationFilters
import com.amazon.firelauncher.consumercontextv2.AccountContext
import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.templatedatasources.Filterable.Filter
import com.amazon.firelauncher.templatedatasources.LauncherCard

class RegistrationFilterProvider : FilterProvider {

    override fun getCardFilters(consumerContext: ConsumerContext): Set<Filter<LauncherCard>> =
        if (consumerContext.accountContext is AccountContext.Registered) {
            // The cast repeats the is-check above, so it holds; the Registered accountId is what
            // DirectedIdFilter matches against.
            setOf(RegistrationFilters.REGISTERED_ONLY, DirectedIdFilter((consumerContext.accountContext as AccountContext.Registered).accountId))
        } else {
            // DirectedIdFilter receives null because no account id exists outside the Registered
            // state.
            setOf(RegistrationFilters.UNCONDITIONALLY_DEREGISTERED_ONLY, DirectedIdFilter(null))
        }

    override fun getFilterReason(consumerContext: ConsumerContext) =
        if (consumerContext.accountContext is AccountContext.Registered) {
            setOf()
        } else {
            setOf(Reason.ACCOUNT_UNREGISTERED)
        }

}
