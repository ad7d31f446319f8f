/*
 * Tests the overlay permission calls on the float channel, toggling
 * ShadowSettings.setCanDrawOverlays to act as the user granting or revoking it.
 */
package com.lordavik.rfs

import android.net.Uri
import android.provider.Settings
import com.lordavik.rfs.float_.float_view.FloatUtils
import com.lzf.easyfloat.EasyFloat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

class PermissionTest : AppTest() {

    @Test
    fun checkFloatPermissionRepliesWhetherTheAppMayDrawOverOthers() {
        assertEquals("true", dart.float("checkFloatPermission"))
        ShadowSettings.setCanDrawOverlays(false)
        assertEquals("false", dart.float("checkFloatPermission"))
    }

    @Test
    fun openFloatPermissionOpensTheSettingsAndRepliesWhenTheUserComesBack() {
        ShadowSettings.setCanDrawOverlays(false)
        // Uses send, not call, because the reply only comes after the user returns from the
        // settings.
        val replies = dart.send("plugins/float_voice", "openFloatPermission")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.action)
        // The settings screen is opened for this app's own package.
        assertEquals(Uri.parse("package:com.lordavik.rfs"), intent.data)
        idle()
        // No reply is given while the settings screen is up.
        assertTrue(replies.isEmpty())

        // The return from the settings is acted out as a pause and a resume. After the second
        // round exactly one reply, "true", has arrived.
        controller.pause()
        ShadowSettings.setCanDrawOverlays(true)
        controller.resume()
        idle()
        controller.pause().resume()
        idle()
        assertEquals(listOf("true"), replies)
    }

    @Test
    fun withoutThePermissionOpenFloatAddsNoWindow() {
        ShadowSettings.setCanDrawOverlays(false)
        openAvatar()
        // No view exists under the avatar's tag.
        assertNull(EasyFloat.getAppFloatView(FloatUtils.ry_voice_package))
        assertEquals("false", dart.float("floatIsShow"))
    }
}
