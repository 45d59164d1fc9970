/*
 * Stand-in for GSYVideoPlayer's GSYVideoManager (the library is served under no coordinate here):
 * only the members the app calls. It holds the shared mute switch that the players read.
 */
package com.shuyu.gsyvideoplayer;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();
    private boolean needMute;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    public boolean isNeedMute() {
        return needMute;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
    }
}
