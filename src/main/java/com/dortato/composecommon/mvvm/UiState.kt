/*
 * Defines the states a screen's data can be in: loading, success with a value, error with a
 * message, or empty.
 */
package com.dortato.composecommon.mvvm

sealed interface UiState<out T> {
    data object Loading : UiState<Nothing>
    data class Success<T>(val data: T) : UiState<T>
    data class Error(val message: String) : UiState<Nothing>
    data object Empty : UiState<Nothing>
}
