/*
 * Route strings; detail("7") fills the DETAIL_PATTERN placeholder, giving sample_detail/7.
 */
package com.dortato.composecommon.sample

object SampleRoutes {
    const val LIST = "sample_list"
    const val DETAIL_PATTERN = "sample_detail/{id}"
    fun detail(id: String) = "sample_detail/$id"
}
