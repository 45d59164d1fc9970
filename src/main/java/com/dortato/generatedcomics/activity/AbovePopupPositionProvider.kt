/*
 * Places a Compose popup centered horizontally over its anchor with its bottom edge at the
 * anchor's top, shifted by a vertical pixel offset.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

private class AbovePopupPositionProvider(
    private val yOffsetPx: Int = 0
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        val x = anchorBounds.left + (anchorBounds.width - popupContentSize.width) / 2
        // For example, anchor top 500, popup height 120 and offset 10 give y = 390, and a positive
        // offset moves the popup down.
        val y = anchorBounds.top - popupContentSize.height + yOffsetPx
        return IntOffset(x, y)
    }
}
