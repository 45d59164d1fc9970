/*
 * Plays one video address through MediaPlayer onto a TextureView, with an image view drawn on top
 * as a cover until frames arrive. Playback opens only when three things hold together: a non-blank
 * address, an available Surface from the TextureView callback, and shouldPlay, which resume and
 * pause toggle. openIfReady is the single place that creates the player, and it is reached from
 * both resume and onSurfaceTextureAvailable, whichever comes last. release tears down the player
 * and surface, and it runs from onSurfaceTextureDestroyed and onDetachedFromWindow as well as from
 * callers. Video size callbacks feed applyCenterCrop, which scales the TextureView so the video
 * fills the view without distortion.
 */
package com.dortato.common.widget

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.dortato.common.ext.loadImg

/**
 * 基于原生 MediaPlayer + TextureView 的视频播放器（通用）。
 *  · 自动填满父容器，按 center-crop 缩放
 *  · 默认静音、循环；非循环时播到最后回调
 *
 * 用法：
 *  video.setVideoUrl(url)
 *  video.setMuted(false)
 *  video.setCoverUrl(headUrl)   // 可选，播放前显示封面
 *  video.setOnCompletionListener { openChat() }
 *  video.resume()  // onResume
 *  video.pause()   // onPause
 *  video.release() // onDestroy（onDetachedFromWindow 也会自动释放）
 */
class VideoPlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), TextureView.SurfaceTextureListener {

    private val textureView = TextureView(context)
    /**
     * Added after the TextureView, so it draws above the video until onSurfaceTextureUpdated hides
     * it.
     */
    private val coverView = ImageView(context)

    private var player: MediaPlayer? = null
    private var surface: Surface? = null
    private var videoUrl: String? = null
    /**
     * Starts true, so the video plays as soon as the address and surface are ready, even if resume
     * is never called.
     */
    private var shouldPlay = true          // 在 Activity 处于 resume 态时才真正播放
    private var prepared = false
    private var looping = true
    private var muted = true
    private var videoWidth = 0
    private var videoHeight = 0

    /** 非循环（播放完成且非循环）时回调 */
    var onCompletionListener: (() -> Unit)? = null

    init {
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        coverView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(coverView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        textureView.surfaceTextureListener = this
    }

    /**
     * Only stores the address; playback opens on the next resume or surface creation, and an
     * existing player keeps its old address until release.
     */
    fun setVideoUrl(url: String?) {
        videoUrl = url
    }

    fun setLooping(loop: Boolean) {
        looping = loop
        player?.isLooping = loop
    }

    /** true 静音。使用 setVolume 生效 */
    fun setMuted(mute: Boolean) {
        muted = mute
        applyVolume()
    }

    /**
     * Without a player only the field changes; the value is applied again when the player is
     * created and when it finishes preparing.
     */
    private fun applyVolume() {
        val v = if (muted) 0f else 1f
        player?.setVolume(v, v)
    }

    /** 封面占位（播放前显示） */
    fun setCoverRes(res: Int) {
        coverView.visibility = View.VISIBLE
        coverView.setImageResource(res)
    }

    fun setCoverUrl(url: String) {
        coverView.visibility = View.VISIBLE
        coverView.loadImg(url)
    }

    /** Activity.onResume 时调用，继续播放 */
    fun resume() {
        shouldPlay = true
        val p = player
        // A player that is still preparing is left alone here; its prepared listener starts it
        // because shouldPlay is now true.
        if (p != null && prepared) {
            applyVolume()
            p.start()
        } else {
            openIfReady()
        }
    }

    /** Activity.onPause 时调用，暂停播放 */
    fun pause() {
        // Clearing shouldPlay also stops a player that is still preparing from starting when
        // preparation completes.
        shouldPlay = false
        player?.let { if (it.isPlaying) it.pause() }
    }

    /** Activity.onDestroy 时调用，释放播放器资源（onDetachedFromWindow 也会兜底调用） */
    fun release() {
        player?.let {
            // stop can throw in states such as preparing, so the exception is dropped and release
            // still runs.
            try { it.stop() } catch (_: Exception) {}
            it.release()
        }
        // With player and surface both cleared, openIfReady does nothing until a new surface
        // arrives through onSurfaceTextureAvailable.
        player = null
        prepared = false
        surface?.release()
        surface = null
    }

    private fun openIfReady() {
        val url = videoUrl ?: return
        val s = surface ?: return
        if (url.isBlank() || !shouldPlay) return
        // An existing player is never reopened; if it is still preparing, the prepared listener
        // does the start.
        if (player != null) {
            if (prepared) {
                applyVolume()
                player?.start()
            }
            return
        }

        val mp = MediaPlayer()
        mp.setSurface(s)
        val v = if (muted) 0f else 1f
        mp.setVolume(v, v)
        mp.isLooping = looping
        // Reported sizes are kept so later view or surface size changes can redo the crop.
        mp.setOnVideoSizeChangedListener { _, width, height ->
            videoWidth = width
            videoHeight = height
            applyCenterCrop()
        }
        mp.setOnPreparedListener {
            prepared = true
            val vv = if (muted) 0f else 1f
            it.setVolume(vv, vv)
            if (shouldPlay) it.start()
        }
        mp.setOnCompletionListener {
            if (!looping) onCompletionListener?.invoke()
        }
        // Returning true marks the error as handled, so a failed video does not also fire
        // onCompletionListener.
        mp.setOnErrorListener { _, _, _ -> true }
        try {
            mp.setDataSource(url)
            mp.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
            // No player is kept, so a later resume opens the address again.
            mp.release()
            return
        }
        // Kept only after prepareAsync was accepted.
        player = mp
    }

    /** 按 center-crop 缩放 TextureView，保证视频不会被拉伸 */
    private fun applyCenterCrop() {
        val viewW = width.toFloat()
        val viewH = height.toFloat()
        if (videoWidth == 0 || videoHeight == 0 || viewW == 0f || viewH == 0f) return
        // Example: a 1920x1080 video in a 1080x1920 view has the wider ratio, so scale = 1920/1080
        // ≈ 1.78, scaledW ≈ 3413, sx ≈ 3.16 and sy = 1; the TextureView already stretches the
        // frame to the view, so this matrix widens it about the center and crops the sides.
        val scale = if (videoWidth.toFloat() / videoHeight > viewW / viewH) {
            viewH / videoHeight
        } else {
            viewW / videoWidth
        }
        val scaledW = videoWidth * scale
        val scaledH = videoHeight * scale
        val sx = scaledW / viewW
        val sy = scaledH / viewH
        val matrix = Matrix()
        matrix.setScale(sx, sy, viewW / 2f, viewH / 2f)
        textureView.setTransform(matrix)
    }

    override fun onDetachedFromWindow() {
        release()
        super.onDetachedFromWindow()
    }

    // ---- SurfaceTextureListener ----
    override fun onSurfaceTextureAvailable(st: SurfaceTexture, width: Int, height: Int) {
        // The Surface wraps the TextureView's SurfaceTexture, and openIfReady hands it to the
        // player.
        surface = Surface(st)
        applyCenterCrop()
        openIfReady()
    }

    override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, width: Int, height: Int) {
        applyCenterCrop()
    }

    override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean {
        // Returning true lets the TextureView release its SurfaceTexture, since the player using
        // it has already been released above.
        release()
        return true
    }

    override fun onSurfaceTextureUpdated(st: SurfaceTexture) {
        // 开始播放后隐藏封面
        if (coverView.visibility != GONE) {
            val p = player
            // The cover is hidden only once a frame arrives while playing; after it is GONE this
            // check is skipped.
            if (p != null && p.isPlaying) {
                coverView.visibility = GONE
            }
        }
    }
}
