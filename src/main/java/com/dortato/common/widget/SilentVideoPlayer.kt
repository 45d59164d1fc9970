/*
 * Wraps the standard GSY player in a custom layout and plays a URL muted and looping, showing a
 * cover image until the video is prepared and suppressing swipe and double-tap gestures.
 * setVideoUrl only stores the URL; startPlay sets up the player and starts it. Mute is set on the
 * manager instance from GSYVideoManager.instance() at start, at resume and after prepare.
 */
package com.dortato.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import com.dortato.common.R
import com.dortato.common.ext.loadImg
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * 静音循环播放视频：封装GSYVideo视频播放器，支持封面图、禁用手势调节
 *
 */
class SilentVideoPlayer : StandardGSYVideoPlayer {

    private var videoUrl: String? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag)

    /**
     * Looked up on each access; if the layout has no ivCover, the cover calls do nothing.
     */
    private val coverView: ImageView? get() = findViewById(R.id.ivCover)

    /** 视频控件布局样式id，对应view_silent_video.xml布局 */
    override fun getLayoutId() = R.layout.view_silent_video

    /** 设置视频播放地址，不自动播放，需手动调用startPlay */
    fun setVideoUrl(url: String?) {
        videoUrl = url
    }

    /** 设置本地资源作为视频封面图，视频准备完成前显示 */
    fun setCoverRes(res: Int) {
        coverView?.visibility = VISIBLE
        coverView?.setImageResource(res)
    }

    /** 设置网络图片作为视频封面，视频准备完成前显示 */
    fun setCoverUrl(url: String) {
        coverView?.visibility = VISIBLE
        coverView?.loadImg(url)
    }

    /** 开始播放视频，强制静音、循环 */
    fun startPlay() {
        val url = videoUrl
        // A null or blank URL leaves the player untouched.
        if (url.isNullOrBlank()) return
        // Mute is set before setUp and start, so playback never begins with sound.
        GSYVideoManager.instance().isNeedMute = true
        // The second argument turns off caching while playing; the title is empty.
        setUp(url, false, "")
        isLooping = true
        startPlayLogic()
    }

    /** 暂停视频播放，不释放资源 */
    fun pausePlay() {
        onVideoPause()
    }

    /** 恢复视频播放，同样强制静音 */
    fun resumePlay() {
        GSYVideoManager.instance().isNeedMute = true
        onVideoResume(false)
    }

    /** 释放视频资源，并置空回调 */
    fun releasePlay() {
        // Callbacks are cleared first so they are detached before the player is released.
        setVideoAllCallBack(null)
        release()
    }

    override fun onPrepared() {
        super.onPrepared()
        // Mute is reapplied once prepared, and the cover is hidden because the video can now show
        // frames.
        GSYVideoManager.instance().isNeedMute = true
        coverView?.visibility = GONE
    }

    // 禁止滑动调节进度、音量和亮度
    override fun touchSurfaceMoveFullLogic(absDeltaX: Float, absDeltaY: Float) {
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY)
        // Clearing these after super overrides the flags the parent just set from the swipe
        // deltas.
        mChangePosition = false
        mChangeVolume = false
        mBrightness = false
    }

    override fun touchDoubleUp(e: MotionEvent?) {
        // 禁用双击操作
    }
}
