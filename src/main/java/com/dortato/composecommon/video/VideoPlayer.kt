/*
 * Keeps one ExoPlayer and its UI state per url. A new url builds and prepares a new player and
 * resets rendering, buffering, duration, position and play intent to their starting values.
 * VideoPlayerListener is handed those states, and two effects keep playback in line with active,
 * the play intent and the screen lifecycle. The Box stacks the video surface, the cover until the
 * first frame, a buffering spinner and the optional buttons, which change only isPlayingIntent.
 */
package com.dortato.composecommon.video

import android.view.SurfaceView
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.dortato.composecommon.R
import com.dortato.composecommon.ui.AppImage

/**
 * ExoPlayer video with its cover shown until the first frame. It plays while [active] and the
 * screen is resumed; [showControls] adds a play/pause button, [onToggleFullscreen] a fullscreen
 * button. [onEnded] runs when a non-looping video reaches its end.
 */
@Composable
fun VideoPlayer(
    url: String,
    modifier: Modifier = Modifier,
    coverUrl: String? = null,
    autoPlay: Boolean = true,
    loop: Boolean = false,
    muted: Boolean = false,
    showControls: Boolean = false,
    active: Boolean = true,
    keepScreenOn: Boolean = false,
    onToggleFullscreen: (() -> Unit)? = null,
    onPrepared: (() -> Unit)? = null,
    onEnded: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val rendered = remember(url) { mutableStateOf(false) }
    val buffering = remember(url) { mutableStateOf(false) }
    val durationMs = remember(url) { mutableStateOf(0L) }
    // The user's wish to play, separate from whether the player actually plays; it starts at
    // autoPlay and resets to it for a new url.
    val isPlayingIntent = remember(url) { mutableStateOf(autoPlay) }
    val savedPositionMs = remember(url) { mutableStateOf(0L) }
    // Lets the listener, made once per player, call the latest onEnded without being re-added.
    val currentOnEnded = rememberUpdatedState(onEnded)
    val exoPlayer = remember(url) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(url))
            prepare()
        }
    }
    // Set on every recomposition, so a change of loop or muted reaches the current player without
    // rebuilding it.
    exoPlayer.repeatMode = if (loop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
    exoPlayer.volume = if (muted) 0f else 1f

    // Keyed on the player, so a new url adds a listener to the new player, and the returned
    // ListenerDisposer runs for the old one.
    DisposableEffect(exoPlayer) {
        val listener = VideoPlayerListener(rendered, exoPlayer, buffering, durationMs, isPlayingIntent, currentOnEnded)
        exoPlayer.addListener(listener)
        ListenerDisposer(exoPlayer, listener)
    }
    DisposableEffect(lifecycleOwner, exoPlayer) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Leaving the screen always pauses; coming back plays only when active and the
                // play intent are both true.
                Lifecycle.Event.ON_PAUSE -> exoPlayer.pause()
                Lifecycle.Event.ON_RESUME -> if (active && isPlayingIntent.value) exoPlayer.play()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        PlayerLifecycleDisposer(lifecycleOwner, observer, true, exoPlayer, savedPositionMs)
    }
    // Reruns whenever the player, active or the play intent changes. For example, tapping the play
    // button sets the intent to false and this pauses.
    LaunchedEffect(exoPlayer, active, isPlayingIntent.value) {
        if (active && isPlayingIntent.value) exoPlayer.play() else exoPlayer.pause()
    }
    // Fires onPrepared when rendered turns true; a false value does nothing.
    LaunchedEffect(rendered.value) {
        if (rendered.value) onPrepared?.invoke()
    }

    Box(modifier) {
        // Keying the view on the player recreates the SurfaceView for a new url, so factory runs
        // again and attaches the new player; otherwise AndroidView would keep the first surface.
        key(exoPlayer) {
            AndroidView(
                factory = { SurfaceView(it).also { view -> exoPlayer.setVideoSurfaceView(view) } },
                update = { it.keepScreenOn = keepScreenOn },
                modifier = Modifier.fillMaxSize(),
            )
        }
        // The cover hides as soon as rendered is true, and never shows for a null or blank
        // coverUrl.
        if (!rendered.value && !coverUrl.isNullOrBlank()) {
            AppImage(data = coverUrl, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        if (buffering.value) {
            CircularProgressIndicator(Modifier.align(Alignment.Center))
        }
        if (showControls) {
            Image(
                painter = painterResource(if (isPlayingIntent.value) R.drawable.cc_ic_video_pause else R.drawable.cc_ic_video_play),
                contentDescription = if (isPlayingIntent.value) "暂停" else "播放",
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(48.dp)
                    .clickable { isPlayingIntent.value = !isPlayingIntent.value },
            )
        }
        if (onToggleFullscreen != null) {
            Image(
                painter = painterResource(R.drawable.cc_ic_video_fullscreen),
                contentDescription = "全屏",
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(12.dp)
                    .size(28.dp)
                    .clickable { onToggleFullscreen() },
            )
        }
    }
}
