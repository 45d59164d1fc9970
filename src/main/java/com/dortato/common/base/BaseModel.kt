package com.dortato.common.base

import com.dortato.common.network.RetrofitManager

/**
 * A model's Retrofit service for [serviceClass], taken from the network set-up in force, so a model
 * that outlives an `initNetWork` uses the new one.
 */
abstract class BaseModel<S> {
    protected abstract val serviceClass: Class<S>

    protected val mService: S
        get() = RetrofitManager.getInstance().create(serviceClass)
}
