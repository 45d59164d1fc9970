package com.dortato.common.wxapi

import com.tencent.mm.opensdk.modelbase.BaseResp

/**
 * WeChat calls back here after a payment: the answer goes to [WXManager], then the page closes.
 * The app's `wxapi.WXPayEntryActivity` extends it; the intent handling is the entry page's.
 */
open class BaseWXPayEntryActivity : BaseWXEntryActivity() {

    override fun onResp(resp: BaseResp) {
        WXManager.dispatchPayResp(resp)
        finish()
    }
}
