package com.mimerio.adapp.wxapi

import com.dortato.common.wxapi.BaseWXPayEntryActivity

/**
 * 微信支付回调入口。
 *
 * 微信支付结果固定由包名 `com.mimerio.adapp.wxapi.WXPayEntryActivity` 接收，因此入口文件必须放在
 * `com.mimerio.adapp.wxapi` 子包下。
 */
class WXPayEntryActivity : BaseWXPayEntryActivity()
