/*
 * Checks that ReplyHandler passes only its first reply on to the wrapped result, and that it
 * delivers that reply on the main looper even when given on another thread.
 */
package com.lordavik.rfs

import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ReplyHandlerTest {

    @Test
    fun onlyTheFirstReplyIsSentAndOnTheMainThread() {
        val replies = ArrayList<Pair<String, Boolean>>()
        val result = object : MethodChannel.Result {
            // Each reply is recorded together with whether it ran on the main looper.
            private fun add(reply: String) { replies += reply to (Looper.myLooper() == Looper.getMainLooper()) }
            override fun success(result: Any?) = add("success $result")
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = add("error $errorCode")
            override fun notImplemented() = add("notImplemented")
        }
        val handler = ReplyHandler(MethodCall("openFloat", null), result)
        // join makes success come before the later error and notImplemented.
        thread { handler.success(true) }.join()
        handler.error("late")
        handler.notImplemented()
        // The reply from the other thread reaches the result only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("success true" to true), replies)
    }
}
