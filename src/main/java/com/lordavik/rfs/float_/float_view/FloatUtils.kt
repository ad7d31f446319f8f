/*
 * Shows two app-level floating windows through EasyFloat: a draggable round launcher-icon bubble
 * tagged ry_voice_package, and a select window tagged ry_select_window whose size comes from the
 * screen width. Tapping the bubble creates the select window on first use and afterwards only
 * shows or hides it, so the two windows are linked only through EasyFloat's lookup by tag. The
 * select window opens at the screen position last saved in the "data" SharedPreferences, and its
 * drag callback rewrites that position. openFloat must run first for the tap path to exist, while
 * openSelectFloat can also be called directly.
 */
package com.lordavik.rfs.float_.float_view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Display
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.lordavik.rfs.AppPlugin
import com.lordavik.rfs.R
import com.lordavik.rfs.float_.float_view.model.VoicePackage
import com.lordavik.rfs.widget.GlideCircleWithBorder
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.utils.DisplayUtils

class FloatUtils {
    companion object {
        // 浮窗
        const val ry_select_window = "ry_select_window"
        const val ry_select_window_input = "ry_select_window_input"
        /**
         * Tag of the bubble window; EasyFloat finds, shows and hides a float by this string.
         */
        const val ry_voice_package = "ry_voice_package"

        /**
         * widthRate and heightRate do not size the bubble; they are passed on to openSelectFloat
         * when the first tap creates the select window.
         */
        fun openFloat(
            activity: Activity,
            floatImage: String,
            widthRate: Double,
            heightRate: Double
        ) {
            EasyFloat.with(activity)
                .setLayout(
                    R.layout.float_cycle
                ) {
                    // The layout must contain iv_float. The icon is circle-cropped and then
                    // bordered, and nomal_float stands in while loading or on failure.
                    // AppPlugin.context is used when non-null, else the activity's application
                    // context, so the request follows the application's lifecycle rather than the
                    // activity's.
                    val imageView = it.findViewById<ImageView>(R.id.iv_float)
                    AppPlugin.context.let { appContext ->
                        Glide.with(appContext ?: activity.applicationContext)
                            .load(R.mipmap.ic_launcher)
                            .apply(
                                RequestOptions.bitmapTransform(
                                        CircleCrop()
                                    ).centerCrop()
                                    .fallback(R.drawable.nomal_float)
                                    .error(R.drawable.nomal_float)
                                    .placeholder(R.drawable.nomal_float)
                            )
                            .transform(GlideCircleWithBorder(1, Color.parseColor("#FFE4B5")))
                            .into(imageView)
                    }
                    imageView.setOnClickListener {
                        //点击头像
                        // Create the select window only when none exists; otherwise toggle it, so
                        // taps never stack a second window under the same tag.
                        if (EasyFloat.getAppFloatView(ry_select_window) != null) {
                            if (EasyFloat.appFloatIsShow(ry_select_window)) {
                                //只隐藏
                                EasyFloat.hideAppFloat(ry_select_window)
                            } else {
                                EasyFloat.showAppFloat(ry_select_window)
                            }
                        } else {
                            openSelectFloat(activity, widthRate, heightRate)
                        }
                    }
                }
                .setShowPattern(ShowPattern.ALL_TIME)
                .setSidePattern(SidePattern.DEFAULT)
                .setTag(ry_voice_package)
                .setDragEnable(true)
                .hasEditText(false)
                .setGravity(Gravity.CENTER, 0, 200)
                .setMatchParent(false, false)
                .setAnimator(null)
                .setAppFloatAnimator(null)
                .setDisplayHeight { context ->
                    DisplayUtils.rejectedNavHeight(context)
                }
                .registerCallback {
                    createResult { isCreated, msg, view ->
                    }
                    show { }
                    hide { }
                    dismiss { }
                    touchEvent { view, motionEvent -> }
                    drag { view, motionEvent -> }
                    dragEnd { view -> }
                }
                .show()
        }

        /**
         * Creates the select window with no check for an existing one; only openFloat's tap
         * handler guards against a second window under the same tag.
         */
        fun openSelectFloat(
            activity: Activity,
            widthRate: Double,
            heightRate: Double
        ) {
            // 获取SharedPreferences
            val sharedPreferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE)
            // One editor is created per call and captured by the drag callback below, which reuses
            // it for every save; the saved float_x and float_y default to 0,0 until a first drag.
            val edit = sharedPreferences.edit()

            EasyFloat.with(activity)
                .setLayout(
                    R.layout.float_content
                ) {
                    // The view's params are cast to WindowManager.LayoutParams and pushed back
                    // through updateViewLayout, so this relies on EasyFloat having already added
                    // the view to the window manager.
                    it?.let { view ->
                        val windowManager =
                            activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                        val layoutParams = view.layoutParams as WindowManager.LayoutParams;
                        val defaultDisplay: Display = windowManager.defaultDisplay
                        val width: Int = defaultDisplay.width
                        // both sizes are scaled from the screen width. For example, a 1080 px
                        // wide screen with widthRate 0.8 and heightRate 1.2 gives 864 × 1296.
                        layoutParams.width = (width * widthRate).toInt()
                        layoutParams.height = (width * heightRate).toInt()
                        windowManager.updateViewLayout(view, layoutParams)
                        // Marks the view to be measured and laid out again on the next pass with
                        // the new size.
                        view.forceLayout()
                    }
                }
                .setShowPattern(ShowPattern.ALL_TIME)
                .setSidePattern(SidePattern.DEFAULT)
                .setTag(ry_select_window)
                .setDragEnable(false)
                .hasEditText(true)
                .setLocation(
                    sharedPreferences.getInt("float_x", 0),
                    sharedPreferences.getInt("float_y", 0)
                )
                .setGravity(Gravity.CENTER, 0, 200)
                .setMatchParent(false, false)
                .setAnimator(null)
                .setAppFloatAnimator(null)
                .setDisplayHeight { context ->
                    DisplayUtils.rejectedNavHeight(context)
                }
                .registerCallback {
                    // Shows the window as soon as the creation callback runs, without checking
                    // isCreated.
                    createResult { isCreated, msg, view ->
                        EasyFloat.showAppFloat(ry_select_window)
                    }
                    show { }
                    hide { }
                    dismiss { }
                    touchEvent { view, motionEvent -> }
                    drag { view, motionEvent ->
                        val location = IntArray(2)
                        // Stores the view's top-left corner in screen pixels on every drag event;
                        // apply writes in the background, so the position is kept for the next
                        // openSelectFloat call without blocking the drag.
                        view.getLocationOnScreen(location)
                        edit.putInt("float_x", location[0])
                        edit.putInt("float_y", location[1]);
                        edit.apply()
                    }
                    dragEnd { view -> }
                }
                .show()

        }

        /**
         * Nullable and shared across the process through the companion; it stays null until a
         * caller assigns it.
         */
        var voicePackage: VoicePackage? = null

    }

    private fun setUpListView() {
    }
}
