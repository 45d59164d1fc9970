/*
 * Tests AuthManager's token rules. Sessions are built with plain OkHttp calls to the login
 * endpoints on localhost:18080 and have their expiry times rewritten relative to now. They are
 * then installed with onLoginSuccess on the provider that RetrofitManager uses.
 * maybeRefreshBlocking is called directly, and the tokens left afterwards are checked.
 */
package com.dortato.generatedcomics

import com.dortato.common.network.AuthManager
import com.dortato.common.network.LoginResponse
import com.dortato.common.network.RetrofitManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AuthManager's refresh and expiry rules, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {

    private fun post(path: String, body: String): JsonObject {
        val request = Request.Builder().url("http://localhost:18080/$path")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        // use closes the response once its JSON body is parsed.
        return OkHttpClient().newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    /** A session from the server, with the access expiry moved to [accessExpiresIn] ms from now. */
    private fun session(phone: String, accessExpiresIn: Long, refreshExpiresIn: Long): LoginResponse {
        post("user/sendMsgCode", """{"mobile":"$phone","msgCodeType":1}""")
        val code = TestBackend.backend.smsCodes.getValue(phone)
        val data = post("user/login", """{"platform":0,"loginType":2,"mobile":"$phone","msgCodeType":1,"code":"$code"}""")
            .getAsJsonObject("data")
        // Replaces the server's expiry times, e.g. 60_000 gives an access token that expires one
        // minute from now.
        data.addProperty("accessTokenExpireTime", System.currentTimeMillis() + accessExpiresIn)
        data.addProperty("refreshTokenExpireTime", System.currentTimeMillis() + refreshExpiresIn)
        return Gson().fromJson(data, LoginResponse::class.java)
    }

    private val auth get() = RetrofitManager.getInstance().tokenProvider as AuthManager

    @Test
    fun accessTokenCloseToExpiryIsRefreshedBeforeARequest() {
        TestBackend.backend
        // Access has 60 s left and refresh is valid for an hour, so the access token counts as
        // close to expiry and maybeRefreshBlocking must replace it.
        auth.onLoginSuccess(session("13800000050", 60_000, 3_600_000))
        val old = auth.token
        auth.maybeRefreshBlocking()
        assertNotEquals(old, auth.token)
        // the new token is the one the server now accepts
        val request = Request.Builder().url("http://localhost:18080/user/login/info").header("header-token", auth.token).build()
        val info = OkHttpClient().newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        // A 200 code in the JSON body shows the server accepts the new token in the header-token
        // header.
        assertEquals(200, info.get("code").asInt)
    }

    @Test
    fun aLogoutDuringARefreshStaysLoggedOut() {
        // Slows the refresh call by 500 ms so that the logout at about 200 ms lands while the
        // refresh is in flight; the finally block removes the delay for later tests.
        TestBackend.backend.delays["user/refresh/token"] = 500
        try {
            auth.onLoginSuccess(session("13800000052", 60_000, 3_600_000))
            val refresh = Thread { auth.maybeRefreshBlocking() }.apply { start() }
            Thread.sleep(200)
            auth.clearToken()
            refresh.join()
            // Both tokens stay null after the refresh thread ends, so its late answer is not
            // stored over the logout.
            assertNull(auth.token)
            assertNull(auth.refreshToken)
        } finally {
            TestBackend.backend.delays.clear()
        }
    }

    @Test
    fun expiredRefreshTokenLogsOut() {
        TestBackend.backend
        // The refresh token expired a second ago, so refreshing cannot succeed and the session is
        // cleared instead.
        auth.onLoginSuccess(session("13800000051", 60_000, -1_000))
        auth.maybeRefreshBlocking()
        assertNull(auth.token)
        assertFalse(auth.isLoggedIn)
    }
}
