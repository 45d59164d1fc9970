package com.dortato.composecommon.ui

/** Dialog 动画类型定义。 */
enum class DialogAnimType { CENTER, BOTTOM, NONE }
