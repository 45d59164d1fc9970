package com.mimerio.adapp.wxapi

import com.dortato.common.wxapi.BaseWXEntryActivity

/**
 * 微信授权/分享回调入口。
 */
class WXEntryActivity : BaseWXEntryActivity()
