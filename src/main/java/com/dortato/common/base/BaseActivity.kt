/*
 * Base screen that wires a presenter, a view binding and system-bar handling into each subclass.
 * onCreate runs a fixed order: clear the light-status-bar flag, create the presenter reflectively
 * from the third type argument and register this activity with it, inflate the binding
 * reflectively from the first type argument, call initView, then install the inset listener.
 * initData runs once, on the first onResume, and onDestroy unregisters the presenter and closes
 * the loading dialog. The navigation helpers share the isStartActivity flag so that only one
 * launch goes out until the activity resumes again, and fullScreen changes what the inset listener
 * applies.
 */
package com.dortato.common.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.viewbinding.ViewBinding
import com.dortato.common.util.ToastUtils
import java.lang.reflect.ParameterizedType

/**
 * BaseActivity
 *
 * @desc:    activity 的基类
 */
@Suppress("UNCHECKED_CAST")
abstract class BaseActivity<VB : ViewBinding, V : BaseView, T : BasePresenter<V>> : AppCompatActivity(),
    BaseView {

    /**
     * Guards initData so that it runs on the first onResume only, not on later returns to this
     * screen.
     */
    private var isFirst = true

    @JvmField
    protected var mPresenter: T? = null
    protected var binding: VB? = null
    private var loadingDialog: StyledLoadingDialog? = null
    /**
     * This class only ever resets it to false, in onResume.
     */
    protected var isRefreshData = false
    /**
     * Set by the navigation helpers and cleared in onResume, so taps that arrive before the
     * launched screen covers this one are dropped instead of opening duplicates.
     */
    private var isStartActivity = false
    /**
     * Read by the inset listener on each inset dispatch. fullScreen sets it, and nothing in this
     * class clears it.
     */
    private var drawBehindSystemBars = false
    private var statusBarScrim: View? = null

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStatusColor(false)
        //绑定控制器
        mPresenter = initPresenter()
        // Registration happens before the binding and initView, so initView can already use
        // mPresenter. If initPresenter returned null, the call is skipped.
        mPresenter?.register(this as V)


        binding = createBinding()
        // With no binding, no content view is set here and applyDefaultSystemBarInsets returns
        // early.
        binding?.let { setContentView(it.root) }
        initView()
        // Must follow setContentView, because it needs the binding's root and adds its scrim to
        // the already populated content frame.
        applyDefaultSystemBarInsets()
    }

    @Suppress("UNCHECKED_CAST")
    protected open fun createBinding(): VB? {
        return try {
            // Works only when the subclass directly extends BaseActivity with concrete type
            // arguments. Otherwise the cast throws and null is returned.
            val genericSuperclass = javaClass.genericSuperclass as ParameterizedType
            val clazz = genericSuperclass.actualTypeArguments[0] as Class<VB>
            // Calls the static inflate(LayoutInflater) found on the binding class, which is why
            // invoke gets null as its receiver.
            val method = clazz.getMethod("inflate", LayoutInflater::class.java)
            method.invoke(null, layoutInflater) as? VB
        } catch (e: Exception) {
            null
        }
    }


    @CallSuper
    override fun onDestroy() {
        //清除Presenter里面的view
        mPresenter?.unRegister()
        dismissLoading()
        super.onDestroy()
    }

    @CallSuper
    override fun onResume() {
        isStartActivity = false
        if (isFirst) {
            isFirst = false
            // Runs after onCreate and initView, once per instance. A recreated activity is a new
            // instance and runs it again.
            initData()
        }
        isRefreshData = false
        super.onResume()
    }


    /**
     *绑定presenter
     */
    @Suppress("UNCHECKED_CAST")
    protected open fun initPresenter(): T? {
        return try {
            val genericSuperclass = javaClass.genericSuperclass as ParameterizedType
            val actualTypeArguments = genericSuperclass.actualTypeArguments
            // Index 2 is the presenter type T. It needs an accessible no-argument constructor; any
            // failure is printed and yields null.
            val clazz = actualTypeArguments[2] as Class<T>
            clazz.getDeclaredConstructor().newInstance()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }


    /**
     * 设置view，如查找view，设置监听等操作
     */
    protected open fun initView() {}

    /**
     * 设置初始化数据,不包括view
     */
    protected open fun initData() {}


    @CallSuper
    override fun showLoading(message: String) {
        if (loadingDialog == null) {
            // Created lazily on first use and reused afterwards.
            loadingDialog = StyledLoadingDialog(this)
        }
        // A second call while the dialog is visible does nothing, so the shown message is not
        // replaced. Nothing is shown once the activity is finishing.
        if (!isFinishing && loadingDialog?.isShowing == false) {
            loadingDialog?.setMessage(message)
            loadingDialog?.show()
        }
    }

    @CallSuper
    override fun dismissLoading() {
        // Does nothing when no dialog was ever created, which lets onDestroy call it
        // unconditionally.
        loadingDialog?.let {
            if (it.isShowing) it.dismiss()
        }
    }

    override fun getContext(): Context = this

    override fun showToast(msg: String) {
        ToastUtils.show(msg)
    }

    /**
     * 跳转到页面
     *
     * @param clazz
     */
    fun toActivity(clazz: Class<out Activity> ) {
        toActivity(clazz, null)
    }

    /**
     * 跳转到页面
     *
     */
    inline fun <reified Y: Activity>  toActivity() {
        toActivity(Y::class.java, null)
    }

    /**
     * 跳转到页面
     *
     * @param bundle
     */
    inline fun <reified Y: Activity > toActivity(bundle: Bundle) {
        toActivity(Y::class.java, bundle)
    }

    /**
     * 带返回值的跳转页面
     *
     * @param requestCode
     */
    inline fun <reified Y: Activity > toActivityResult(requestCode: Int) {
        toActivityResult(Y::class.java, requestCode, null)
    }

    /**
     * 带返回值的跳转页面
     *
     * @param clazz
     */
    fun toActivityResult(clazz: Class<out Activity>, requestCode: Int) {
        toActivityResult(clazz, requestCode, null)
    }

    /**
     * 带返回值的跳转页面
     */
    inline fun <reified Y: Activity> toActivityResult(bundle: Bundle, requestCode: Int) {
        toActivityResult(Y::class.java, requestCode, bundle)
    }


    /**
     * 跳转到页面
     *
     * @param clazz
     * @param bundle
     */
    @Synchronized
    fun toActivity(clazz: Class<out Activity>, bundle: Bundle?) {
        // Calls made after a launch and before this activity's next onResume return here without
        // starting anything.
        if (isStartActivity) return
        isStartActivity = true
        val intent = Intent(this, clazz)
        if (bundle != null) intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * 带返回值的跳转页面
     *
     * @param clazz
     */
    fun toActivityResult(clazz: Class<out Activity>, requestCode: Int, bundle: Bundle?) {
        // Uses the same flag as toActivity, so a result launch and a plain launch also block each
        // other until onResume.
        if (isStartActivity) return
        isStartActivity = true
        val intent = Intent(this, clazz)
        if (bundle != null) intent.putExtras(bundle)
        startActivityForResult(intent, requestCode)
    }

    /**
     * 关闭输入框
     */
    fun closeInputMethod() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        val dView: View? = window.peekDecorView()
        // Skipped when the service is unavailable or the window has no decor view yet.
        if (inputManager != null && dView != null) inputManager.hideSoftInputFromWindow(
            dView.applicationWindowToken, 0
        )
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Reached only for touches that no view consumed; dispatchTouchEvent below already hides
        // the keyboard on every ACTION_DOWN.
        if (event?.action == MotionEvent.ACTION_DOWN) closeInputMethod()
        return super.onTouchEvent(event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            // Runs before the event reaches any child view, for every press anywhere in the
            // window. The event is then passed on unchanged.
            closeInputMethod()
            onTouch()
        }
        return super.dispatchTouchEvent(ev)
    }

    protected open fun onTouch() {
    }

    protected fun hideStatusBar() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    /**
     * 锁屏时显示页面并点亮屏幕
     */
    private fun setLockScreen() {
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        )
    }

    /**
     * 状态栏文字颜色
     */
    fun setStatusColor(isBlack: Boolean) {
        val decorView = window.decorView
        // Only the light-status-bar bit is set or cleared. Every other visibility flag already
        // present is kept.
        val uiOptions = decorView.systemUiVisibility
        val newUiOptions = if (isBlack) {
            uiOptions or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR//（状态栏字体为深色）
        } else {
            uiOptions and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()//（状态栏字体为白色）
        }
        decorView.systemUiVisibility = newUiOptions
    }

    protected fun fullScreen(activity: Activity) {
        // The inset listener reads this on its next dispatch and then stops padding the root and
        // sizing the scrim.
        drawBehindSystemBars = true
        val window = activity.window
        val decorView = window.decorView
        // Assigns the flags outright, so a light-status-bar bit set earlier by setStatusColor is
        // dropped.
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }

    fun navigationBarStatusBar(hasFocus: Boolean) {
        // Passing false leaves the current flags untouched. Passing true replaces them with
        // immersive-sticky flags that hide both the status bar and the navigation bar.
        if (hasFocus) {
            val decorView = window.decorView
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                // hide status bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
    }

    /**
     * 获取状态栏高度
     */
    val statusBarHeight: Int
        get() = resources.run {
            getDimensionPixelSize(
                getIdentifier("status_bar_height", "dimen", "android")
            )
        }


    /**
     * 根据透明度改变颜色
     */
    fun changeAlpha(color: Int, fraction: Float): Int {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        // Only alpha is scaled, then truncated. For example, 0xFF336699 with fraction 0.5 gives
        // alpha 127 (255 × 0.5 = 127.5) and the same RGB.
        val alpha = (Color.alpha(color) * fraction).toInt()
        return Color.argb(alpha, red, green, blue)
    }

    /**
     * 默认行为（受 [fullScreen] 影响）：
     *  - 不调用 fullScreen：根布局按系统栏 insets 设置上下 padding，并用一个与状态栏同高的占位 View
     *    填充主题中的状态栏颜色。
     *  - 调用过 fullScreen：根布局不留上下 padding，占位 View 高度为 0。
     *
     * 子类若要自定义，可在 [initView] / [initData] 中重写或调整 `binding.root.setOnApplyWindowInsetsListener`。
     */
    private fun applyDefaultSystemBarInsets() {
        val rootView = (binding ?: return).root
        val contentView = findViewById<FrameLayout>(android.R.id.content)
        // Scrim view filled with the theme's status bar colour. It is added after the root, so it
        // draws over the root's top area, which the listener leaves as padding.
        val statusBar = View(this).apply {
            setBackgroundColor(resolveStatusBarColor())
        }
        contentView?.addView(
            statusBar,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0)        // ← 里面还得是 LayoutParams
        )
        statusBarScrim = statusBar
        // On each dispatch, top and bottom padding come from the system-bar insets. For example,
        // top 72 and bottom 48 give padding 72/48 and a 72px scrim; after fullScreen, both become
        // 0. Insets are returned unconsumed, so children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val topInset = if (drawBehindSystemBars) 0 else systemBarsInsets.top
            val bottomInset = if (drawBehindSystemBars) 0 else systemBarsInsets.bottom
            view.updatePadding(top = topInset, bottom = bottomInset)
            val scrim = statusBarScrim
            if (scrim != null) {
                // The cast holds because the scrim was added to the content FrameLayout with
                // FrameLayout params.
                val lp = scrim.layoutParams as FrameLayout.LayoutParams
                lp.height = topInset
                scrim.layoutParams = lp
            }
            insets
        }
    }

    private fun resolveStatusBarColor(): Int {
        val typedValue = TypedValue()
        // With resolveRefs true, data holds the colour when the theme defines the attribute. When
        // the attribute is missing, white is used.
        return if (theme.resolveAttribute(android.R.attr.statusBarColor, typedValue, true)) {
            typedValue.data

        } else {
            Color.WHITE
        }
    }
}
