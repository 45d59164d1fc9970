package com.dortato.generatedcomics.data

import java.io.Serializable

/**
 * 角色创建信息
 */
data class RoleCreateInfo(
    val name: String,       // 角色名称
    val age: String,        // 年龄
    val gender: String,     // 性别
    val identity: String,   // 身份
    val category: String,   // 类别
    val appearance: String, // 外观特征
    val roleDesc: String    // 角色描述
) : Serializable
