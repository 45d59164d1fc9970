/*
 * Runs a one-time batch of startup requests through ApiModel when the main screen loads. Each
 * request runs in its own coroutine started by launch, so they finish in any order. Each result is
 * written somewhere else: WeChat setup, a cached preference, FreeConfig flags, or navigation to a
 * VIP screen.
 */
package com.dortato.generatedcomics.viewmodel

import com.dortato.common.base.BaseApplication
import com.dortato.common.util.SPUtils
import com.dortato.common.wxapi.WXManager
import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.generatedcomics.data.FreeConfig
import com.dortato.generatedcomics.data.UserLoginInfo
import com.dortato.generatedcomics.model.ApiModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainViewModel : BaseViewModel() {

    /**
     * Set before any request starts, so a second call returns at once even while the first batch
     * is still running; it is never reset, so the batch runs once per instance.
     */
    private var loaded = false

    fun load() {
        if (loaded) return
        loaded = true
        loadPayConfig()
        loadResourceUserList()
        loadGuideVideo()
        getAppConfig()
        loadFree()
    }

    private fun loadResourceUserList() {
        launch {
            ApiModel.getInstance().loadResourceUserList()
        }
    }

    private fun loadPayConfig() {
        launch {
            val appId = withContext(Dispatchers.IO) {
                ApiModel.getInstance().getPayConfig()
            }
            // When the pay config returns an empty app id, WeChat is not initialised.
            if (appId.isNotEmpty()) {
                WXManager.init(BaseApplication.context!!, appId)
            }
        }
    }

    private fun loadGuideVideo() {
        launch {
            val response = withContext(Dispatchers.IO) {
                ApiModel.getInstance().getResource("2075468154003775489")
            }
            // Only the first resource item is cached under "cacheUrl"; a failed or empty response
            // leaves any earlier cached value as it is.
            if (response.isSuccess() && !response.data?.data.isNullOrEmpty()) {
                SPUtils.putBean(BaseApplication.context!!, "cacheUrl", response.data!!.data[0])
            }
        }
    }

    private fun getAppConfig() {
        launch {
            val response = withContext(Dispatchers.IO) {
                ApiModel.getInstance().getConfig()
            }
            val localUserInfo = UserLoginInfo.getLocalUserInfo()
            // The VIP screen opens only for a missing or inactive local user, and only when the
            // config call succeeds with memberTab equal to 1.
            if (localUserInfo == null || !localUserInfo.isStatus) {
                if (response.isSuccess()) {
                    if (response.data?.memberTab == 1) {
                        ScreenController.go("open_vip")
                    }
                }
            }
        }
    }

    /**
     * Public, so it can refresh the free flags apart from load; each call overwrites both flags.
     */
    fun loadFree() {
        launch {
            val freeRequestUrl = withContext(Dispatchers.IO) {
                ApiModel.getInstance().getFreeRequestUrl()
            }
            // Both flags come from the same path, so at most one is true, and any other path sets
            // both to false.
            FreeConfig.setFrameVideoFree(freeRequestUrl == "/vol/dance/v2/more/frames")
            FreeConfig.setParamVideoFree(freeRequestUrl == "/vol/dance/v2/more/param/video")
        }
    }

}
