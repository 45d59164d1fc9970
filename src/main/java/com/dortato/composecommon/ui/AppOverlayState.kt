package com.dortato.composecommon.ui

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.util.concurrent.atomic.AtomicLong

/**
 * 通用浮层管理器。nextId 生成条目 id，add / remove 增删条目。
 * 通过对 entries 用 snapshot-aware 的 SnapshotStateList 管理。
 * 宿主 [AppOverlayHost] 监听并对每个 entry 用 key(id) 隔离重组。
 * 不带对话框 / toast / 特定浮层概念，纯槽位，内容由调用方定义。
 */
object AppOverlayState {
    /**
     * incrementAndGet makes ids start at 1 and stay unique even when callers run concurrently.
     */
    private val idGen = AtomicLong(0)
    internal val entries: SnapshotStateList<OverlayEntry> = mutableStateListOf()

    internal fun nextId(): Long = idGen.incrementAndGet()

    internal fun add(entry: OverlayEntry) { entries.add(entry) }
    /**
     * Removes by identity and does nothing if the entry is absent.
     */
    internal fun remove(entry: OverlayEntry) { entries.remove(entry) }
}
