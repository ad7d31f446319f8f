package com.lordavik.rfs

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lordavik.rfs.float_.float_view.FloatUtils
import com.lordavik.rfs.float_.float_view.SelectVoiceInfo
import com.lordavik.rfs.float_.float_view.model.VoicePackage
import com.lordavik.rfs.float_.float_view.model.VoicePackage.Voice
import com.lordavik.rfs.float_.float_view.model.VoicePackage.Voice.VoiceContent
import com.lordavik.rfs.float_.utils.ToastHelper
import com.lzf.easyfloat.EasyFloat
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSettings
import java.time.Duration

/** Launches MainActivity with the overlay permission, as a user who granted it runs the app. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    lateinit var dart: Dart

    @Before
    fun launch() {
        ShadowSettings.setCanDrawOverlays(true)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        dart = Dart(activity)
    }

    /** The floats and the package outlive a test in their objects. */
    @After
    fun clear() {
        listOf(FloatUtils.ry_voice_package, FloatUtils.ry_select_window, ToastHelper.toastTag).forEach(EasyFloat::dismissAppFloat)
        FloatUtils.voicePackage = null
        SelectVoiceInfo.selectLeftVoiceId = null
    }

    /** Runs the main thread, its frames included, for [millis]. */
    fun idle(millis: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun save(vararg voices: Voice) = dart.float("saveVoicePackages", mapOf("voicePackages" to Gson().toJson(VoicePackage(voices.toList()))))

    fun openAvatar() = dart.float("openFloat", mapOf("floatImage" to "x", "widthRate" to 0.8, "heightRate" to 1.2))

    fun avatar() = EasyFloat.getAppFloatView(FloatUtils.ry_voice_package)!!

    fun panel() = EasyFloat.getAppFloatView(FloatUtils.ry_select_window)!!

    fun tapAvatar() {
        avatar().findViewById<View>(R.id.iv_float).performClick()
        idle()
    }

    /** Saves [voices], opens the avatar and taps it: the panel opens. */
    fun openPanel(vararg voices: Voice = VOICES): View {
        save(*voices)
        openAvatar()
        tapAvatar()
        return panel()
    }

    fun list(id: Int) = panel().findViewById<RecyclerView>(id)

    /** The rows' texts, as a user reads them. */
    fun texts(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.iv_voice_name).text.toString() }

    fun tapRow(list: RecyclerView, index: Int) {
        (list.getChildAt(index) as ViewGroup).performClick()
        idle()
    }

    companion object {
        val GREETINGS = Voice(null, 1, listOf(VoiceContent("Hello there", 11, "u11"), VoiceContent("Good night", 12, "u12")), "问候")
        val LAUGHS = Voice(null, 2, listOf(VoiceContent("say HELLO", 21, "u21")), "笑声")
        val VOICES = arrayOf(GREETINGS, LAUGHS)
    }
}

/** Runs the main thread, 20 ms of its clock a step, until [done] holds, for work that other threads hand it; [millis] at most. */
fun until(millis: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (!done() && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}
