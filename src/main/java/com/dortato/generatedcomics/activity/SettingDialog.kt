package com.dortato.generatedcomics.activity

/**
 * One value for each settings dialog: duration, ratio and music.
 */
private enum class SettingDialog {
    DURATION,
    RATIO,
    MUSIC
}
