package com.dortato.generatedcomics.fragment

import com.dortato.generatedcomics.data.ResourceData

/** 首页展示的一组漫画卡片数据 */
data class HomeSection(
    val id: String,
    val title: String,
    val name: String,
    val items: List<ResourceData.DataResult>,
)
