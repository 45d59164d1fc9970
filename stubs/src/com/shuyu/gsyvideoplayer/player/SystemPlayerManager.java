/*
 * Stand-in for GSYVideoPlayer's SystemPlayerManager: marks android.media.MediaPlayer as the player,
 * which StandardGSYVideoPlayer here always uses.
 */
package com.shuyu.gsyvideoplayer.player;

public class SystemPlayerManager {
}
