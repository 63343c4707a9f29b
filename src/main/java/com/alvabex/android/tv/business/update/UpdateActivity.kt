/*
 * Shows UpdateFragment on a full-screen window that keeps the screen on. The fragment gets the
 * launching intent's extras as its arguments. The immersive system-UI flags are applied again on
 * every resume and every time the window regains focus. finish applies the exit transition after
 * super.finish.
 */
package com.alvabex.android.tv.business.update

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.alvabex.android.common.businesslib.legacy.transition.ActivityTransitionHelper
import com.alvabex.android.tv.update.UpdateFragment
import com.alvabex.hostcommon.proxy.common.activity.AbsActivity
import com.alvabex.hostcommon.proxy.utils.InputMethodManagerUtil

class UpdateActivity : AbsActivity() {
    private var enterTransition = 1
    private var exitTransition = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        ActivityTransitionHelper.applyTransition(this, enterTransition)
        showUpdateFragment()
    }

    private fun showUpdateFragment() {
        val updateFragment = UpdateFragment()
        // When the intent carries no extras, the fragment's arguments become null, so
        // UpdateFragment has to handle having no arguments.
        intent?.apply {
            updateFragment.arguments = extras
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fl_container, updateFragment, "update_fragment")
        // This does not throw if the activity's state was already saved, but the replacement may
        // then be missing after a restore.
        transaction.commitAllowingStateLoss()
    }

    override fun onDestroy() {
        InputMethodManagerUtil.tryFixMemoryLeakOnDestroy(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The system clears the hide-navigation and fullscreen flags after user interaction or
        // when another window takes over, so they are set again here.
        applyFullscreenFlags()
    }

    override fun finish() {
        super.finish()
        ActivityTransitionHelper.applyTransition(this, exitTransition)
    }

    /**
     * The assignment replaces all earlier visibility flags. The LAYOUT_* flags let content lay out
     * under the bars, while HIDE_NAVIGATION and FULLSCREEN actually hide them.
     */
    private fun applyFullscreenFlags() {
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or //比如全屏需要隐藏导航栏，这时候会影响布局的高度，设置这个
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN

        // The translucent flags exist from API 19, so older releases get only the
        // systemUiVisibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus loss is ignored, and regaining focus after a dialog or overlay restores the
        // immersive flags.
        if (hasFocus) {
            applyFullscreenFlags()
        }
    }
}
