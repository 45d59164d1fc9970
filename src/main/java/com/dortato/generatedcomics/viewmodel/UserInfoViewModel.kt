package com.dortato.generatedcomics.viewmodel

import com.dortato.common.network.RetrofitManager
import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.generatedcomics.data.UserLoginInfo
import com.dortato.generatedcomics.model.ApiModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 我的页 ViewModel（StateFlow 单状态承载）。
 *
 * 状态字段：
 * - [userInfo]：持有本地 [UserLoginInfo] 对象，无则 null
 */
class UserInfoViewModel : BaseViewModel() {

    /**
     * This is read once, when the ViewModel is built, and cleared by logout.
     */
    private val _userInfo = MutableStateFlow<UserLoginInfo?>(UserLoginInfo.getLocalUserInfo())
    val userInfo: StateFlow<UserLoginInfo?> = _userInfo.asStateFlow()

    /**
     * 退出登录。
     *
     * 流程：
     * 1. 清本地 token；
     * 2. [UserLoginInfo.clearLocalUserInfo]；
     * 3. 清 ApiModel 的图片缓存；
     * 4. 调用 [onDone]。
     *
     * @param onDone 调用方注入的后续回调（解耦 viewModel 与 ScreenController）
     */
    fun logout(onDone: () -> Unit) {
        // 本地清理
        RetrofitManager.getInstance().tokenProvider.clearToken()
        UserLoginInfo.clearLocalUserInfo()
        ApiModel.getInstance().clearImage()
        _userInfo.value = null

        // This runs only after all the clears, so the next screen sees the user already logged
        // out.
        onDone()
    }
}
