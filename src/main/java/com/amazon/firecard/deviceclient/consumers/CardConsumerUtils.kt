/*
 * Finds the CardConsumerProvider registered as a system service on the application context.
 */
package com.amazon.firecard.deviceclient.consumers

import android.annotation.SuppressLint
import android.content.Context

object CardConsumerUtils {
    @JvmStatic
    @SuppressLint("WrongConstant")
    fun getCardConsumerProvider(context: Context): CardConsumerProvider? {
        val applicationContext = context.applicationContext
        // Returns null when the service is absent or is not a CardConsumerProvider.
        return applicationContext.getSystemService(CardConsumerProvider.SERVICE_NAME) as? CardConsumerProvider
    }
}
