package com.dortato.common.manager

import android.media.MediaPlayer

/**
 * One background-music preview at a time. [onStateChanged] gets the playing URL, or null once
 * playback stops, ends or fails.
 */
object MusicPlayer {
    private var player: MediaPlayer? = null
    private var playingUrl: String? = null

    var onStateChanged: ((String?) -> Unit)? = null

    fun getPlayingUrl(): String? = playingUrl

    /** Stops [url] when it is playing, otherwise plays it in place of whatever played before. */
    fun toggle(url: String) {
        if (url == playingUrl) {
            stop()
        } else {
            play(url)
        }
    }

    private fun play(url: String) {
        stop()
        val mp = MediaPlayer()
        player = mp
        playingUrl = url
        onStateChanged?.invoke(url)
        runCatching {
            mp.setDataSource(url)
            mp.setOnPreparedListener { it.start() }
            mp.setOnCompletionListener { stop() }
            mp.setOnErrorListener { _, _, _ -> stop(); true }
            mp.prepareAsync()
        }.onFailure { stop() }
    }

    fun stop() {
        player?.release()
        player = null
        if (playingUrl != null) {
            playingUrl = null
            onStateChanged?.invoke(null)
        }
    }

    /** Stops playback and forgets the listener. */
    fun release() {
        stop()
        onStateChanged = null
    }
}
