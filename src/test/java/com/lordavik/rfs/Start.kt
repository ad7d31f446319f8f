package com.lordavik.rfs

import android.content.Intent
import com.google.gson.Gson
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSettings
import java.io.File

/**
 * The start, not a test (the normal test run leaves it out): launches MainActivity under
 * Robolectric as the launcher does, with the overlay permission granted, then plays the Dart
 * side: each line of the file named by -Dstart.input, `<channel> <method> [<JSON arguments>]`,
 * is sent, and each reply and each call to Dart is printed.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        ShadowSettings.setCanDrawOverlays(true)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val dart = Dart(activity) { channel, call -> println("to Dart: $channel ${call.method} ${call.arguments}") }
        for (line in File(System.getProperty("start.input")).readLines().filter { it.isNotBlank() }) {
            val (channel, method, arguments) = (line.trim().split(" ", limit = 3) + "").take(3)
            val reply = dart.call(channel, method, arguments.ifEmpty { null }?.let { Gson().fromJson(it, Map::class.java) })
            println("$channel $method -> ${reply ?: "(no reply)"}")
        }
    }
}
