/*
 * Requests an access token for an account through MapAccess and returns the pending future
 * attribute without waiting on it.
 */
package com.amazon.firelauncher.domain

import com.amazon.firecard.utility.account.MapAccess
import java.util.concurrent.TimeUnit

class GetMapAccessTokenUseCase(
  private val mapAccess: MapAccess
) {
  operator fun invoke(accountId: String): MapAccess.FutureAttribute<String> {
    return mapAccess.getAccessToken(
      accountId,
      false,
      TimeUnit.MINUTES.toMillis(15L),
      false
    )
  }
}
