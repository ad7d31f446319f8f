// Replacement for the EasyFloat library (not served here), written from this app's calls: floats
// are windows over other apps, added to the WindowManager and kept by tag.
package com.lzf.easyfloat

import android.app.Application
import android.content.Context
import android.graphics.PixelFormat
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.FrameLayout
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.permission.PermissionUtils

/**
 * Keeps each shown float in a map by its tag, so the tag-based calls find, hide, show or remove
 * it; an unknown tag gives null, false or no effect. Builder gathers the settings and callbacks,
 * and show refuses a tag already in use or a missing overlay permission. Otherwise FloatWindow
 * inflates the layout, adds itself as an overlay window, registers under the tag and then fires
 * invokeView, createResult and show, in that order. Touches pass through the window, which drags
 * itself when dragging is enabled.
 */
object EasyFloat {
    private val floats = HashMap<String?, FloatWindow>()
    private var isDebug = false

    /** Floats show over every app (ALL_TIME) in the application's context; [isDebug] logs failures. */
    fun init(application: Application, isDebug: Boolean) {
        // The application argument is ignored in this stub, unlike EasyFloat, whose init uses it
        // to follow the app's activities.
        this.isDebug = isDebug
    }

    fun with(context: Context) = Builder(context.applicationContext)

    fun dismissAppFloat(tag: String?) {
        val float = floats.remove(tag) ?: return
        float.windowManager.removeView(float)
        float.config.callbacks.dismiss?.invoke()
    }

    fun hideAppFloat(tag: String?) {
        floats[tag]?.run {
            visibility = View.GONE
            config.callbacks.hide?.invoke(this)
        }
    }

    fun showAppFloat(tag: String?) {
        floats[tag]?.run {
            visibility = View.VISIBLE
            config.callbacks.show?.invoke(this)
        }
    }

    fun appFloatIsShow(tag: String?) = floats[tag]?.visibility == View.VISIBLE

    fun getAppFloatView(tag: String?): View? = floats[tag]

    fun appFloatDragEnable(dragEnable: Boolean, tag: String?) {
        floats[tag]?.config?.dragEnable = dragEnable
    }

    /** A focusable float takes the keyboard's input; others let it reach the app below. */
    internal fun setFocusable(tag: String?, focusable: Boolean) {
        floats[tag]?.run {
            val flag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            params.flags = if (focusable) params.flags and flag.inv() else params.flags or flag
            windowManager.updateViewLayout(this, params)
        }
    }

    class Builder(private val context: Context) {
        internal var layoutId = 0
        internal var invokeView: ((View) -> Unit)? = null
        internal var tag: String? = null
        internal var dragEnable = true
        internal var gravity = Gravity.TOP or Gravity.START
        internal var offsetX = 0
        internal var offsetY = 0
        internal var widthMatch = false
        internal var heightMatch = false
        internal var locationX = 0
        internal var locationY = 0
        internal var displayHeight: ((Context) -> Int)? = null
        internal val callbacks = FloatCallbacks()

        /** [invokeView] gets the float's root view once it is on screen. */
        fun setLayout(layoutId: Int, invokeView: ((View) -> Unit)? = null) = apply {
            this.layoutId = layoutId
            this.invokeView = invokeView
        }

        /** ALL_TIME, the one pattern: the float shows until it is dismissed. */
        fun setShowPattern(showPattern: ShowPattern) = this

        /** DEFAULT, the one pattern: a dragged float stays where it is let go. */
        fun setSidePattern(sidePattern: SidePattern) = this

        fun setTag(tag: String?) = apply { this.tag = tag }

        fun setDragEnable(dragEnable: Boolean) = apply { this.dragEnable = dragEnable }

        /** The keyboard comes through InputMethodUtils.openInputMethod, which the float calls. */
        fun hasEditText(hasEditText: Boolean) = this

        fun setGravity(gravity: Int, offsetX: Int = 0, offsetY: Int = 0) = apply {
            this.gravity = gravity
            this.offsetX = offsetX
            this.offsetY = offsetY
        }

        fun setMatchParent(widthMatch: Boolean = false, heightMatch: Boolean = false) = apply {
            this.widthMatch = widthMatch
            this.heightMatch = heightMatch
        }

        /** The top-left corner on the screen; (0, 0) leaves the float where its gravity puts it. */
        fun setLocation(x: Int, y: Int) = apply {
            locationX = x
            locationY = y
        }

        /** Floats come and go without animation; callers pass null. */
        fun setAnimator(animator: Any?) = this

        /**
         * The animator is ignored in this stub, unlike EasyFloat, which uses a given animator to
         * bring the float in and out.
         */
        fun setAppFloatAnimator(animator: Any?) = this

        /** The height within which the float is dragged. */
        fun setDisplayHeight(displayHeight: (Context) -> Int) = apply { this.displayHeight = displayHeight }

        fun registerCallback(builder: FloatCallbacks.() -> Unit) = apply { callbacks.builder() }

        fun show() {
            val failure = when {
                floats.containsKey(tag) -> "a float tagged $tag exists already"
                !PermissionUtils.checkPermission(context) -> "no permission to draw over other apps"
                else -> null
            }
            if (failure != null) {
                if (isDebug) Log.w("EasyFloat", failure)
                callbacks.createResult?.invoke(false, failure, null)
                return
            }
            FloatWindow(this, context).create()
        }
    }

    class FloatCallbacks {
        internal var createResult: ((Boolean, String?, View?) -> Unit)? = null
        internal var show: ((View) -> Unit)? = null
        internal var hide: ((View) -> Unit)? = null
        internal var dismiss: (() -> Unit)? = null
        internal var touchEvent: ((View, MotionEvent) -> Unit)? = null
        internal var drag: ((View, MotionEvent) -> Unit)? = null
        internal var dragEnd: ((View) -> Unit)? = null

        fun createResult(action: (isCreated: Boolean, msg: String?, view: View?) -> Unit) { createResult = action }
        fun show(action: (View) -> Unit) { show = action }
        fun hide(action: (View) -> Unit) { hide = action }
        fun dismiss(action: () -> Unit) { dismiss = action }
        fun touchEvent(action: (View, MotionEvent) -> Unit) { touchEvent = action }
        fun drag(action: (View, MotionEvent) -> Unit) { drag = action }
        fun dragEnd(action: (View) -> Unit) { dragEnd = action }
    }

    /** The float's root view, the window that holds its layout and moves when dragged. */
    private class FloatWindow(val config: Builder, context: Context) : FrameLayout(context) {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val params = WindowManager.LayoutParams().apply {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            format = PixelFormat.RGBA_8888
            width = if (config.widthMatch) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
            height = if (config.heightMatch) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
            if (config.locationX != 0 || config.locationY != 0) {
                gravity = Gravity.TOP or Gravity.START
                x = config.locationX
                y = config.locationY
            } else {
                gravity = config.gravity
                x = config.offsetX
                y = config.offsetY
            }
        }
        private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f
        private var startX = 0
        private var startY = 0
        private var dragging = false

        fun create() {
            LayoutInflater.from(context).inflate(config.layoutId, this, true)
            windowManager.addView(this, params)
            floats[config.tag] = this
            config.invokeView?.invoke(this)
            config.callbacks.createResult?.invoke(true, null, this)
            config.callbacks.show?.invoke(this)
        }

        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            config.callbacks.touchEvent?.invoke(this, event)
            if (config.dragEnable && drag(event)) return true
            return super.dispatchTouchEvent(event)
        }

        /** Moves the window with the finger once it has gone past the touch slop; true while it does. */
        private fun drag(event: MotionEvent): Boolean {
            val dx = event.rawX - downX
            val dy = event.rawY - downY
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    if (!dragging) {
                        if (Math.hypot(dx.toDouble(), dy.toDouble()) < touchSlop) return false
                        dragging = true
                        // The children's gesture ends here, so no click follows the drag.
                        super.dispatchTouchEvent(MotionEvent.obtain(event).apply { action = MotionEvent.ACTION_CANCEL })
                        // From here the window is placed by its top-left corner on the screen.
                        val location = IntArray(2)
                        getLocationOnScreen(location)
                        startX = location[0]
                        startY = location[1]
                        params.gravity = Gravity.TOP or Gravity.START
                    }
                    val maxX = resources.displayMetrics.widthPixels - width
                    val maxY = (config.displayHeight?.invoke(context) ?: resources.displayMetrics.heightPixels) - height
                    params.x = (startX + dx.toInt()).coerceIn(0, maxOf(maxX, 0))
                    params.y = (startY + dy.toInt()).coerceIn(0, maxOf(maxY, 0))
                    windowManager.updateViewLayout(this, params)
                    config.callbacks.drag?.invoke(this, event)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                    dragging = false
                    config.callbacks.dragEnd?.invoke(this)
                    return true
                }
            }
            return dragging
        }
    }
}
