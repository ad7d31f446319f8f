package com.lordavik.rfs

import android.os.Looper
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Shadows.shadowOf

/**
 * The Dart side's part, for the start and the tests: sends method calls through the Flutter
 * stand-in's messenger and keeps the calls that native code makes to Dart.
 */
class Dart(activity: FlutterActivity, private val onInvoke: (String, MethodCall) -> Unit = { _, _ -> }) {
    private val messenger = activity.flutterEngine!!.dartExecutor
    val invoked = ArrayList<MethodCall>()

    init {
        messenger.onInvoke = { channel, call ->
            invoked.add(call)
            onInvoke(channel, call)
        }
    }

    /** Sends a call; the list gets each reply, as text, when it comes. */
    fun send(channel: String, method: String, arguments: Any? = null): List<String> {
        val replies = ArrayList<String>()
        messenger.send(channel, MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { replies.add(result.toString()) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies.add("error $errorCode") }
            override fun notImplemented() { replies.add("notImplemented") }
        })
        return replies
    }

    /** Sends a call and runs the main thread until a reply comes, 1 s at most; the reply, or null when none came. */
    fun call(channel: String, method: String, arguments: Any? = null): String? {
        val replies = send(channel, method, arguments)
        shadowOf(Looper.getMainLooper()).idle()
        until(1000) { replies.isNotEmpty() }
        return replies.joinToString().ifEmpty { null }
    }

    fun float(method: String, arguments: Any? = null) = call("plugins/float_voice", method, arguments)
}
