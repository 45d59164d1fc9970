/*
 * Wraps one private SharedPreferences file. get and put branch on the runtime type of the default
 * or value. putBean and getBean turn a Serializable into a Base64 string and back, using get and
 * put underneath.
 */
package com.dortato.common.util

import android.content.Context
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * SharedPreferences helper. The type of the default picks the stored type; beans are kept as
 * Base64 of their Java serialization.
 */
object SPUtils {
    private const val FILE_NAME = "app_config"

    private fun prefs(context: Context) = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    fun <T> get(context: Context, key: String, default: T): T {
        val sp = prefs(context)
        // For example, get(ctx, "n", 0) reads with getInt. A key written with another type makes
        // SharedPreferences throw ClassCastException, so a key must be read with the type it was
        // written in.
        return when (default) {
            is String -> sp.getString(key, default)
            is Int -> sp.getInt(key, default)
            is Boolean -> sp.getBoolean(key, default)
            is Float -> sp.getFloat(key, default)
            is Long -> sp.getLong(key, default)
            else -> sp.getString(key, default?.toString())
        } as T
    }

    fun put(context: Context, key: String, value: Any?) {
        val editor = prefs(context).edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            null -> editor.remove(key)
            else -> editor.putString(key, value.toString())
        }
        // apply updates the in-memory map at once and writes to disk in the background.
        editor.apply()
    }

    fun putBean(context: Context, key: String, bean: Serializable?) {
        if (bean == null) {
            put(context, key, null)
            return
        }
        val bytes = ByteArrayOutputStream()
        // use closes, and so flushes, the object stream before toByteArray; otherwise buffered
        // bytes could be missing.
        ObjectOutputStream(bytes).use { it.writeObject(bean) }
        // NO_WRAP here must match the flag used to decode in getBean.
        put(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
    }

    /**
     * Null when nothing is stored or the stored bean no longer reads back.
     */
    fun getBean(context: Context, key: String): Any? {
        val text = get(context, key, "")
        if (text.isEmpty()) return null
        return runCatching {
            ObjectInputStream(ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP))).use { it.readObject() }
        }.getOrNull()
    }
}
