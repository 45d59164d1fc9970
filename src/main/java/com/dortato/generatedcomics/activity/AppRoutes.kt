/*
 * Holds the navigation route names and argument keys, plus builders that fill each pattern route.
 * Builders serialize screen data to JSON with Gson and URL-encode text, so an & or ? inside a
 * title or JSON cannot split the query string. Booleans and the index are inserted without
 * encoding. Each builder's query keys match the placeholders of the pattern with the same name.
 */
package com.dortato.generatedcomics.activity

import android.net.Uri
import com.google.gson.Gson
import com.dortato.generatedcomics.data.ResourceData

object AppRoutes {
    /**
     * Each argument key must equal a {placeholder} name in the patterns below.
     */
    const val ARG_TITLE: String = "title"
    const val ARG_DATA: String = "data"
    const val ARG_INDEX: String = "index"
    const val ARG_MINE: String = "mine"
    const val ARG_ID: String = "id"
    const val ARG_COVER: String = "cover"
    const val ARG_USC_ID: String = "uscId"
    const val ARG_URL: String = "url"
    const val SPLASH = "splash"
    const val GUIDE = "guide"
    const val HOME = "home"
    const val VIDEO_GUIDE = "video_guide"
    /**
     * Patterns name their placeholders with the ARG_ constants, and the matching builder fills
     * them in.
     */
    const val VIDEO_LIST_PATTERN = "video_list?title={$ARG_TITLE}&data={$ARG_DATA}"
    const val VIDEO_DETAIL_PATTERN = "video_detail?title={$ARG_TITLE}&data={$ARG_DATA}"
    const val WORK_DETAIL_PATTERN = "work_detail?title={$ARG_TITLE}&data={$ARG_DATA}"
    const val VIDEO_CHILD_LIST_PATTERN = "video_child_list?data={$ARG_DATA}&mine={$ARG_MINE}"
    const val VIDEO_PLAY_PATTERN = "video_play?index={$ARG_INDEX}&title={$ARG_TITLE}&data={$ARG_DATA}&mine={$ARG_MINE}"
    const val LOGIN = "login"
    const val USER_INFO = "user_info"
    const val POINTS = "points"
    const val CONSUME_RECORD = "consume_record"
    const val VIP_DETAIL = "vip_detail"
    const val RESULT_VIP_PLANS = "result_vip_plans"
    const val OPEN_VIP = "open_vip"
    const val MY_WORKS = "my_works"
    const val CREATE_COLLECTION = "create_collection"
    const val CREATION_RESULT_PATTERN = "creation_result?id={$ARG_ID}&title={$ARG_TITLE}&cover={$ARG_COVER}"
    const val MULTI_PARAM_COMIC_PATTERN = "multi_param_comic?title={$ARG_TITLE}&data={$ARG_DATA}&uscId={$ARG_USC_ID}"
    const val WEBVIEW_PATTERN = "webview?url={$ARG_URL}&title={$ARG_TITLE}"
    const val MY_COLLECTIONS = "my_collections"
    const val ACCOUNT_DEACTIVATE = "account_deactivate"


    fun videoList(title: String, items: List<ResourceData.DataResult>): String {
        val json = Gson().toJson(items)
        // Uri.encode escapes reserved characters, so the title "A&B" becomes A%26B.
        return "video_list?title=${Uri.encode(title)}&data=${Uri.encode(json)}"
    }

    fun videoDetail(title: String, item: ResourceData.DataResult): String {
        val json = Gson().toJson(item)
        return "video_detail?title=${Uri.encode(title)}&data=${Uri.encode(json)}"
    }

    fun workDetail(title: String, item: ResourceData.DataResult): String {
        val json = Gson().toJson(item)
        return "work_detail?title=${Uri.encode(title)}&data=${Uri.encode(json)}"
    }

    fun videoChildList(item: ResourceData.DataResult, mine: Boolean = false): String {
        val json = Gson().toJson(item)
        // mine is a Boolean, written as true or false without encoding.
        return "video_child_list?data=${Uri.encode(json)}&mine=$mine"
    }

    fun videoPlay(list: List<ResourceData.DataResult>, index: Int, title: String = "", mine: Boolean = false): String {
        val json = Gson().toJson(list)
        // The whole list travels with the selected index, so the target screen gets both.
        return "video_play?index=$index&title=${Uri.encode(title)}&data=${Uri.encode(json)}&mine=$mine"
    }

    fun creationResult(id: String, title: String, cover: String): String {
        return "creation_result?id=${Uri.encode(id)}&title=${Uri.encode(title)}&cover=${Uri.encode(cover)}"
    }

    fun multiParamComic(title: String, item: ResourceData.DataResult? = null, uscId: String = ""): String {
        // With no item, data stays empty: multiParamComic("A") gives
        // multi_param_comic?title=A&data=&uscId=.
        val json = item?.let { Uri.encode(Gson().toJson(it)) }.orEmpty()
        return "multi_param_comic?title=${Uri.encode(title)}&data=$json&uscId=${Uri.encode(uscId)}"
    }

    fun webview(url: String, title: String): String {
        return "webview?url=${Uri.encode(url)}&title=${Uri.encode(title)}"
    }
}
