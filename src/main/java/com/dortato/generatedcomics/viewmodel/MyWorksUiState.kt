/*
 * Immutable state for the my-works page: the work list, paging flags, and a manage mode with a set
 * of selected keys.
 */
package com.dortato.generatedcomics.viewmodel

import com.dortato.generatedcomics.data.WorkListData

/**
 * My works page UI state.
 */
data class MyWorksUiState(
    val list: List<WorkListData> = emptyList(),
    val loadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val loaded: Boolean = false,
    val manage: Boolean = false,
    val selected: Set<String> = emptySet()
) {
    /**
     * This compares counts only: 3 selected keys with 3 items gives true, and an empty list always
     * gives false.
     */
    val allSelected: Boolean get() = list.isNotEmpty() && selected.size == list.size
}
