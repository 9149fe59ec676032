package com.amazon.firecard.deviceclient

/**
 * Holds one lazily created instance per holder. The instance is built on the first
 * [getInstance] call from the argument given there; later calls return the same instance.
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        instance?.let { return it }
        return synchronized(this) {
            instance ?: creator!!(arg).also {
                instance = it
                creator = null
            }
        }
    }
}
