package com.dortato.common.ext

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Gson 工具类，用于处理 JSON 序列化和反序列化
 */
val gson: Gson by lazy {
    Gson()
}

/**
 * 将对象转换为 JSON 字符串
 */
fun Any?.toJson(): String {
    return gson.toJson(this)
}

/**
 * 从 JSON 字符串转换为指定类型的对象
 */
inline fun <reified T> String.fromJson(): T? {
    // Returns null both for malformed JSON and for the JSON literal null.
    return try {
        gson.fromJson(this, T::class.java)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * 从 JSON 字符串转换为指定类型的列表
 */
inline fun <reified T> String.fromJsonList(): List<T>? {
    return try {
        // Reified T lets TypeToken keep the element type; a raw List would give untyped map
        // elements.
        val type = object : TypeToken<List<T>>() {}.type
        gson.fromJson(this, type)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * 使用指定 Type 从 JSON 字符串转换为对象
 */
fun <T> String.fromJson(type: Type): T? {
    return try {
        gson.fromJson(this, type)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * 将 Any? 转换为 Map<String, Any>
 * 使用 Gson 将对象转换为 JSON 字符串，再转换为 Map<String, Any>
 */
fun Any?.toMap(): Map<String, Any> {
    return try {
        val type = object : TypeToken<Map<String, Any>>() {}.type
        // Round-trips through JSON, so numbers come back as Double; null input yields "null" and
        // then an empty map.
        gson.fromJson<Map<String, Any>>(gson.toJson(this), type) ?: emptyMap()
    } catch (e: Exception) {
        e.printStackTrace()
        emptyMap()
    }
}
