/*
 * Robolectric tests that work the float plugin the way a user and the Dart side would. Each test
 * opens the avatar and the panel through the AppTest helpers. It then clicks, touches and types on
 * their views, and runs the main looper with idle or until. Finally it checks window params, row
 * texts, the calls sent to Dart and the saved preferences. State that outlives a test in objects
 * is cleared by AppTest after each test.
 */
package com.lordavik.rfs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Process
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lordavik.rfs.float_.float_view.FloatUtils
import com.lordavik.rfs.float_.float_view.SelectVoiceInfo
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.utils.DisplayUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

class FloatTest : AppTest() {

    /**
     * The float windows carry WindowManager.LayoutParams, so their x, y, size and flags are read
     * from here.
     */
    private fun params(view: View) = view.layoutParams as WindowManager.LayoutParams

    /**
     * The shadow InputMethodManager records whether the soft keyboard was last shown or hidden.
     */
    private fun keyboardShown() =
        shadowOf(activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).isSoftInputVisible

    private fun search(text: String) {
        // setText fires the field's text watchers, and idle runs whatever they post.
        panel().findViewById<EditText>(R.id.rcet_search).setText(text)
        idle()
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Down time and event time are both now, and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        idle()
    }

    /** A finger's drag: the window follows its moves, and each move reads where it now is. */
    private fun drag(view: View) {
        // From the down at (10, 10) the finger moves 50 right and 80 down. The later check of the
        // window's x expects exactly this 50.
        touch(view, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(view, MotionEvent.ACTION_MOVE, 60f, 90f)
        touch(view, MotionEvent.ACTION_MOVE, 60f, 90f)
        touch(view, MotionEvent.ACTION_UP, 60f, 90f)
    }

    @Test
    fun savedPackagesFillTheOpenPanelsLeftList() {
        openPanel(AppTest.GREETINGS)
        // The panel's lists, taken off the window and put back, still take the refresh.
        val lists = panel().findViewById<View>(R.id.vpv_voice_package)
        (lists.parent as ViewGroup).run { val at = indexOfChild(lists); removeViewAt(at); addView(lists, at) }
        // The save replies "true" while the panel is already open.
        assertEquals("true", save(*AppTest.VOICES))
        assertEquals(AppTest.VOICES.toList(), FloatUtils.voicePackage!!.voice)
        // The refresh can be posted to the main thread, so the looper runs until both rows are
        // there.
        until { texts(list(R.id.rcv_voice_list)).size == 2 }
        assertEquals(listOf("问候", "笑声"), texts(list(R.id.rcv_voice_list)))
    }

    /** Glide decodes on its own threads and hands the image, in place of any placeholder, to the main thread. */
    private fun loaded(image: ImageView): Bitmap {
        // The image is still waiting while it has no drawable or still shows the nomal_float
        // placeholder.
        fun waiting() = image.drawable.let { it == null || shadowOf(it).createdFromResId == R.drawable.nomal_float }
        until { !waiting() }
        // until only stops at its timeout and does not fail, so this assert turns a timeout into a
        // failure.
        assertFalse(waiting())
        return (image.drawable as BitmapDrawable).bitmap
    }

    @Test
    fun openFloatShowsTheAvatarWithTheLauncherImage() {
        assertEquals("true", openAvatar())
        idle()
        assertTrue(avatar().isAttachedToWindow)
        assertEquals("true", dart.float("floatIsShow"))
        // Cropped round to the view's size by Glide with GlideCircleWithBorder.
        val view = avatar().findViewById<ImageView>(R.id.iv_float)
        val image = loaded(view)
        // The crop is made to Glide's output size, which here is the view's own size.
        assertEquals(listOf(view.width, view.height), listOf(image.width, image.height))
    }

    @Test
    fun tappingTheAvatarOpensThePanelAtTheSavedPlaceThenHidesAndShowsIt() {
        // commit writes synchronously, so the seeded place is stored before the panel opens.
        activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putInt("float_x", 30).putInt("float_y", 40).commit()
        val panel = openPanel()
        val width = (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.width
        // Both sides scale the display width, by the widthRate and heightRate that openAvatar
        // sends. A 320 px wide display would give 256 and 384.
        assertEquals((width * 0.8).toInt(), params(panel).width)
        assertEquals((width * 1.2).toInt(), params(panel).height)
        assertEquals(30, params(panel).x)
        assertEquals(40, params(panel).y)
        assertTrue(EasyFloat.appFloatIsShow(FloatUtils.ry_select_window))

        tapAvatar()
        assertFalse(EasyFloat.appFloatIsShow(FloatUtils.ry_select_window))
        tapAvatar()
        assertTrue(EasyFloat.appFloatIsShow(FloatUtils.ry_select_window))
        // The same view comes back after the second tap, so the panel is hidden and shown rather
        // than rebuilt.
        assertTrue(panel === panel())
    }

    @Test
    fun theLeftListShowsVoicesAndATapFillsTheRightList() {
        openPanel()
        val voices = list(R.id.rcv_voice_list)
        assertEquals(listOf("问候", "笑声"), texts(voices))
        // GREETINGS carries no icon URL, so its row's icon is gone.
        assertEquals(View.GONE, voices.getChildAt(0).findViewById<View>(R.id.iv_voice_icon).visibility)
        // The right list stays empty until a voice is tapped.
        assertEquals(0, list(R.id.rcv_voice_item_list).childCount)

        tapRow(voices, 0)
        assertEquals(listOf("Hello there", "Good night"), texts(list(R.id.rcv_voice_item_list)))
        // This is the tapped voice's id, which is 1 for GREETINGS.
        assertEquals(1, SelectVoiceInfo.selectLeftVoiceId)
    }

    @Test
    fun aVoiceIconLoadsThroughOkHttp() {
        // Port 0 picks a free port, and the socket listens on loopback only with a backlog of 1.
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        val requests = ArrayList<String>()
        thread {
            server.accept().use { socket ->
                val reader = socket.getInputStream().bufferedReader()
                // Reads the request line and the headers, up to the blank line that ends them.
                requests += generateSequence { reader.readLine() }.takeWhile { it.isNotEmpty() }
                // The relative path resolves against the test's working directory.
                val png = File("src/main/res/mipmap/ic_launcher.png").readBytes()
                // Content-Length and Connection: close tell the client where the body ends.
                val head = "HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: ${png.size}\r\nConnection: close\r\n\r\n"
                socket.getOutputStream().write(head.toByteArray() + png)
            }
        }
        openPanel(AppTest.GREETINGS.copy(background_pic = "http://127.0.0.1:${server.localPort}/icon.png"))
        val icon = list(R.id.rcv_voice_list).getChildAt(0).findViewById<ImageView>(R.id.iv_voice_icon)
        assertEquals(View.VISIBLE, icon.visibility)
        loaded(icon)
        // The request lines are stored before the response is written, so once the image has
        // loaded the list is complete.
        server.close()
        assertEquals("GET /icon.png HTTP/1.1", requests.first())
        // This header shows the request went through OkHttp rather than another HTTP client.
        assertTrue(requests.contains("User-Agent: okhttp/3.14.9"))
    }

    @Test
    fun tappingAClipHidesTheKeyboardAndPlaysItOnceWithin300Ms() {
        openPanel()
        tapRow(list(R.id.rcv_voice_list), 0)
        touch(panel().findViewById(R.id.rcet_search), MotionEvent.ACTION_DOWN, 5f, 5f)
        assertTrue(keyboardShown())

        val clips = list(R.id.rcv_voice_item_list)
        // Two taps on the same clip before the clock moves on, so only the first passes the click
        // throttle.
        tapRow(clips, 1)
        tapRow(clips, 1)
        assertFalse(keyboardShown())
        // Exactly one call reached Dart: the second clip of GREETINGS, with its URL u12.
        assertEquals(listOf("playMusic" to mapOf("url" to "u12")), dart.invoked.map { it.method to it.arguments })
        // Advancing the clock 300 ms takes the next tap past the throttle window.
        idle(300)
        tapRow(clips, 0)
        assertEquals(mapOf("url" to "u11"), dart.invoked.last().arguments)
    }

    @Test
    fun searchListsMatchingClipsOfEveryVoiceAndEmptyTextRestoresTheSelectedVoice() {
        openPanel()
        tapRow(list(R.id.rcv_voice_list), 1)
        // Matching ignores case and covers the clips of every voice, not only the selected LAUGHS.
        // "hel+o" matches both "Hello" and "HELLO".
        search("hel+o")
        assertEquals(listOf("Hello there", "say HELLO"), texts(list(R.id.rcv_voice_item_list)))
        // A pattern that does not compile, like "hello(", still gives the same list instead of
        // throwing.
        search("hello(")
        assertEquals(listOf("Hello there", "say HELLO"), texts(list(R.id.rcv_voice_item_list)))
        // Blank text brings back the clips of the selected voice, LAUGHS.
        search("  ")
        assertEquals(listOf("say HELLO"), texts(list(R.id.rcv_voice_item_list)))
    }

    @Test
    fun touchingTheSearchOpensTheKeyboardAndItsActionSearchesAndClosesIt() {
        openPanel()
        val field = panel().findViewById<EditText>(R.id.rcet_search)
        touch(field, MotionEvent.ACTION_DOWN, 5f, 5f)
        // Touching the field clears FLAG_NOT_FOCUSABLE, so the float window can take keyboard
        // focus.
        assertEquals(0, params(panel()).flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        assertTrue(keyboardShown())

        field.text.append("night")
        // Stands in for the keyboard's search key.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        assertEquals(listOf("Good night"), texts(list(R.id.rcv_voice_item_list)))
        assertFalse(keyboardShown())
        // After the search the window is made not focusable again.
        assertTrue(params(panel()).flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE != 0)
    }

    @Test
    fun pauseSendsPausePlay() {
        openPanel().findViewById<View>(R.id.tv_pause).performClick()
        // single() fails if any other call reached Dart.
        assertEquals("pausePlay", dart.invoked.single().method)
    }

    @Test
    fun closeHidesThePanelAndTheAvatarShowsItAgain() {
        openPanel().findViewById<View>(R.id.tv_close).performClick()
        assertFalse(EasyFloat.appFloatIsShow(FloatUtils.ry_select_window))
        tapAvatar()
        assertTrue(EasyFloat.appFloatIsShow(FloatUtils.ry_select_window))
    }

    @Test
    fun exitKillsTheAppsProcess() {
        openPanel().findViewById<View>(R.id.iv_close).performClick()
        // ShadowProcess records that the app's own pid was killed.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun theLockTogglesDraggingAndADragSavesThePlaceTheNextOpeningUses() {
        val panel = openPanel()
        val lock = panel.findViewById<View>(R.id.ll_lock_content)
        val icon = panel.findViewById<ImageView>(R.id.iv_lock_image)
        drag(panel)
        val prefs = activity.getSharedPreferences("data", Context.MODE_PRIVATE)
        // While locked, a drag neither moves the panel nor saves a place.
        assertFalse(prefs.contains("float_x"))

        // The first click unlocks dragging, which swaps the icon and the hint.
        lock.performClick()
        assertEquals(R.drawable.un_locak, shadowOf(icon.drawable).createdFromResId)
        assertEquals("修改位置后要点我锁定悬浮框,不然不可滑动", panel.findViewById<TextView>(R.id.tv_lock_hint).text)
        drag(panel)
        val location = IntArray(2).also { panel.getLocationOnScreen(it) }
        // Moved with the finger, and no lower than the screen above the navigation bar lets it.
        assertEquals(listOf(50, DisplayUtils.rejectedNavHeight(activity) - panel.height), location.toList())
        // The saved place is the window's location on screen after the drag.
        assertEquals(location[0], prefs.getInt("float_x", -1))
        assertEquals(location[1], prefs.getInt("float_y", -1))

        lock.performClick()
        assertEquals(R.drawable.lock, shadowOf(icon.drawable).createdFromResId)
        assertEquals("点击我可拖动悬浮框位置", panel.findViewById<TextView>(R.id.tv_lock_hint).text)
        // A panel made again from the avatar opens at the saved place.
        EasyFloat.dismissAppFloat(FloatUtils.ry_select_window)
        tapAvatar()
        assertEquals(location[0], params(panel()).x)
        assertEquals(location[1], params(panel()).y)
    }

    @Test
    fun closeFloatDismissesBothFloats() {
        val panel = openPanel()
        val avatar = avatar()
        assertEquals("true", dart.float("closeFloat"))
        // Both windows are detached, and floatIsShow then replies "false".
        assertFalse(panel.isAttachedToWindow)
        assertFalse(avatar.isAttachedToWindow)
        assertNull(EasyFloat.getAppFloatView(FloatUtils.ry_select_window))
        assertEquals("false", dart.float("floatIsShow"))
    }
}
