/*
 * Shows a customer service screen whose one wired action saves the image in ivKefu to the device
 * album and reports the outcome in a toast.
 */
package com.dortato.generatedcomics.faq

import androidx.lifecycle.lifecycleScope
import com.dortato.common.base.BaseActivity
import com.dortato.common.base.BasePresenter
import com.dortato.common.ext.setClickListener
import com.dortato.common.util.ImageSaveUtils
import com.dortato.common.util.ToastUtils
import com.dortato.generatedcomics.databinding.ActivityCustomerServiceBinding
import kotlinx.coroutines.launch

class CustomerServiceActivity : BaseActivity<ActivityCustomerServiceBinding, CustomerServiceActivity, BasePresenter<CustomerServiceActivity>>() {
    
    override fun initView() {
        super.initView()
        fullScreen(this)
        binding?.let { binding ->
            binding.btnSave.setClickListener {
                // The save runs in lifecycleScope, so it is cancelled along with the activity; the
                // toast reflects only the Boolean the save call returns, and a failure is not
                // retried.
                lifecycleScope.launch {
                    val success = ImageSaveUtils.saveImageViewToAlbum(this@CustomerServiceActivity, binding.ivKefu)
                    ToastUtils.show(if (success) "已保存到相册" else "保存失败")
                }
            }
        }
    }
}
