/*
 * Tests ToastHelper and NativeToast. With the overlay permission, ToastHelper shows its text in an
 * EasyFloat window at the bottom; without it, it falls back to the system Toast. NativeToast keeps
 * one system Toast and updates it for each new text.
 */
package com.lordavik.rfs

import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.lordavik.rfs.float_.utils.NativeToast
import com.lordavik.rfs.float_.utils.ToastHelper
import com.lzf.easyfloat.EasyFloat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

class ToastTest : AppTest() {

    /**
     * Null when no toast float exists.
     */
    private fun toastText() = EasyFloat.getAppFloatView(ToastHelper.toastTag)?.findViewById<TextView>(R.id.tv_toast)?.text?.toString()

    @Test
    fun withThePermissionTheToastIsAFloatAtTheBottomGoneAfterOneAndAHalfSeconds() {
        ToastHelper.showToast("已保存")
        idle()
        assertEquals("已保存", toastText())
        val params = EasyFloat.getAppFloatView(ToastHelper.toastTag)!!.layoutParams as WindowManager.LayoutParams
        assertEquals(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM, params.gravity)

        idle(1000)
        // The first toast is 1 s old here. Its text is replaced, and the timer restarts from now.
        ToastHelper.showLong("已删除")
        idle(1000)
        // At 2 s the new text still shows, so the first toast's 1.5 s no longer applies.
        assertEquals("已删除", toastText())
        idle(600)
        // Even showLong's text is gone 1.6 s after it was shown.
        assertNull(toastText())
    }

    @Test
    fun withoutThePermissionTheToastIsTheSystemOne() {
        ShadowSettings.setCanDrawOverlays(false)
        ToastHelper.showToast("已保存")
        idle()
        // Without the permission no toast float is added.
        assertNull(toastText())
        assertEquals("已保存", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun nativeToastReusesOneSystemToast() {
        NativeToast.showToast("短")
        idle()
        val toast = ShadowToast.getLatestToast()
        assertEquals(Toast.LENGTH_SHORT, toast.duration)
        NativeToast.showLong("长")
        idle()
        // The same Toast object is kept, with its text and duration changed in place.
        assertSame(toast, ShadowToast.getLatestToast())
        assertEquals("长", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, toast.duration)
    }
}
