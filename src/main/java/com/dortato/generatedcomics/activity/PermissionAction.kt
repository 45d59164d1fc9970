package com.dortato.generatedcomics.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.dortato.common.util.VideoSaveUtil

/**
 * Actions that need a permission first.
 */
object PermissionAction {

    /**
     * Saves the video into the gallery. Before Android 10 this needs the storage permission, which
     * must already be granted; from Android 10 on the gallery takes it without one.
     */
    suspend fun saveToAlbum(activity: FragmentActivity, videoUrl: String, title: String): Boolean {
        val needsPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        if (needsPermission) return false
        return VideoSaveUtil.saveVideoUrlToAlbum(activity, videoUrl, title)
    }
}
