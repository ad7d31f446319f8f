package com.lordavik.rfs

import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    @Test
    fun launchRegistersThePluginsAndGlideLoadsUrlsThroughOkHttp() {
        assertSame(activity, AppPlugin.activity)
        assertSame(activity.application, AppPlugin.context)
        assertEquals("null", dart.call("com.example.minimize_flutter_app/minimize", "minimizeApp"))
        assertEquals("true", dart.float("checkFloatPermission"))
        val loaders = Glide.get(activity).registry.getModelLoaders(GlideUrl("https://example.com/a.png"))
        assertTrue(loaders.any { it is OkHttpUrlLoader })

        controller.pause().stop().destroy()
        assertNull(AppPlugin.activity)
    }

    @Test
    fun anUnknownFloatMethodGetsNoReply() {
        assertNull(dart.float("noSuchMethod"))
    }

    @Test
    fun minimizeAppMovesTheTaskBackAndOtherMethodsAreNotImplemented() {
        assertEquals("null", dart.call("com.example.minimize_flutter_app/minimize", "minimizeApp"))
        assertTrue(shadowOf(activity).isTaskMovedToBack)
        assertEquals("notImplemented", dart.call("com.example.minimize_flutter_app/minimize", "maximizeApp"))
    }
}
