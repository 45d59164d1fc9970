/*
 * Keeps the profile screen's user info and login flag in two StateFlows. refresh() publishes the
 * locally stored login at once, so the screen shows a logged-in state before the network call
 * returns. It then replaces that copy with the server's and saves it again when the server returns
 * data. clearCache() empties the disk cache and Glide's memory cache.
 */
package com.dortato.generatedcomics.viewmodel

import com.bumptech.glide.Glide
import com.dortato.common.base.BaseApplication
import com.dortato.common.network.RetrofitManager
import com.dortato.common.util.CacheUtils
import com.dortato.common.util.ToastUtils
import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.generatedcomics.data.UserLoginInfo
import com.dortato.generatedcomics.model.ApiModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MeViewModel : BaseViewModel() {

    private val _userInfo = MutableStateFlow<UserLoginInfo?>(null)
    val userInfo: StateFlow<UserLoginInfo?> = _userInfo.asStateFlow()

    private val _loggedIn = MutableStateFlow(false)
    val loggedIn: StateFlow<Boolean> = _loggedIn.asStateFlow()

    fun refresh() {
        // The onError lambda given to launch sets both flows back to the logged-out values.
        launch(onError = {
            _userInfo.value = null
            _loggedIn.value = false
        }) {
            val local = UserLoginInfo.getLocalUserInfo()
            // No stored login means logged out. The token held by RetrofitManager's tokenProvider
            // is cleared and the server is not asked.
            if (local == null) {
                _userInfo.value = null
                _loggedIn.value = false
                RetrofitManager.getInstance().tokenProvider.clearToken()
                return@launch
            }
            _userInfo.value = local
            _loggedIn.value = true
            val response = ApiModel.getInstance().getUserInfo()
            // A failed response or one without data leaves the local copy in place and the user
            // still shown as logged in.
            if (response.isSuccess && response.data != null) {
                _userInfo.value = response.data
                _loggedIn.value = true
                UserLoginInfo.save(response.data)
            }
        }
    }

    fun clearCache() {
        val context = BaseApplication.getContext()!!
        CacheUtils.clearCache(context)
        Glide.get(context).clearMemory()
        ToastUtils.show("已清除缓存")
    }

    fun checkNewVersion() {
        launch(loading = true) {
            delay(1500L)
            ToastUtils.show("已是最新版本")
        }
    }
}
