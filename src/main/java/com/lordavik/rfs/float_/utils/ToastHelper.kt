/*
 * Shows a short text notice as a tagged floating window when the app may draw over other apps, and
 * otherwise hands it to NativeToast. Each call first removes any earlier float and its timer, then
 * builds a new float and starts a 1500 ms timer that removes it again. The tag and the timer field
 * tie show, closeAppFloat and dismissCountDownTimer together.
 */
package com.lordavik.rfs.float_.utils

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import android.view.View
import android.view.WindowManager
import com.lordavik.rfs.AppPlugin
import com.lordavik.rfs.R
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.permission.PermissionUtils
import com.lzf.easyfloat.utils.DisplayUtils

object ToastHelper {

    private var mToast: Toast? = null
    /**
     * EasyFloat registers the float under this tag, so closeAppFloat can find it and dismiss it.
     */
    val toastTag = "toastTag"

    /**
     * Holds the timer of the float now on screen, or null when no timer is pending.
     */
    var countDownTimer: CountDownTimer? = null

    fun showToast(text: CharSequence) {
        show(text, 1)
    }

    fun showLong(text: CharSequence) {
        show(text, 3)
    }

    /**
     * The floating path ignores duration and always closes after 1500 ms, so duration only matters
     * in the fallback.
     */
    private fun show(text: CharSequence, duration: Int) {
        Handler(Looper.getMainLooper()).post {
            // These two calls come first because the earlier float uses the same tag. An old timer
            // left running would fire onFinish and close the new float.
            closeAppFloat()
            dismissCountDownTimer()
            AppPlugin.context?.let {
                // The permission is checked on every call, so a change to the overlay permission
                // takes effect on the next notice.
                val permission = PermissionUtils.checkPermission(it)
                // 如果有悬浮窗权限走悬浮窗(自定义控件) 如果没有走原生Toast
                if (permission) {
                    EasyFloat.with(it)
                        .setLayout(
                            R.layout.float_toast
                        ) { view ->
                            if (view != null) {
                                val tvText = view.findViewById<TextView>(R.id.tv_toast)
                                tvText.text = text

                                //以下为手动刷新位置
                                val windowManager =
                                    it.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                                val layoutParams =
                                    view.layoutParams as WindowManager.LayoutParams
                                // Measuring with UNSPECIFIED in both directions gives the text's
                                // natural size, which the x offset below needs before any layout
                                // pass.
                                view.measure(
                                    View.MeasureSpec.makeMeasureSpec(
                                        0,
                                        View.MeasureSpec.UNSPECIFIED
                                    ),
                                    View.MeasureSpec.makeMeasureSpec(
                                        0,
                                        View.MeasureSpec.UNSPECIFIED
                                    )
                                )
                                // Centres the view: on a 1080 px wide display with a 400 px wide
                                // view, x = (1080 - 400) / 2 = 340.
                                layoutParams.x = (windowManager.defaultDisplay.width - view.measuredWidth) / 2
                                windowManager.updateViewLayout(view, layoutParams)
                            }
                        }
                        .setShowPattern(ShowPattern.ALL_TIME)
                        .setSidePattern(SidePattern.DEFAULT)
                        .setTag(toastTag)
                        .setDragEnable(false)
                        .hasEditText(false)
                        .setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM, 0, -200)
                        .setMatchParent(widthMatch = false, heightMatch = false)
                        .setAnimator(null)
                        .setAppFloatAnimator(null)
                        .setDisplayHeight { context ->
                            DisplayUtils.rejectedNavHeight(context)
                        }
                        .registerCallback {
                            createResult { isCreated, msg, view ->
                            }
                            show {}
                            hide {}
                            dismiss {}
                            touchEvent { view, event -> }
                            drag { view, motionEvent -> }
                            dragEnd { view -> }
                        }
                        .show()

                    // onTick is empty, so the 200 ms interval does nothing and only the finish at
                    // 1500 ms matters.
                    val countDownTimer = object : CountDownTimer(1500, 200) {
                        override fun onTick(millisUntilFinished: Long) {
                        }

                        override fun onFinish() {
                            // Removes the float and clears the field, so no stale timer is left to
                            // cancel.
                            closeAppFloat()
                            dismissCountDownTimer()
                        }
                    }
                    countDownTimer.start()
                    // The local val shadows the field. this. stores the running timer so the next
                    // show, or an outside call, can cancel it.
                    this.countDownTimer = countDownTimer
                } else {
                    // The fallback uses the long system duration for showLong.
                    if (duration > 1) NativeToast.showLong(text) else NativeToast.showToast(text)
                }
            }
        }
    }

    fun dismissCountDownTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Dismisses by tag, so it reaches whichever float show created last.
     */
    fun closeAppFloat() {
        EasyFloat.dismissAppFloat(toastTag)
    }

}
