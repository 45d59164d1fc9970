package com.dortato.common.wxapi

/**
 * Where a share goes: a chat, Moments or favourites.
 */
enum class WXShareScene {
    SESSION,
    TIMELINE,
    FAVORITE
}
