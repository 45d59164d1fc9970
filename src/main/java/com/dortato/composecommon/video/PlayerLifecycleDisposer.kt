/*
 * Ends a lifecycle-bound player when its DisposableEffect leaves composition. It stops observing
 * the lifecycle, may store the playback position, then frees the player.
 */
package com.dortato.composecommon.video

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer

class PlayerLifecycleDisposer(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val saveState: Boolean,
    private val exoPlayer: ExoPlayer,
    private val savedPositionMs: MutableState<Long>
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        // The position is read before release() so that the saved value is where playback stopped.
        if (saveState) savedPositionMs.value = exoPlayer.currentPosition
        exoPlayer.release()
    }
}
