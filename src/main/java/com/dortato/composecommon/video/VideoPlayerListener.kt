/*
 * Copies ExoPlayer events into Compose state. It tracks the first rendered frame, the buffering
 * flag and the known duration. When playback ends, it clears the play intent and runs the current
 * end callback.
 */
package com.dortato.composecommon.video

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class VideoPlayerListener(
    private val rendered: MutableState<Boolean>,
    private val exoPlayer: ExoPlayer,
    private val buffering: MutableState<Boolean>,
    private val durationMs: MutableState<Long>,
    private val isPlayingIntent: MutableState<Boolean>,
    private val currentOnEnded: State<(() -> Unit)?>
) : Player.Listener {

    override fun onRenderedFirstFrame() {
        rendered.value = true
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        buffering.value = playbackState == Player.STATE_BUFFERING
        if (playbackState == Player.STATE_READY) {
            // Duration is C.TIME_UNSET, a negative value, until it is known, so it is clamped, and
            // an unset duration becomes 0.
            durationMs.value = exoPlayer.duration.coerceAtLeast(0L)
        }
        if (playbackState == Player.STATE_ENDED) {
            isPlayingIntent.value = false
            // Reading through State means the newest callback runs, not the one captured when the
            // listener was created.
            currentOnEnded.value?.invoke()
        }
    }
}
