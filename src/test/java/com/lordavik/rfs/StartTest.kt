/*
 * Tests what launching MainActivity sets up. This covers AppPlugin's static activity and context,
 * the replies on the minimize and float channels, and Glide's OkHttp loader for URLs. It also
 * checks how the plugin follows an activity that is recreated or destroyed.
 */
package com.lordavik.rfs

import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    @Test
    fun launchRegistersThePluginsAndGlideLoadsUrlsThroughOkHttp() {
        assertSame(activity, AppPlugin.activity)
        assertSame(activity.application, AppPlugin.context)
        // minimizeApp replies with null, which Dart.call turns into the text "null".
        assertEquals("null", dart.call("com.example.minimize_flutter_app/minimize", "minimizeApp"))
        assertEquals("true", dart.float("checkFloatPermission"))
        val loaders = Glide.get(activity).registry.getModelLoaders(GlideUrl("https://example.com/a.png"))
        // An OkHttpUrlLoader registered for GlideUrl means network images can load through OkHttp.
        assertTrue(loaders.any { it is OkHttpUrlLoader })

        // The host hands the plugin the activity that a configuration change makes.
        val recreated = Robolectric.buildActivity(MainActivity::class.java).get()
        // The recreated activity is only built, not set up, so it is handed over as a config
        // change would hand it.
        AppPlugin().onReattachedToActivityForConfigChanges(ActivityPluginBinding(recreated))
        assertSame(recreated, AppPlugin.activity)

        controller.pause().stop().destroy()
        // Destroying the activity clears AppPlugin.activity.
        assertNull(AppPlugin.activity)
    }

    @Test
    fun anUnknownFloatMethodGetsAnErrorReply() {
        // The unknown method surfaces as an error whose code is the exception's class name.
        assertEquals("error RuntimeException", dart.float("noSuchMethod"))
    }

    @Test
    fun minimizeAppMovesTheTaskBackAndOtherMethodsAreNotImplemented() {
        assertEquals("null", dart.call("com.example.minimize_flutter_app/minimize", "minimizeApp"))
        assertTrue(shadowOf(activity).isTaskMovedToBack)
        // Any other method on the minimize channel is answered with notImplemented.
        assertEquals("notImplemented", dart.call("com.example.minimize_flutter_app/minimize", "maximizeApp"))
    }
}
