/*
 * Identifies which comic setting dialog is shown: duration or ratio.
 */
package com.dortato.generatedcomics.activity

enum class ComicSettingDialog {
    DURATION,
    RATIO
}
