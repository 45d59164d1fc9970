/*
 * Holds a titled list of string items, with a flag that marks the group as audio.
 */
package com.dortato.generatedcomics.dialog

internal data class RefGroup(
    val title: String,
    val audio: Boolean,
    val items: List<String>,
)
