package com.dortato.common.base

import com.dortato.common.network.RetrofitManager

/**
 * A model's Retrofit service, created on first use from [serviceClass].
 */
abstract class BaseModel<S> {
    protected abstract val serviceClass: Class<S>

    protected val mService: S by lazy { RetrofitManager.getInstance().create(serviceClass) }
}
