/*
 * Builds an account-location consumer context from the country of residence and preferred
 * marketplace read from the supplied AccountInfo. Any failure while reading those values or
 * building the context becomes an AccountInfoExtractionException, so callers only have to handle
 * one exception type.
 */
package com.amazon.firecard.deviceclient.consumercontext;

import com.amazon.firecard.consumerapi.model.v1.AccountLocationContext;
import com.amazon.firecard.consumerapi.model.v1.ConsumerContext;
import com.amazon.firecard.deviceclient.exception.AccountInfoExtractionException;
import com.amazon.firecard.deviceclient.state.AccountInfo;

public class AccountLocationContextProvider implements ContextProvider {

    private final AccountInfo accountInfo;

    public AccountLocationContextProvider(final AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    @Override
    public ConsumerContext getContext() {
        try {
            return AccountLocationContext.builder()
                    .countryOfResidence(accountInfo.getCor())
                    .preferredMarketplace(accountInfo.getPfm())
                    .build();
        } catch (Exception ex) {
            // The original exception is kept as the cause, so the reason the account read failed
            // still shows in the stack trace.
            throw new AccountInfoExtractionException(
                    "Unable to extract Cor or Pfm from AccountInfo", ex);
        }
    }
}
