/*
 * Resolves one device identifier per process and stores it, so callers can read it with peek, wait
 * for it with the suspending getOaid, or start it early with prefetch. getOaid checks memory and
 * then SP; on a miss it takes a mutex and runs queryOaid on an IO coroutine under a timeout.
 * queryOaid tries, in order, the MSA SDK by reflection, Huawei/Honor bound services, Xiaomi's
 * system jar, OPPO's bound service and vivo's ContentProvider, and stops at the first non-blank
 * value. If every source fails or the timeout fires, ANDROID_ID is used instead. Any non-blank
 * result goes into cachedOaid and SP under one key. The vendor calls block on latches, so they
 * must run off the main thread.
 */
package com.dortato.common.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.Parcel
import android.provider.Settings
import android.text.TextUtils

import com.dortato.common.base.BaseApplication

import dalvik.system.PathClassLoader

import java.lang.reflect.Proxy
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * OAID 工具。OAID（开放匿名设备标识符）是国内移动设备合规获取设备唯一标识的替代方案。
 *
 * 依次尝试 MSA 统一 SDK（反射调用，未接入则自动跳过）、华为/荣耀、小米、OPPO、vivo 的系统接口；
 * 都取不到时退回 ANDROID_ID。取到的值落 SP 复用。
 */
object OaidUtil {

    private const val TAG = "OaidUtil"
    /**
     * A stored ANDROID_ID fallback sits under this same key, so peek cannot tell it apart from a
     * vendor OAID.
     */
    private const val SP_KEY = "KEY_OAID"
    /** 获取超时：超过则放弃本次厂商查询，改用 ANDROID_ID。 */
    private const val DEFAULT_TIMEOUT_MS = 3000L

    /**
     * Volatile, so the lock-free reads in peek see values written inside getOaid's mutex block on
     * other threads.
     */
    @Volatile
    private var cachedOaid: String = ""

    /** 单飞：保证并发只触发一次采集，等待方复用同一结果。 */
    private val mutex = Mutex()

    /**
     * 同步返回**已有**的 OAID（内存→SP），不触发采集。无数据返回空串。
     *  - 首次安装 SP 还没写入是常态，调用方需容忍空值。
     */
    @JvmStatic
    fun peek(context: Context): String {
        // The memory cache is set only when SP holds a non-blank value, so an empty result stays
        // retriable and is never pinned in memory.
        if (cachedOaid.isNotBlank()) return cachedOaid
        val fromSp = SPUtils.get(context.applicationContext, SP_KEY, "") ?: ""
        if (fromSp.isNotBlank()) cachedOaid = fromSp
        return cachedOaid
    }

    /**
     * 异步获取 OAID（调用方应在协程/IO 线程调用）。
     *  1. 内存 → SP 命中即返回。
     *  2. 依次回退 [queryOaid]，超时放弃；取不到则用 ANDROID_ID。
     *  3. 落 SP + 内存，复用。
     */
    suspend fun getOaid(context: Context, timeoutMs: Long = DEFAULT_TIMEOUT_MS): String {
        // Fast path without the lock; most calls after the first resolution end here.
        peek(context).let { if (it.isNotBlank()) return it }
        val app = context.applicationContext

        // withLock is inline, so the return inside it exits getOaid directly and still releases
        // the mutex.
        return mutex.withLock {
            // double-check：可能等锁期间已被前一个调用填充
            if (cachedOaid.isNotBlank()) return cachedOaid
            // The blocking queries run in their own scope, so the timeout ends the wait itself.
            var oaid = withTimeoutOrNull(timeoutMs) {
                // The default budget is 3000 ms, but MSA can wait 2 s and each service bind
                // another 2 s. When the SDK is present but silent and the first Huawei bind also
                // stalls, 2 + 2 = 4 s is already over budget, and the later vendors are never
                // reached within this call.
                CoroutineScope(Dispatchers.IO).async { queryOaid(app) }.await()
            }.orEmpty()
            // A timeout gives null and orEmpty turns it into "", so this branch covers both a
            // timeout and a failure of every vendor.
            if (TextUtils.isEmpty(oaid)){
                oaid = getLocalDeviceId()
            }

            // A blank ANDROID_ID leaves both cache and SP untouched, so the next call runs the
            // full vendor query again.
            if (oaid.isNotBlank()) {
                cachedOaid = oaid
                SPUtils.put(app, SP_KEY, oaid)
                LgUtil.d(TAG, "oaid=$oaid")
            } else {
                LgUtil.d(TAG, "oaid 获取失败")
            }
            cachedOaid
        }
    }

    /** 设备ID */
    private fun getLocalDeviceId(): String {
        return try {
            // A null BaseApplication.context throws NullPointerException here, which is a
            // RuntimeException, so it is caught and "" is returned.
            Settings.Secure.getString(
                BaseApplication.context!!.contentResolver,
                Settings.Secure.ANDROID_ID
            ) ?: ""
        } catch (e: RuntimeException) {
            ""
        }
    }

    /**
     * 提前在后台获取 OAID，使后续能直接读缓存。已有值时直接回调，不再发起获取；
     * 否则获取成功后在 IO 线程回调。
     */
    @JvmStatic
    @JvmOverloads
    fun prefetch(context: Context, onResolved: ((String) -> Unit)? = null) {
        val app = context.applicationContext
        val cached = peek(app)
        // With a cached value the callback runs synchronously on the caller's thread; otherwise it
        // runs later on an IO thread.
        if (cached.isNotBlank()) {
            onResolved?.invoke(cached)
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            val oaid = getOaid(app)
            // When resolution yields a blank value, the callback is never invoked.
            if (oaid.isNotBlank()) onResolved?.invoke(oaid)
        }
    }

    /**
     * 按顺序回退获取 OAID。每级返回非空即停。
     */
    private fun queryOaid(context: Context): String {
        //  MSA 统一 SDK（可选，反射）
        fromMsaSdk(context).takeIf { it.isNotBlank() }?.let { return it }

        //华为/荣耀
        fromHuaweiOrHonor(context).takeIf { it.isNotBlank() }?.let { return it }

        //小米（私有 API）
        fromXiaomi(context).takeIf { it.isNotBlank() }?.let { return it }

        //OPPO
        fromOppo(context).takeIf { it.isNotBlank() }?.let { return it }

        //VIVO
        fromVivo(context).takeIf { it.isNotBlank() }?.let { return it }

        // An empty string tells getOaid to fall back to ANDROID_ID.
        return ""
    }

    // ===== MSA 统一 SDK（可选，反射，不编译期依赖，未接入返回空） =====

    /**
     * 通过 MSA SDK（`com.bun.miitmdid`）同步获取 OAID。
     * 用 [CountDownLatch] 把异步回调转同步，超时返回空串，避免阻塞。
     * 没接 SDK 时 `Class.forName` 抛 [ClassNotFoundException]，被外层 [Throwable] 吞掉返回空。
     * 回调接口兼容 `interfaces` 与 `core` 两个包位置。
     */
    private fun fromMsaSdk(context: Context): String {
        return try {
            // When the SDK is not packaged this throws, and the outer catch turns that into "".
            val helper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper")
            val listenerIface = loadFirstClass(
                "com.bun.miitmdid.interfaces.IIdentifierListener",
                "com.bun.miitmdid.core.IIdentifierListener"   //备选包名
            ) ?: return ""
            val latch = CountDownLatch(1)
            // The proxy lambda captures and writes this variable on whatever thread the SDK calls
            // back on; it is read after the latch wait.
            var oaid = ""
            val listener = Proxy.newProxyInstance(
                listenerIface.classLoader,
                arrayOf(listenerIface)
            ) { _, method, args ->
                if (method.name == "onSupport") runCatching {
                    // The last callback argument is treated as the supplier, and its getOAID is
                    // invoked reflectively.
                    val idSupplier = args?.lastOrNull()
                    if (idSupplier != null) {
                        val getOAID = idSupplier.javaClass.getMethod("getOAID")
                        oaid = (getOAID.invoke(idSupplier) as? String).orEmpty()
                    }
                }
                    .onFailure { err -> LgUtil.e(TAG, "MSA onSupport 解析失败: ${err.message}") }
                    .also { latch.countDown() }  //避免调用getOAID方法失败一直阻塞等待
                // The proxy returns null for every interface method, including onSupport.
                null
            }
            // The method is matched by name and arity, with Context first and the listener third;
            // the second argument is supplied as true below.
            val initSdk = helper.declaredMethods.firstOrNull {
                it.name == "InitSdk" && it.parameterTypes.size == 3 &&
                    it.parameterTypes[0] == Context::class.java &&
                    it.parameterTypes[2] == listenerIface
            } ?: return ""
            initSdk.invoke(null, context, true, listener)   //调用mdid
            // The await result is ignored. After 2 s the method returns whatever oaid holds, which
            // is "" if the callback never came.
            latch.await(2, TimeUnit.SECONDS)
            oaid
        } catch (_: Throwable) {
            ""
        }
    }

    // ===== 华为/荣耀（OpenDevice 服务绑定） =====

    /**
     * 绑定华为 OPENIDS 服务，经 Binder 事务读取 OAID（字符串）。
     * 依次尝试 `com.huawei.hwid`、`com.huawei.hwid.tv`、`com.hihonor.id` 包名与两个服务 Action；
     * 任一绑定成功且返回非空即用。绑定/事务失败返回空串。
     */
    private fun fromHuaweiOrHonor(context: Context): String {
        // Candidates are tried in list order, and the Honor package appears under both actions.
        val candidates = listOf(
            Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid"),
            Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid.tv"),
            Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.hihonor.id"),
            Intent("com.hihonor.id.HnOaidService").setPackage("com.hihonor.id")
        )
        // The for body is the whole chained expression, so the first non-blank reply returns from
        // the method at once.
        for (intent in candidates) intent.withBoundService(context) { binder ->
            // 事务：写接口 token → transact(code=1) → 读返回字符串
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                // The receiving Binder stub checks this descriptor, so the token must be written
                // before any payload.
                data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService")
                binder.transact(1, data, reply, 0)
                // readException rethrows an exception reported by the remote side; the catch then
                // yields "".
                reply.readException()
                reply.readString().orEmpty()
            } catch (_: Throwable) {
                ""
            } finally {
                // Both parcels are recycled in finally on success and failure alike, and reply is
                // released first.
                reply.recycle()
                data.recycle()
            }
        }.takeIf { it.isNotBlank() }?.let { return it }
        return ""
    }

    // ===== OPPO（HeyTap OpenID，需应用签名 SHA1） =====

    /**
     * 绑定 OPPO HeyTap OpenID 服务读取 OUID。
     * 需把应用签名 SHA1（十六进制大写）随请求一并传给服务，事务返回 OUID 字符串。
     * 签名获取/绑定/事务失败由外层 [Throwable] 兜底返回空串。
     */
    private fun fromOppo(context: Context): String {
        return runCatching {
            val sha1 = appSignSha1(context)
            // With no signature hash, binding is skipped entirely; the return is non-local because
            // runCatching is inline.
            if (sha1.isBlank()) return ""
            val intent = Intent("action.com.heytap.openid.OPEN_ID_SERVICE")
                .apply { component = ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService") }
            intent.withBoundService(context) { binder ->
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken("com.heytap.openid.IOpenID")
                    // The service reads these three strings in order: package name, SHA1, then the
                    // "OUID" type.
                    data.writeString(context.packageName)
                    data.writeString(sha1)
                    data.writeString("OUID")
                    binder.transact(1, data, reply, 0)
                    reply.readException()
                    reply.readString().orEmpty()
                } catch (_: Throwable) {
                    ""
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }
        }.getOrDefault("")
    }

    /** 获取本应用签名 SHA1（十六进制大写），按 API 版本取 [PackageManager.GET_SIGNING_CERTIFICATES] 或 GET_SIGNATURES。 */
    private fun appSignSha1(context: Context): String = runCatching {
        val pm = context.packageManager
        val signBytes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val pkgInfo = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            // This return is non-local and exits appSignSha1 with "" when no signers are reported.
            val signers = pkgInfo.signingInfo?.apkContentsSigners ?: return ""
            if (signers.isEmpty()) return ""
            // Only the first signer is hashed.
            signers[0].toByteArray()
        } else {
            @Suppress("DEPRECATION")
            val pkgInfo = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            @Suppress("DEPRECATION")
            val signers = pkgInfo.signatures ?: return ""
            if (signers.isEmpty()) return ""
            signers[0].toByteArray()
        }
        val digest = MessageDigest.getInstance("SHA1").digest(signBytes)
        // The 20-byte digest becomes 40 uppercase hex characters; a byte of -1 formats as "FF"
        // because Formatter treats Byte values as unsigned for %X.
        digest.joinToString("") { "%02X".format(it) }
    }.getOrDefault("")

    /**
     * 绑定外部服务拿到 [IBinder] 后交给 [block] 读字符串，最多等待 [timeoutSec] 秒
     */
    private fun Intent.withBoundService(
        context: Context,
        timeoutSec: Long = 2,
        block: (IBinder) -> String
    ): String {
        val latch = CountDownLatch(1)
        var binder: IBinder? = null
        val connection = object : ServiceConnection {
            // ServiceConnection callbacks arrive on the main thread, so a caller blocking the main
            // thread here would just wait out the full timeout.
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                binder = service; latch.countDown()
            }
            override fun onServiceDisconnected(name: ComponentName?) {
                // A disconnect releases the waiter with binder still null, which produces "".
                latch.countDown()
            }
        }
        val bound = runCatching {
            context.bindService(this, connection, Context.BIND_AUTO_CREATE)
        }.getOrDefault(false)
        // Android expects unbindService even when bindService returned false, so the connection is
        // released before returning.
        if (!bound) {
            runCatching { context.unbindService(connection) }
            return ""
        }
        return try {
            // The await result is ignored; when the timeout expires with no binder, let is skipped
            // and "" is returned.
            latch.await(timeoutSec, TimeUnit.SECONDS)
            binder?.let(block).orEmpty()
        } catch (err: Throwable) {
            LgUtil.e(TAG, "OAID 服务获取失败: ${err.message}")
            ""
        } finally {
            // Unbinding happens only after block has finished its transaction on the binder.
            runCatching { context.unbindService(connection) }
        }
    }

    // ===== 小米（私有 API） =====

    /**
     * 通过小米 IdProviderImpl（系统 mdid_shared.jar）反射读 OAID。
     * 从系统路径用 [PathClassLoader] 加载 `com.android.id.impl.IdProviderImpl`，无参构造后调 `getOAID`。
     * 任何反射失败均返回空。
     */
    private fun fromXiaomi(context: Context): String {
        return try {
            val path = "/system/framework/mdid_shared.jar"
            val parentLoader = ClassLoader.getSystemClassLoader()
            // The class loader uses the system loader as its parent, so the class comes only from
            // this jar or the framework.
            val classLoader = PathClassLoader(path, parentLoader)

            val cls = classLoader.loadClass("com.android.id.impl.IdProviderImpl")
            val instance = cls.getDeclaredConstructor().newInstance()

            // 调用 getOAID(Context) 方法
            val getOAID = cls.getMethod("getOAID", Context::class.java)
            // A null or non-String result becomes "".
            getOAID.invoke(instance, context) as? String ?: ""
        } catch (e: Throwable) {
            ""
        }
    }

    // ===== VIVO（IdProvider ContentProvider） =====

    /**
     * 读 vivo 的 IdProvider ContentProvider 拿 OAID（列 `value` 第一行）。
     * 外层 [Throwable] 兜底；查询为 null 或列缺失返回空。
     */
    private fun fromVivo(context: Context): String {
        return try {
            val uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID")
            // use closes the cursor on every path; a null cursor falls through to orEmpty.
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // getColumnIndex returns -1 when the column is missing, which gives "".
                    val idx = cursor.getColumnIndex("value")
                    if (idx >= 0) cursor.getString(idx).orEmpty() else ""
                } else ""
            }.orEmpty()
        } catch (_: Throwable) {
            ""
        }
    }

    /**
     * 返回第一个可加载的类（用于 IIdentifierListener 在不同包名间兼容）。
     */
    private fun loadFirstClass(vararg names: String): Class<*>? {
        for (name in names) {
            // The return is non-local from loadFirstClass; a failed lookup is swallowed and the
            // next name is tried.
            runCatching { return Class.forName(name) }
        }
        return null
    }
}
