/*
 * Gives view models a one-way stream of UiEffect events for screens to collect. Toast, loading and
 * navigation helpers push into a shared flow with tryEmit, so sending never suspends. request and
 * launch run work in viewModelScope, wrapping it in optional loading show and hide and sending
 * failures to onError or a toast.
 */
package com.dortato.composecommon.mvvm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortato.common.network.BaseResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

abstract class BaseViewModel : ViewModel() {

    /**
     * Without replay, effects sent while nobody collects are lost; the 16 slots let tryEmit
     * succeed while a collector lags, and a full buffer drops the effect.
     */
    private val _uiEffect = MutableSharedFlow<UiEffect>(extraBufferCapacity = 16)

    val uiEffect: SharedFlow<UiEffect> = _uiEffect.asSharedFlow()

    fun toast(message: String?) {
        if (!message.isNullOrEmpty()) {
            _uiEffect.tryEmit(UiEffect.ShowToast(message))
        }
    }

    fun showLoading(message: String = "加载中") {
        _uiEffect.tryEmit(UiEffect.ShowLoading(message))
    }

    fun hideLoading() {
        _uiEffect.tryEmit(UiEffect.HideLoading)
    }

    protected fun navigate(route: String) {
        _uiEffect.tryEmit(UiEffect.Navigate(route))
    }

    protected fun navigateBack() {
        _uiEffect.tryEmit(UiEffect.NavigateBack)
    }

    protected fun <T> request(
        loading: Boolean = true,
        loadingText: String = "加载中",
        onError: ((Throwable) -> Unit)? = null,
        call: suspend () -> BaseResponse<T>,
        onSuccess: (T?) -> Unit,
    ) {
        viewModelScope.launch {
            if (loading) {
                showLoading(loadingText)
            }
            try {
                val result = call()
                // A non-success response only toasts its message; neither onSuccess nor onError
                // runs.
                if (result.isSuccess()) {
                    onSuccess(result.getData())
                } else {
                    toast(result.getMessage())
                }
            } catch (e: Exception) {
                if (onError != null) {
                    onError(e)
                } else {
                    toast(e.message ?: "网络错误")
                }
            } finally {
                if (loading) {
                    hideLoading()
                }
            }
        }
    }

    /**
     * Works like request, but loading is off by default and block has no response to check.
     */
    protected fun launch(
        loading: Boolean = false,
        loadingText: String = "加载中",
        onError: ((Throwable) -> Unit)? = null,
        block: suspend CoroutineScope.() -> Unit,
    ) {
        viewModelScope.launch {
            if (loading) {
                showLoading(loadingText)
            }
            try {
                block()
            } catch (e: Exception) {
                if (onError != null) {
                    onError(e)
                } else {
                    toast(e.message ?: "出错了")
                }
            } finally {
                if (loading) {
                    hideLoading()
                }
            }
        }
    }
}
