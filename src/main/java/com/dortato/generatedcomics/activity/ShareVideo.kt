/*
 * Shares a work as a webpage card through WXManager.shareWebpage, with a cover bitmap loaded from
 * the cover string as the thumbnail, and shows the response's error message as a toast when
 * sharing fails.
 */
package com.dortato.generatedcomics.activity

import android.content.Context
import com.dortato.common.util.ToastUtils
import com.dortato.common.wxapi.WXManager
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.data.videoUrl
import com.dortato.generatedcomics.util.loadBitmap

suspend fun shareVideo(context: Context, cover: String, item: ResourceData.DataResult?, title: String) {

    val coverBmp = loadBitmap(context, cover)

    val url = item?.let { it.videoUrl() } ?: ""
    // The title argument is used only when the item's own title is empty; a null item gives an
    // empty link, title and description rather than falling back to the argument.
    val shareTitle = item?.title?.ifEmpty { title } ?: ""
    val desc = item?.description ?: ""
    val resp = WXManager.shareWebpage(url, shareTitle, desc, coverBmp)
    if (!resp.isSuccess) {
        ToastUtils.show(resp.errMsg ?: "")
    }
}

/** 以网页卡片分享一个作品：封面作缩略图，点开是视频链接。 */
suspend fun shareToFriend(context: Context, cover: String, title: String, videoUrl: String, description: String) {
    val resp = WXManager.shareWebpage(videoUrl, title, description, loadBitmap(context, cover))
    if (!resp.isSuccess) {
        ToastUtils.show(resp.errMsg ?: "")
    }
}
