/*
 * Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (served under no coordinate here): a
 * FrameLayout that inflates getLayoutId() and plays the URL given to setUp with the system
 * MediaPlayer on a TextureView inside R.id.surface_container (or itself), muted when the
 * manager says so. Only the members the app calls.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public class StandardGSYVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    protected boolean mChangePosition;
    protected boolean mChangeVolume;
    protected boolean mBrightness;

    private String url;
    private boolean looping;
    private MediaPlayer player;
    private Surface surface;
    private VideoAllCallBack callBack;
    private final TextureView textureView;

    public StandardGSYVideoPlayer(Context context) {
        this(context, (AttributeSet) null);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        this(context, (AttributeSet) null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getLayoutId() != 0) {
            LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        }
        int containerId = getResources().getIdentifier("surface_container", "id", context.getPackageName());
        ViewGroup container = containerId != 0 ? findViewById(containerId) : null;
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        (container != null ? container : this).addView(textureView, 0,
            new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * getLayoutId gives 0 in this stub, so the constructor inflates nothing, unlike the library,
     * whose standard player returns its own control layout.
     */
    public int getLayoutId() {
        return 0;
    }

    /**
     * setUp here only stores the URL and ignores cacheWithPlay and title, which the library uses
     * for play-while-caching and its title bar.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        return true;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) player.setLooping(looping);
    }

    /**
     * Playback here always uses android.media.MediaPlayer and never reads PlayerFactory, unlike
     * the library, which builds the player manager chosen there.
     */
    public void startPlayLogic() {
        release();
        if (url == null) return;
        player = new MediaPlayer();
        try {
            player.setDataSource(url);
            player.setLooping(looping);
            if (surface != null) player.setSurface(surface);
            player.setOnPreparedListener(mp -> {
                float volume = GSYVideoManager.instance().isNeedMute() ? 0f : 1f;
                mp.setVolume(volume, volume);
                mp.start();
                onPrepared();
            });
            player.prepareAsync();
        } catch (Exception e) {
            release();
        }
    }

    public void onVideoPause() {
        if (player != null && player.isPlaying()) player.pause();
    }

    public void onVideoResume(boolean seek) {
        if (player != null) {
            float volume = GSYVideoManager.instance().isNeedMute() ? 0f : 1f;
            player.setVolume(volume, volume);
            player.start();
        }
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    protected void onPrepared() {
        if (callBack != null) callBack.onPrepared(url);
    }

    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        mChangePosition = absDeltaX > absDeltaY;
        mChangeVolume = !mChangePosition;
    }

    protected void touchDoubleUp(MotionEvent e) {
        if (player == null) return;
        if (player.isPlaying()) onVideoPause(); else onVideoResume(false);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
