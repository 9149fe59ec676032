package com.amazon.firecard.deviceclient.clients

import com.amazon.firecard.consumerapi.model.v1.Output

/**
 * Interface for FireCardServiceResponse. Used to wrap responses for calls from DeviceClient to the CloudClient
 *
 * @param T output type, mapping to the Output in the Input/Output pair from calls in CloudClient
 */
sealed interface FireCardServiceResponse<T : Output> {
    data class Success<T : Output>(val result: T) : FireCardServiceResponse<T>

    /**
     * exception is nullable, so an error can carry only a message.
     */
    data class Error<T : Output>(val errorMsg: String, val exception: Exception?) : FireCardServiceResponse<T>
}
