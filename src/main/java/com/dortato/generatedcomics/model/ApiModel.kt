/*
 * Wraps the app's backend calls in one model: each suspend method builds a request map or
 * multipart parts, sends it through mService, awaits it with requestAsync, and returns the
 * BaseResponse as is or a locally built failure response. The companion object holds state that
 * lives for the whole process: a response cache for resource lists, plus sets of image keys
 * already added to the user's materials, synced material categories and liked resource ids.
 * Methods that succeed against the server update that state, such as addScriptMaterial,
 * loadResourceUserList and userLike, and the has and is methods read it back. One streaming chat
 * request bypasses mService: it posts to the configured base URL and turns server-sent events into
 * a Flow of text fragments.
 */
package com.dortato.generatedcomics.model

import android.net.Uri
import android.provider.OpenableColumns
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dortato.common.base.BaseApplication
import com.dortato.common.base.BaseModel
import com.dortato.common.ext.requestAsync
import com.dortato.common.ext.sseFlow
import com.dortato.common.ext.toMap
import com.dortato.common.ext.trimNumber
import com.dortato.common.network.BaseResponse
import com.dortato.common.network.LoginResponse
import com.dortato.common.network.RetrofitManager
import com.dortato.common.util.LgUtil
import com.dortato.generatedcomics.data.AliPayResult
import com.dortato.generatedcomics.data.AppConfig
import com.dortato.generatedcomics.data.AssetManage
import com.dortato.generatedcomics.data.BalanceData
import com.dortato.generatedcomics.data.BuyPointsResult
import com.dortato.generatedcomics.data.CreateOrder
import com.dortato.generatedcomics.data.MemberPlan
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.data.ResourceLike
import com.dortato.generatedcomics.data.StoryboardData
import com.dortato.generatedcomics.data.TaskInfoData
import com.dortato.generatedcomics.data.UserLoginInfo
import com.dortato.generatedcomics.data.UserLoginRequest
import com.dortato.generatedcomics.data.WorkListData
import com.dortato.generatedcomics.data.WxPayResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Every piece of cached state lives in the companion object, so any ApiModel instance, not only
 * the shared one, reads and writes the same sets and cache. serviceClass supplies ApiService as
 * the service type for BaseModel.
 */
class ApiModel : BaseModel<ApiService>() {
    override val serviceClass: Class<ApiService>
        get() = ApiService::class.java

    /** 已同步加入「我的」的品类（materialCate） */
    fun isAddedSynced(materialCate: String): Boolean = addedSyncedCates.contains(materialCate)

    /** 标记某品类已同步到「我的」 */
    fun setAddedSynced(materialCate: String) { addedSyncedCates.add(materialCate) }

    /**
     * 跨列表去重的 key：取 URL 的文件名（忽略域名、query、扩展名）。
     */
    private fun imageKey(url: String): String {
        if (url.isEmpty()) return url
        val base = url.substringBefore('?').substringBefore('#')
        // A name without a dot is kept whole, since substringBeforeLast returns the full string
        // when the delimiter is missing. Only the last dot is cut, so "a.b.png" becomes "a.b".
        val name = base.substringAfterLast('/').substringBeforeLast('.')
        return if (name.isEmpty()) url else name
    }

    /**
     * Removes by key, not by exact URL, so any URL with the same file name clears the entry. The
     * log lines show the set before and after, and whether a key was present.
     */
    fun removeImage(url: String) {
        LgUtil.d("cacheImage", "removeImage: $url")
        LgUtil.d("cacheImage", imageHashSet.toString())
        LgUtil.d("cacheImage", "removeImage: ${imageHashSet.remove(imageKey(url))}")
        LgUtil.d("cacheImage", imageHashSet.toString())
    }

    /**
     * addImage, hasAdd and removeImage all go through imageKey, so callers may pass differently
     * hosted or queried URLs for the same file.
     */
    fun addImage(url: String) { imageHashSet.add(imageKey(url)) }

    fun hasAdd(url: String): Boolean { return imageHashSet.contains(imageKey(url)) }

    /**
     * listUrls 中文件名与 assetUrls 某项相同的 URL，登记为「已添加」。
     */
    fun markAddedByAssets(assetUrls: List<String>, listUrls: List<String>) {
        // Only keys shared by both lists are registered. Example: assets ".../p1.png" and
        // ".../p2.jpg" with list ".../p2.webp?x" and ".../p3.png" register just "p2". Empty
        // strings are skipped on both sides, and an empty list on either side does nothing.
        if (assetUrls.isEmpty() || listUrls.isEmpty()) return
        val assetKeys = assetUrls.asSequence().filter { it.isNotEmpty() }.map { imageKey(it) }.toHashSet()
        listUrls.forEach { url ->
            if (url.isNotEmpty() && assetKeys.contains(imageKey(url))) addImage(url)
        }
    }

    /** 根据「我的」素材 URL 预热 imageHashSet */
    fun markAddedByAssets(assetUrls: List<String>) {
        // Unlike the two-list overload, every non-empty asset URL is registered, whether or not
        // any list shows it. Entries are only added here, never cleared.
        if (assetUrls.isEmpty()) return
        imageHashSet.addAll(assetUrls.asSequence().filter { it.isNotEmpty() }.map { imageKey(it) }.toHashSet())
    }

    /**
     * Like ids are stored exactly as given, with no normalization. loadResourceUserList and
     * userLike are the shown methods that fill or change this set.
     */
    fun addLike(id: String) { likeHashSet.add(id) }

    fun removeLike(id: String) { likeHashSet.remove(id) }

    fun hasLike(id: String): Boolean { return likeHashSet.contains(id) }

    /**
     * Resets all three in-memory sets together but leaves resourceCache intact. clearResourceCache
     * is the separate reset for that.
     */
    fun clearImage() { imageHashSet.clear(); addedSyncedCates.clear(); likeHashSet.clear() }

    companion object {
        @JvmField
        val instance: ApiModel = ApiModel()

        fun getInstance(): ApiModel = instance

        /** 清空资源缓存，下次 getResource 会重新请求 */
        fun clearResourceCache() { resourceCache.clear() }

        /** 内存缓存：key = categoryIds，value = 该品类下的资源列表 */
        private val resourceCache = ConcurrentHashMap<String, BaseResponse<ResourceData>>()

        /** getResourceList 结果的缓存 key */
        private const val RESOURCE_LIST_CACHE_KEY = "__resource_list__"

        /**
         * Holds imageKey results, not full URLs, for images already added to the user's materials.
         */
        private val imageHashSet: HashSet<String> = HashSet()

        /** 已同步加入「我的」的品类（materialCate） */
        private val addedSyncedCates: HashSet<String> = HashSet()

        /**
         * Holds pcrId values of resources the user has liked.
         */
        private val likeHashSet: HashSet<String> = HashSet()
    }

    /**
     * Read-through cache keyed by the categoryIds string. A hit returns the stored response
     * without a request. Only successful responses are stored, so a failed call is retried on the
     * next request. Entries stay until clearResourceCache runs. The second argument "2" is fixed
     * and passed as is.
     */
    suspend fun getResource(categoryIds: String): BaseResponse<ResourceData> {
        resourceCache[categoryIds]?.let { return it }
        val res = mService.getResource(categoryIds, "2").requestAsync()
        if (res.isSuccess) resourceCache[categoryIds] = res
        return res
    }

    suspend fun getResourceList(): BaseResponse<ResourceData> {
        // Shares resourceCache with getResource, but under a reserved key instead of a categoryIds
        // value, so clearResourceCache drops this entry too.
        resourceCache[RESOURCE_LIST_CACHE_KEY]?.let { return it }
        val res = mService.getResourceList().requestAsync()
        if (res.isSuccess) resourceCache[RESOURCE_LIST_CACHE_KEY] = res
        return res
    }

    /**
     * msgCodeType defaults to 1, the same msgCodeType that phoneLogin sends along with the code.
     */
    suspend fun sendCode(phone: String, msgCodeType: Int = 1): BaseResponse<Any> {
        val map = HashMap<String, Any>()
        map["mobile"] = phone
        map["msgCodeType"] = msgCodeType
        return mService.sendMsgCode(map).requestAsync()
    }

    /**
     * The shown login methods differ only in the platform and loginType numbers and in whether
     * mobile and code or an appCode is sent. All of them post to the same login endpoint.
     */
    suspend fun phoneLogin(phone: String, code: String): BaseResponse<LoginResponse> {
        val request = UserLoginRequest()
        request.platform = 0
        request.loginType = 2
        request.mobile = phone
        request.msgCodeType = 1
        request.code = code
        return mService.login(request).requestAsync()
    }

    suspend fun appActivate(): BaseResponse<Any> {
        return mService.appActivate().requestAsync()
    }

    /** 追踪系统 - 原生app - 激活 */
    suspend fun appTrackActivate(): BaseResponse<Any> {
        return mService.appTrackActivate().requestAsync()
    }

    /** 追踪系统 - 原生app - 唤醒 */
    suspend fun appAwaken(): BaseResponse<Any> {
        return mService.appAwaken().requestAsync()
    }

    suspend fun getAlipayLoginUrl(productId: String, queryProductId: String): BaseResponse<String> {
        return mService.getAlipayLoginUrl(productId, queryProductId).requestAsync()
    }

    /**
     * Same request shape as weixinLogin apart from platform 3 versus 2. productId is a fixed
     * string, not taken from any argument.
     */
    suspend fun aliLogin(appCode: String): BaseResponse<LoginResponse> {
        val request = UserLoginRequest()
        request.platform = 3
        request.loginType = 0
        request.msgCodeType = 1
        request.appCode = appCode
        request.productId = "YOUR_PRODUCT_ID"
        return mService.login(request).requestAsync()
    }

    suspend fun weixinLogin(appCode: String): BaseResponse<LoginResponse> {
        val request = UserLoginRequest()
        request.platform = 2
        request.loginType = 0
        request.msgCodeType = 1
        request.appCode = appCode
        request.productId = "YOUR_PRODUCT_ID"
        return mService.login(request).requestAsync()
    }

    suspend fun getUserInfo(): BaseResponse<UserLoginInfo> {
        return mService.getUserLoginInfo().requestAsync()
    }

    suspend fun deleteAccount(): BaseResponse<Any> {
        return mService.deactivateAccount().requestAsync()
    }

    suspend fun getDeviceFreeTimes(): BaseResponse<String> {
        return mService.getDeviceFreeTimes().requestAsync()
    }

    suspend fun getMemberPlansList(): BaseResponse<MemberPlan> {
        return mService.getMemberPlansList().requestAsync()
    }

    /**
     * Starts from every field that toMap yields for the plan, then overwrites price and money with
     * the trimNumber form of salePrice. It also fixes payType and payWay to the same payment type,
     * so a same-named field in the plan is replaced.
     */
    suspend fun createOrder(selectedPlan: MemberPlan.DataResult): BaseResponse<CreateOrder> {
        val map = HashMap<String, Any>()
        map.putAll(selectedPlan.toMap())
        map["price"] = selectedPlan.salePrice.trimNumber()
        map["money"] = selectedPlan.salePrice.trimNumber()
        map["payType"] = "ALIPAY"
        map["payWay"] = "ALIPAY"
        return mService.createPayOrder(map).requestAsync()
    }

    suspend fun requestAliPay(outOrderId: String): BaseResponse<AliPayResult> {
        return mService.getAlipayPayOrderInfo(outOrderId).requestAsync()
    }

    suspend fun requestWeChatPay(outOrderId: String): BaseResponse<WxPayResult> {
        return mService.getWechatPayOrderInfo(outOrderId).requestAsync()
    }

    suspend fun queryWalletGoodsList(): BaseResponse<BuyPointsResult> {
        return mService.queryWalletGoodsList().requestAsync()
    }

    suspend fun getConsumeRecordList(): BaseResponse<BalanceData> {
        return mService.getPointList().requestAsync()
    }

    /**
     * Posts to the same createPayOrder endpoint as createOrder, but sends only planId and
     * walletType, with no price or payment type.
     */
    suspend fun createBuyPointOrder(result: BuyPointsResult.DataResult): BaseResponse<CreateOrder> {
        val map = HashMap<String, Any>()
        map["planId"] = result.planId
        map["walletType"] = result.walletType
        return mService.createPayOrder(map).requestAsync()
    }

    /** 流式缩写：每次发射一段 choices[0].message.content */
    fun getAbbreviationContentStream(content: String): Flow<String> {
        // The request is built when this method is called. Each collect of the returned Flow
        // collects sseProvider once and forwards only the frames that parseChunkContent accepts.
        // Null frames are dropped, so a stream of only empty or done frames completes without
        // emitting. save is sent as a boolean, and messageList holds one user message.
        val manager = RetrofitManager.getInstance()
        val bodyMap = hashMapOf(
            "reasoningEffort" to "minimal",
            "save" to true,
            "messageList" to arrayListOf(
                hashMapOf(
                    "content" to content,
                    "role" to "user"
                )
            ),
        )
        val body = Gson().toJson(bodyMap)
        val url = manager.config.baseUrl.toHttpUrl().newBuilder()
            .addPathSegments("notebook/vol/text/chat/v2")
            .build()
        // The Accept header asks for an event stream, and the body is the Gson JSON of bodyMap,
        // sent as UTF-8 JSON.
        val req = Request.Builder()
            .url(url)
            .header("Accept", "text/event-stream")
            .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        val sseProvider = manager.okHttpClient.sseFlow(req)
        return object : Flow<String> {
            override suspend fun collect(collector: FlowCollector<String>) {
                sseProvider.collect(object : FlowCollector<String> {
                    override suspend fun emit(value: String) {
                        val delta = parseChunkContent(value) ?: return
                        collector.emit(delta)
                    }
                })
            }
        }
    }

    /**
     * 解析 SSE data 一帧：取 choices[0].message.content。
     * 结束标记 [DONE]、结构不完整或内容为空时返回 null，由调用方跳过。
     */
    private fun parseChunkContent(payload: String): String? {
        // Every payload is logged before parsing. Example:
        // {"choices":[{"message":{"content":"Hi"}}]} yields "Hi". A missing choices array, an
        // empty array, a missing message, a JSON null or empty content yields null. A payload that
        // is not a JSON object throws in parsing or in asJsonObject and is caught, which also
        // gives null.
        return try {
            LgUtil.d("okhttp", payload)
            val root = JsonParser.parseString(payload).asJsonObject
            val choices = root.getAsJsonArray("choices")
            val message = choices?.firstOrNull()?.asJsonObject?.getAsJsonObject("message")
            // takeIf drops a JSON null before asString, which would otherwise throw.
            val text = message?.get("content")?.takeIf { !it.isJsonNull }?.asString
            if (text.isNullOrEmpty()) null else text
        } catch (_: Exception) {
            null
        }
    }

    suspend fun createChildrenBook(
        tableName: String,
        content: String,
        title: String,
        size: String,
        voiceType: String,
        speedRatio: String,
        bgmVolume: Float,
        style: String,
        backgroundMusic: String,
        abbreviationContent: List<String>,
        roles: ArrayList<ResourceData.DataResult>? = null
    ): BaseResponse<String> {
        // Builds one flat map. The text and audio settings are always sent, backgroundMusic only
        // when non-empty, and abbreviationContent always, even when empty. bgmVolume keeps its
        // Float type in the map.
        val map = HashMap<String, Any>()
        map["tableName"] = tableName
        map["content"] = content
        map["title"] = title
        map["size"] = size
        map["voiceType"] = voiceType
        map["speedRatio"] = speedRatio
        map["bgmVolume"] = bgmVolume
        map["style"] = style
        if (!backgroundMusic.isNullOrEmpty()) {
            map["backgroundMusic"] = backgroundMusic
        }
        // Each role becomes a map with resourceUrl and with its title under name. Values may be
        // null because the map type is Any?. The key is left out entirely when roles is null or
        // empty.
        if (!roles.isNullOrEmpty()) {
            val roleMapList = ArrayList<HashMap<String, Any?>>()
            roles.forEach { role->
                val m = hashMapOf<String, Any?>(
                    "resourceUrl" to role.resourceUrl,
                    "name" to role.title,
                )
                roleMapList.add(m)
            }
            map["storyImageListViews"] = roleMapList
        }
        map["abbreviationContent"] = abbreviationContent
        return mService.createChildrenBook(map).requestAsync()
    }

    suspend fun createEmotionVideo(
        tableName: String,
        content: String,
        title: String,
        size: String,
        voiceType: String,
        speedRatio: String,
        bgmVolume: Float,
        style: String,
        backgroundMusic: String,
        roles: ArrayList<ResourceData.DataResult>? = null
    ): BaseResponse<String> {
        val map = HashMap<String, Any>()
        map["tableName"] = tableName
        // tableName is sent twice, the second time as resourceTags.
        map["resourceTags"] = tableName

        map["content"] = content
        map["title"] = title
        // size is fixed to "480p" whatever the size argument is; that argument only picks
        // resolution. "16:9" gives the landscape label, and any other value, including "9:16" or
        // an empty string, gives the portrait label.
        map["size"] = "480p"
        map["resolution"] = when(size) {
            "16:9" -> "横屏"
            else -> "竖屏"
        }
        map["voiceType"] = voiceType
        map["speedRatio"] = speedRatio
        map["bgmVolume"] = bgmVolume
        map["style"] = style
        if (!backgroundMusic.isNullOrEmpty()) {
            map["backgroundMusic"] = backgroundMusic
        }

        // Role entries are built exactly as in createChildrenBook.
        if (!roles.isNullOrEmpty()) {
            val roleMapList = ArrayList<HashMap<String, Any?>>()
            roles.forEach { role->
                val m = hashMapOf<String, Any?>(
                    "resourceUrl" to role.resourceUrl,
                    "name" to role.title,
                )
                roleMapList.add(m)
            }
            map["storyImageListViews"] = roleMapList
        }
        return mService.createEmotionVideo(map).requestAsync()
    }

    suspend fun createStorySection(
        tableName: String,
        content: String,
        title: String,
        size: String,
        voiceType: String,
        speedRatio: String,
        bgmVolume: Float,
        style: String,
        backgroundMusic: String,
        abbreviationContent: List<String>,
        roles: List<AssetManage>,
        scenes: List<AssetManage>,
        props: List<AssetManage>,
        id: String,
        pricingVersion: String
    ): BaseResponse<String> {
        // Unlike the two builders above, every asset is sent with four string fields, with nulls
        // replaced by empty strings. pricingVersion is added only when non-empty.
        val map = HashMap<String, Any>()
        map["tableName"] = tableName
        map["content"] = content
        map["title"] = title
        map["size"] = size
        map["voiceType"] = voiceType
        map["speedRatio"] = speedRatio
        map["bgmVolume"] = bgmVolume
        map["style"] = style
        map["id"] = id
        if (!backgroundMusic.isNullOrEmpty()) {
            map["backgroundMusic"] = backgroundMusic
        }
        if (!pricingVersion.isNullOrEmpty()) {
            map["pricingVersion"] = pricingVersion
        }
        map["abbreviationContent"] = abbreviationContent
        // Order matters for the cut below: roles first, then scenes, then props. Example: 5 roles,
        // 3 scenes and 4 props give 12 entries, and take(9) keeps all roles, all scenes and the
        // first prop.
        val asset = arrayListOf<AssetManage>()
        asset.addAll(roles)
        asset.addAll(scenes)
        asset.addAll(props)
        val storyImageListViews = ArrayList<HashMap<String, String>>()
        asset.forEach { role->
            val map = hashMapOf<String, String>(
                "name" to (role.name ?: ""),
                "resourceUrl" to (role.imageUrl ?: ""),
                "materialCate" to (role.materialCate ?: ""),
                "roleDesc" to (role.roleDesc ?: "")
            )
            storyImageListViews.add(map)
        }
        // 最多只取 9 个元素
        map["storyImageListViews"] = storyImageListViews.take(9)
        return mService.createStorySection(map).requestAsync()
    }

    /**
     * Sends only the id, to the same endpoint as the full overload, with none of the content,
     * audio or asset fields.
     */
    suspend fun createStorySection(
        id: String,
    ): BaseResponse<String> {
        val map = HashMap<String, Any>()
        map["id"] = id
        return mService.createStorySection(map).requestAsync()
    }

    suspend fun updateStorySection(
        tableName: String,
        content: String,
        title: String,
        size: String,
        voiceType: String,
        speedRatio: String,
        bgmVolume: Float,
        style: String,
        backgroundMusic: String,
        abbreviationContent: List<String>,
        roles: List<AssetManage>,
        scenes: List<AssetManage>,
        props: List<AssetManage>,
        id: String
    ): BaseResponse<String> {
        // Same map as createStorySection minus pricingVersion, posted to updateStorySection.
        val map = HashMap<String, Any>()
        map["tableName"] = tableName
        map["content"] = content
        map["title"] = title
        map["size"] = size
        map["voiceType"] = voiceType
        map["speedRatio"] = speedRatio
        map["bgmVolume"] = bgmVolume
        map["style"] = style
        map["id"] = id
        if (!backgroundMusic.isNullOrEmpty()) {
            map["backgroundMusic"] = backgroundMusic
        }
        map["abbreviationContent"] = abbreviationContent
        val asset = arrayListOf<AssetManage>()
        asset.addAll(roles)
        asset.addAll(scenes)
        asset.addAll(props)
        val storyImageListViews = ArrayList<HashMap<String, String>>()
        asset.forEach { role->
            val map = hashMapOf<String, String>(
                "name" to (role.name ?: ""),
                "resourceUrl" to (role.imageUrl ?: ""),
                "materialCate" to (role.materialCate ?: ""),
                "roleDesc" to (role.roleDesc ?: "")
            )
            storyImageListViews.add(map)
        }
        // 最多只取 9 个元素
        map["storyImageListViews"] = storyImageListViews.take(9)
        return mService.updateStorySection(map).requestAsync()
    }

    suspend fun createStory(
        tableName: String,
        content: String,
        title: String,
        size: String,
        voiceType: String,
        speedRatio: String,
        bgmVolume: Float,
        style: String,
        backgroundMusic: String,
        abbreviationContent: List<String>,
        roles: List<AssetManage>,
        scenes: List<AssetManage>,
        props: List<AssetManage>,
        pricingVersion: String
    ): BaseResponse<String> {
        // No id is sent here. resolution is fixed to "480p" while size is passed through, and the
        // asset list is built and cut to 9 as in createStorySection.
        val map = HashMap<String, Any>()
        map["tableName"] = tableName
        map["content"] = content
        map["title"] = title
        map["size"] = size
        map["voiceType"] = voiceType
        map["speedRatio"] = speedRatio
        map["bgmVolume"] = bgmVolume
        map["style"] = style
        map["resolution"] = "480p"
        if (!backgroundMusic.isNullOrEmpty()) {
            map["backgroundMusic"] = backgroundMusic
        }
        map["abbreviationContent"] = abbreviationContent
        if (!pricingVersion.isNullOrEmpty()) {
            map["pricingVersion"] = pricingVersion
        }
        val asset = arrayListOf<AssetManage>()
        asset.addAll(roles)
        asset.addAll(scenes)
        asset.addAll(props)
        val storyImageListViews = ArrayList<HashMap<String, String>>()
        asset.forEach { role->
            val map = hashMapOf<String, String>(
                "name" to (role.name ?: ""),
                "resourceUrl" to (role.imageUrl ?: ""),
                "materialCate" to (role.materialCate ?: ""),
                "roleDesc" to (role.roleDesc ?: "")
            )
            storyImageListViews.add(map)
        }
        // 最多只取 9 个元素
        map["storyImageListViews"] = storyImageListViews.take(9)
        return mService.createStory(map).requestAsync()
    }

    suspend fun updateStory(
        tableName: String,
        content: String,
        title: String,
        size: String,
        voiceType: String,
        speedRatio: String,
        bgmVolume: Float,
        style: String,
        backgroundMusic: String,
        abbreviationContent: List<String>,
        roles: List<AssetManage>,
        scenes: List<AssetManage>,
        props: List<AssetManage>,
        id: String,
        pricingVersion: String
    ): BaseResponse<String> {
        // Same fields as createStorySection, including id and the optional pricingVersion, posted
        // to updateStory. This overload sends a map, while the other updateStory sends multipart
        // parts.
        val map = HashMap<String, Any>()
        map["tableName"] = tableName
        map["content"] = content
        map["title"] = title
        map["size"] = size
        map["voiceType"] = voiceType
        map["speedRatio"] = speedRatio
        map["bgmVolume"] = bgmVolume
        map["style"] = style
        map["id"] = id
        if (!backgroundMusic.isNullOrEmpty()) {
            map["backgroundMusic"] = backgroundMusic
        }
        if (!pricingVersion.isNullOrEmpty()) {
            map["pricingVersion"] = pricingVersion
        }
        map["abbreviationContent"] = abbreviationContent
        val asset = arrayListOf<AssetManage>()
        asset.addAll(roles)
        asset.addAll(scenes)
        asset.addAll(props)
        val storyImageListViews = ArrayList<HashMap<String, String>>()
        asset.forEach { role->
            val map = hashMapOf<String, String>(
                "name" to (role.name ?: ""),
                "resourceUrl" to (role.imageUrl ?: ""),
                "materialCate" to (role.materialCate ?: ""),
                "roleDesc" to (role.roleDesc ?: "")
            )
            storyImageListViews.add(map)
        }
        // 最多只取 9 个元素
        map["storyImageListViews"] = storyImageListViews.take(9)
        return mService.updateStory(map).requestAsync()
    }

    suspend fun getTaskList(id: String): BaseResponse<StoryboardData> {
        return mService.getTaskList(id).requestAsync()
    }

    suspend fun mixStory(id: String): BaseResponse<String> {
        return mService.mixStory(id).requestAsync()
    }

    suspend fun getTaskResult(id: String): BaseResponse<TaskInfoData> {
        return mService.getTaskResult(id).requestAsync()
    }

    suspend fun getImageTaskResult(id: String): BaseResponse<TaskInfoData> {
        return mService.getImageTaskResult(id).requestAsync()
    }

    suspend fun updateStory(taskId: String, prompt: String?, tableName: String, file: File?): BaseResponse<Any> {
        val taskIdBody = taskId.toRequestBody("text/plain".toMediaType())
        val promptBody = prompt?.toRequestBody("text/plain".toMediaType())
        val tableNameBody = tableName.toRequestBody("text/plain".toMediaType())
        val filePart = file?.let {
            val requestFile = it.asRequestBody("image/*".toMediaType())
            MultipartBody.Part.createFormData("file", it.name, requestFile)
        }
        return mService.updateStory(taskIdBody, promptBody, tableNameBody, filePart).requestAsync()
    }

    /**
     * typeList is joined with commas, so ["a","b"] becomes "a,b" and an empty list sends an empty
     * string.
     */
    suspend fun queryWorkList(pageNum: Int, pageSize: Int, typeList: List<String>): BaseResponse<List<WorkListData>> {
        val map = HashMap<String, Any>()
        map["pageNum"] = pageNum
        map["pageSize"] = pageSize
        map["typeList"] = typeList.joinToString(",")
        return mService.queryWorkList(map).requestAsync()
    }

    suspend fun deleteAiGeneratedImages(ids: String): BaseResponse<Any> {
        return mService.deleteAiGeneratedImages(ids).requestAsync()
    }

    suspend fun deleteScriptMaterial(ids: String): BaseResponse<Any> {
        return mService.deleteScriptMaterial(ids).requestAsync()
    }

    /** 添加到「我的」：成功后登记 imageHashSet */
    suspend fun addScriptMaterial(id: String, materialCate: String, imageUrl: String): BaseResponse<Any> {
        // The image is registered only after the server reports success, and it is keyed by
        // imageUrl rather than the sent id. hasAdd therefore reflects only confirmed additions.
        val body = hashMapOf("id" to id, "materialCate" to materialCate)
        val resp = mService.addScriptMaterial(body).requestAsync()
        if (resp.isSuccess) addImage(imageUrl)
        return resp
    }

    /** 同时兼容 content:// 和普通文件路径两种格式 */
    suspend fun uploadFile(uriString: String): BaseResponse<String> {
        return try {
            val context = BaseApplication.getContext()!!
            val filePart = if (uriString.startsWith("content://")) {
                val uri = Uri.parse(uriString)
                val contentResolver = context.contentResolver
                val mimeType = contentResolver.getType(uri) ?: "application/octet-stream"

                val filename = contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (nameIndex >= 0 && cursor.moveToFirst()) {
                        cursor.getString(nameIndex)
                    } else {
                        "file"
                    }
                } ?: "file"

                // A null stream gives an empty byte array, so an unreadable URI still produces a
                // zero-length part.
                val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
                val requestBody = bytes.toRequestBody(mimeType.toMediaType())

                MultipartBody.Part.createFormData("file", filename, requestBody)
            } else {
                // 普通文件路径
                val file = File(uriString)
                val requestBody = file.asRequestBody("application/octet-stream".toMediaType())
                MultipartBody.Part.createFormData("file", file.name, requestBody)
            }

            mService.uploadFile(filePart).requestAsync()
        } catch (e: Exception) {
            e.printStackTrace()
            BaseResponse<String>().also {
                it.code = -1
                it.message = "上传失败"
            }
        }
    }

    /** 同 uploadFile 支持 content:// 和本地路径 */
    private fun buildFilePart(uriString: String): MultipartBody.Part {
        // Builds the same part as uploadFile, but nothing is caught here, so resolver or read
        // failures propagate to the caller. createImage relies on its own catch for that.
        val context = BaseApplication.getContext()!!
        return if (uriString.startsWith("content://")) {
            val uri = Uri.parse(uriString)
            val contentResolver = context.contentResolver
            val mimeType = contentResolver.getType(uri) ?: "application/octet-stream"
            val filename = contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (nameIndex >= 0 && cursor.moveToFirst()) cursor.getString(nameIndex) else "file"
            } ?: "file"
            val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
            MultipartBody.Part.createFormData(
                "file", filename,
                bytes.toRequestBody(mimeType.toMediaType())
            )
        } else {
            val file = File(uriString)
            MultipartBody.Part.createFormData(
                "file", file.name,
                file.asRequestBody("application/octet-stream".toMediaType())
            )
        }
    }

    /**
     * Accepts nullable values, unlike the other map-based calls, and forwards the caller's map
     * unchanged.
     */
    suspend fun multiParamVideo(map: HashMap<String, Any?>): BaseResponse<String> {
        return mService.multiParamVideo(map).requestAsync()
    }

    suspend fun moreFramesVideo(map: HashMap<String, Any>): BaseResponse<String> {
        return mService.moreFramesVideo(map).requestAsync()
    }

    suspend fun createResourceCollection(map: HashMap<String, Any>): BaseResponse<String> {
        return mService.createResourceCollection(map).requestAsync()
    }

    suspend fun deleteResourceCollection(ids: String): BaseResponse<Any> {
        return mService.deleteResourceCollection(ids).requestAsync()
    }

    suspend fun getResourceCollectionList(): BaseResponse<List<ResourceData.DataResult>> {
        val userInfo = UserLoginInfo.getLocalUserInfo()
        // Without local user info, no request is made. The returned response carries an empty list
        // as data and whatever code a fresh BaseResponse has.
        if (userInfo==null) {
            val response = BaseResponse<List<ResourceData.DataResult>>()
            response.code = response.code
            response.data = ArrayList()
            return response
        } else {
            return mService.getResourceCollectionList().requestAsync()
        }
    }

    suspend fun getResourceCollectionChildList(id: String): BaseResponse<List<ResourceData.DataResult>> {
        return mService.getResourceCollectionChildList(id).requestAsync()
    }

    suspend fun createImageToImage(map: HashMap<String, Any>): BaseResponse<String> {
        return mService.createImageToImage(map).requestAsync()
    }

    suspend fun getScriptMaterial(id: String): BaseResponse<AssetManage> {
        return mService.getScriptMaterial(id).requestAsync()
    }

    suspend fun getScriptMaterialList(materialCate: String, pageNum: Int, pageSize: Int): BaseResponse<List<AssetManage>> {
        // Sort order is always "desc"; callers control only the category and paging.
        return mService.getScriptMaterialList(materialCate, pageNum, pageSize, "desc").requestAsync()
    }

    suspend fun createImage(
        prompt: String,
        style: String,
        size: String,
        ratio: String,
        tableName: String,
        file: String?
    ): BaseResponse<String> {
        return try {
            val promptBody = prompt.toRequestBody("text/plain".toMediaType())
            val styleBody = style.toRequestBody("text/plain".toMediaType())
            val sizeBody = size.toRequestBody("text/plain".toMediaType())
            val ratioBody = ratio.toRequestBody("text/plain".toMediaType())
            val tableNameBody = tableName.toRequestBody("text/plain".toMediaType())

            val filePart = file?.let {
                // 如果是 http 开头的网络图片，先用 Glide 下载到本地再上传
                if (it.startsWith("http")) {
                    val context = BaseApplication.getContext()!!
                    val cacheFile = Glide.with(context)
                        .asFile()
                        .load(it)
                        .submit()
                        .get()
                    val requestFile = cacheFile.asRequestBody("image/*".toMediaType())
                    MultipartBody.Part.createFormData("file", cacheFile.name, requestFile)
                } else {
                    // content:// 或本地文件路径
                    buildFilePart(it)
                }
            }
            mService.createImage(promptBody, styleBody, sizeBody, ratioBody, tableNameBody, filePart).requestAsync()
        } catch (e: Exception) {
            e.printStackTrace()
            BaseResponse<String>().also {
                it.code = -1
                it.message = "请求失败"
            }
        }
    }

    suspend fun feedBackAdd(type: String, text: String, phone: String, images: String = ""): BaseResponse<Any> {
        val map = HashMap<String, Any>()
        map["type"] = type
        map["text"] = text
        map["phone"] = phone
        // images is omitted when empty, which is its default.
        if (!images.isNullOrEmpty()) {
            map["images"] = images
        }
        return mService.feedBackAdd(map).requestAsync()
    }

    suspend fun deleteStory(taskId: String): BaseResponse<Any> {
        return mService.deleteStory(taskId).requestAsync()
    }

    suspend fun unsubscribe(): BaseResponse<Any> {
        return mService.unsubscribe().requestAsync()
    }

    /**
     * This returns "" when the request fails, when data is not a JSON object, or when wxAppId is
     * absent or null.
     */
    suspend fun getPayConfig(): String {
        val res = mService.getPayConfig().requestAsync()
        if (res.isSuccess) {
            val wx = (res.data as? JsonObject)?.get("wxAppId")?.takeIf { !it.isJsonNull }?.asString
            if (wx != null) return wx
        }
        return ""
    }

    /**
     * Makes a fresh request on each call. It returns true only when requestUrl exactly equals one
     * of the two video paths, and false on failure, on an empty value or on any other path.
     */
    suspend fun getConfigFree(): Boolean {
        val url = getFreeRequestUrl()
        if (url.isNotEmpty()) {
            when (url) {
                "/vol/dance/v2/more/param/video" -> {
                    return true
                }
                "/vol/dance/v2/more/frames" -> {
                    return true
                }
                else -> return false
            }
        }
        return false
    }

    suspend fun getFreeRequestUrl(): String {
        // Same extraction as getPayConfig, but for requestUrl. An absent, JSON-null or non-object
        // result gives "".
        val res = mService.getConfigFree().requestAsync()
        if (res.isSuccess) {
            val wx = (res.data as? JsonObject)?.get("requestUrl")?.takeIf { !it.isJsonNull }?.asString
            if (wx != null) return wx
        }
        return ""
    }

    suspend fun loadResourceUserList(): BaseResponse<List<ResourceLike>> {
        val res = mService.loadResourceUserList().requestAsync()
        // Each returned pcrId is added to likeHashSet. Ids already in the set are never removed
        // here, so likes stay until userLike unlikes them or clearImage runs.
        if (res.isSuccess) {
            res.data?.forEach { resourceLike ->
                addLike(resourceLike.pcrId)
            }
        }
        return res
    }

    suspend fun userLike(id: String, isLike: Boolean): BaseResponse<Any> {
        val map = HashMap<String, Any>()
        map["pcrId"] = id
        map["userLike"] = if (isLike) 1 else 0
        // userLike is sent as 1 or 0. The local like set changes only after success, so a failed
        // request leaves hasLike unchanged.
        val res = mService.userLike(map).requestAsync()
        if (res.isSuccess) {
            if (isLike) {
                addLike(id)
            } else {
                removeLike(id)
            }
        }
        return res
    }

    /**
     * Null until getConfig succeeds once; a later failure keeps the last successful value.
     */
    private var _appConfig: AppConfig? = null

    val appConfig: AppConfig? get() = _appConfig

    suspend fun getConfig(): BaseResponse<AppConfig> {
        val res = mService.getConfig().requestAsync()
        if (res.isSuccess) { _appConfig = res.data }
        return res
    }

    suspend fun checkWords(content: String): BaseResponse<Any> {
        // The text is sent under the key "word", and the response is returned without any local
        // check.
        return mService.checkWord(hashMapOf("word" to content)).requestAsync()
    }
}
