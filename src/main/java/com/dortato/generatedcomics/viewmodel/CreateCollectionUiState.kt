/*
 * Immutable form state for a new collection, where an empty string means not yet entered.
 */
package com.dortato.generatedcomics.viewmodel

data class CreateCollectionUiState(
    val name: String = "",
    val outline: String = "",
    val cover: String = "",
)
