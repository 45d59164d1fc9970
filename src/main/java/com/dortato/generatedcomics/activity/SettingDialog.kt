/*
 * Names the three setting dialogs: duration, ratio and music.
 */
package com.dortato.generatedcomics.activity

enum class SettingDialog {
    DURATION,
    RATIO,
    MUSIC
}
