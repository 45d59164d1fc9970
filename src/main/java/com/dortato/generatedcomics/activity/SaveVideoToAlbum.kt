/*
 * Suspending wrapper that hands the activity and video URL to VideoSaveUtil.saveVideoUrlToAlbum
 * and returns its Boolean result unchanged.
 */
package com.dortato.generatedcomics.activity

import androidx.fragment.app.FragmentActivity
import com.dortato.common.util.VideoSaveUtil

internal suspend fun saveVideoToAlbum(activity: FragmentActivity, videoUrl: String): Boolean {
    return VideoSaveUtil.saveVideoUrlToAlbum(
        activity,
        videoUrl,
        ""
    )
}
