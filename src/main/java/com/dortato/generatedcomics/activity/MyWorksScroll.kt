package com.dortato.generatedcomics.activity

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.snapshotFlow
import com.dortato.generatedcomics.viewmodel.MyWorksViewModel

/**
 * 滑动到底时触发加载更多：
 * - 监听滚动位置，当距离底部 < 400px 时，拉下一页
 * - snapshotFlow 把 ScrollState 状态对象转成 Flow，配合 collect 维持属性监听
 */
internal suspend fun collectScrollForLoadMore(scroll: ScrollState, viewModel: MyWorksViewModel) {
    snapshotFlow { scroll.value }
        .collect {
            // maxValue > 0 避免初次进入列表未布局时误触发；距底 <400px 视为接近底部
            if (scroll.maxValue > 0 && scroll.value >= scroll.maxValue - 400) {
                // With maxValue 2000, every scroll value from 1600 up lands here, so loadMore can
                // run repeatedly.
                viewModel.loadMore()
            }
        }
}
