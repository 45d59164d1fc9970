package com.dortato.common.base

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

/**
 * Holds its view between register and unRegister; work runs in the view's lifecycle scope, so it
 * stops with the screen.
 */
open class BasePresenter<V : BaseView> {
    protected var mView: V? = null

    protected val lifecycleScope: LifecycleCoroutineScope?
        get() = (mView as? LifecycleOwner)?.lifecycleScope

    fun register(view: V) {
        mView = view
    }

    fun unRegister() {
        mView = null
    }
}
