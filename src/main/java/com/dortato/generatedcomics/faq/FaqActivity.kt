/*
 * Hosts the FAQ screen: a pager of FAQ pages from FaqPagerAdapter with tab titles taken from
 * FaqHelper.tabs, plus entries that open the customer service or report feedback screens or send
 * an unsubscribe request. The app config held by ApiModel decides whether the unsubscribe entry
 * appears and where the feedback entry sits. Unsubscribing makes its network call off the main
 * thread and then reports the result in a toast.
 */
package com.dortato.generatedcomics.faq

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.dortato.common.base.BaseActivity
import com.dortato.common.base.BasePresenter
import com.dortato.common.ext.setClickListener
import com.dortato.generatedcomics.databinding.ActivityFaqBinding
import com.dortato.generatedcomics.model.ApiModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FaqActivity : BaseActivity<ActivityFaqBinding, FaqActivity, BasePresenter<FaqActivity>>() {

    override fun initView() {
        super.initView()
        fullScreen(this)
        setStatusColor(true)
        binding?.let { binding ->
            binding.viewPager.adapter = FaqPagerAdapter(this@FaqActivity);
            // Setting the offscreen limit to the tab count keeps every tab page alive once
            // created, rather than destroying pages that are swiped out of range.
            binding.viewPager.offscreenPageLimit = FaqHelper.tabs.size;
            binding.tabLayout.setViewPager(binding.viewPager, FaqHelper.tabs.toTypedArray())

            binding.itemCustomerService.setClickListener {
                toActivity(CustomerServiceActivity::class.java, null)
            }

            binding.itemFeedback.setClickListener {
                toActivity(ReportFeedbackActivity::class.java, null)
            }

            binding.itemUnsubscribe.setClickListener {
                unsubscribe()
            }

            val appConfig = ApiModel.getInstance().appConfig
            // Elvis binds tighter than ==, so a missing config or field counts as 0. Only the
            // value 1 shows the unsubscribe entry and centres the feedback entry; any other value
            // hides unsubscribe and moves feedback to the end edge. Both casts require the parent
            // to be a FrameLayout.
            if (appConfig?.afterSalesTab ?: 0 == 1) {
                binding.itemUnsubscribe.visibility = View.VISIBLE
                binding.itemFeedback.layoutParams = binding.itemFeedback.layoutParams.apply {
                    (this as FrameLayout.LayoutParams).gravity = Gravity.CENTER
                }
            } else {
                binding.itemUnsubscribe.visibility = View.GONE
                binding.itemFeedback.layoutParams = binding.itemFeedback.layoutParams.apply {
                    (this as FrameLayout.LayoutParams).gravity = Gravity.END
                }
            }
        }
    }

    private fun unsubscribe() {
        // The API call runs on the IO dispatcher, and the toast runs back on the scope's main
        // dispatcher; every non-success result shows the same second message.
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                ApiModel.getInstance().unsubscribe()
            }
            if (result.isSuccess) {
                showToast("退订成功")
            } else {
                showToast("您未开通续费功能")
            }
        }
    }
}
