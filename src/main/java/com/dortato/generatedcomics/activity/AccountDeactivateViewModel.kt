/*
 * Deletes the user's account on the server. On success, it clears the local token, user info and
 * cached images, then calls back.
 */
package com.dortato.generatedcomics.activity

import com.dortato.common.network.RetrofitManager
import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.generatedcomics.data.UserLoginInfo
import com.dortato.generatedcomics.model.ApiModel

class AccountDeactivateViewModel : BaseViewModel() {
    /**
     * onDone runs only after local data is cleared, so the caller can leave the screen with no
     * stale session.
     */
    fun deleteAccount(onDone: () -> Unit) {
        request(
            call = { ApiModel.getInstance().deleteAccount() },
            onSuccess = {
                RetrofitManager.getInstance().tokenProvider.clearToken()
                UserLoginInfo.clearLocalUserInfo()
                ApiModel.getInstance().clearImage()
                onDone()
            }
        )
    }
}
