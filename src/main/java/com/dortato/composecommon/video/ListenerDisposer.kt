/*
 * Removes a player listener from its ExoPlayer when the Compose DisposableEffect that added it
 * leaves composition.
 */
package com.dortato.composecommon.video

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class ListenerDisposer(
    private val exoPlayer: ExoPlayer,
    private val listener: VideoPlayerListener
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
    }
}
