/*
 * Stand-in for GSYVideoPlayer's VideoAllCallBack: told when a video is prepared.
 */
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    void onPrepared(String url);
}
