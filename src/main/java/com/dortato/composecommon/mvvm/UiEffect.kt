/*
 * Lists the one-shot effects a BaseViewModel sends to its screen: toasts, loading changes and
 * navigation.
 */
package com.dortato.composecommon.mvvm

sealed interface UiEffect {
    data class ShowToast(val message: String) : UiEffect
    data class ShowLoading(val message: String = "加载中") : UiEffect
    data object HideLoading : UiEffect
    data class Navigate(val route: String) : UiEffect
    data object NavigateBack : UiEffect
}
