/*
 * Builds the floating column panel: it inflates its layout, then wires a search box and pause,
 * lock, hide and exit controls to the float window tagged FloatUtils.ry_select_window. Each of the
 * four constructors repeats the same setup and differs only in which FrameLayout super constructor
 * it calls, so any change to the wiring must be made in all four. Typing in the search box or
 * confirming it runs a regex filter. The filter reads voices from rcv_voice_list and
 * FloatUtils.voicePackage and writes its result into VoicePackageView's companion property
 * rightContent. The lock row flips isDragEnable through setUpIsDragEnable, which keeps the icon,
 * the hint and EasyFloat's drag setting in step.
 */
package com.lordavik.rfs.float_.float_view

import android.content.Context
import android.os.Process
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.drake.brv.utils.models
import com.lordavik.rfs.AppPlugin
import com.lordavik.rfs.R
import com.lordavik.rfs.float_.float_view.VoicePackageView.Companion.rcv_voice_list
import com.lordavik.rfs.float_.float_view.VoicePackageView.Companion.rightContent
import com.lordavik.rfs.float_.float_view.model.VoicePackage
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.utils.InputMethodUtils
import java.util.regex.Pattern

class ColumnView : FrameLayout {
    /**
     * Kotlin requires every constructor to assign this val, because it has no initializer and the
     * class has no primary constructor.
     */
    val vpv_voice_package:VoicePackageView

    /**
     * Constructor for creating the view from code. Like the others, its body runs after the super
     * call and after isDragEnable has already been set to false.
     */
    constructor(context: Context):super(context){
        // Inflating with no root drops the layout root's own params, so addView gives it
        // FrameLayout's default match-parent size inside this view.
        addView(LayoutInflater.from(context).inflate(R.layout.float_content_column,
                null, false))
        // Links the child VoicePackageView back to this column; the same view is looked up again
        // just below to fill vpv_voice_package.
        findViewById<VoicePackageView>(R.id.vpv_voice_package).parentView = this

        rcet_search = findViewById(R.id.rcet_search)
        vpv_voice_package = findViewById(R.id.vpv_voice_package)
        iv_close = findViewById(R.id.iv_close)
        tv_pause = findViewById(R.id.tv_pause)
        // Kills the whole app process, not just the floating window.
        iv_close.setOnClickListener { Process.killProcess(Process.myPid()) }
        tv_pause.setOnClickListener {
            // Sends pausePlay with an empty argument map over the plugin channel; when the channel
            // is null, the safe call makes the click do nothing.
            AppPlugin.channel?.invokeMethod("pausePlay",mapOf<String,String>())

        }
        // Asks EasyFloat's input helper to open the keyboard for the float window. Returning false
        // lets the EditText still handle the touch itself, so focus and cursor placement work as
        // usual.
        rcet_search.setOnTouchListener { v, event ->
            InputMethodUtils.openInputMethod(rcet_search,FloatUtils.ry_select_window)
            false
        }
        //搜索
        val searchAction:(String)->Unit=searchAction@{
            // Any exception inside is printed and swallowed, leaving rightContent as it was. For
            // example, a lone "(" makes Pattern.compile throw PatternSyntaxException, and the next
            // keystroke simply tries again.
            try {

                // Returns with no change when the list view or its models are null or empty, even
                // for a non-empty query whose branch never reads this data.
                val data = (rcv_voice_list?.models?: return@searchAction)
                if (data.isEmpty()) return@searchAction
                // The trimmed input is used as a raw regex, matched case-insensitively, so
                // characters such as . or * act as pattern syntax, not literal text.
                val pattern = Pattern.compile(it,Pattern.CASE_INSENSITIVE)

                // pattern.toString() returns the source text, so this branch runs only for an
                // empty trimmed query. It restores the content of the voice whose id equals
                // SelectVoiceInfo.selectLeftVoiceId, and changes nothing if no id matches.
                if (pattern.toString().length<=0){
                    for (voice in data) {
                        // Every model is cast to VoicePackage.Voice; a model of any other type
                        // throws here and ends the search through the catch.
                        if ((voice as VoicePackage.Voice).id   == SelectVoiceInfo.selectLeftVoiceId){
                            rightContent = voice.voiceContent
                            break
                        }
                    }
                }else{
                    // With a query, the content of every voice in FloatUtils.voicePackage is
                    // pooled, and an item is kept where the pattern occurs anywhere in its
                    // description: the query "ab" keeps the description "xAbz". A null
                    // voicePackage throws and is caught.
                    rightContent = FloatUtils.voicePackage!!.voice.flatMap {voice ->
                        voice.voiceContent
                    }.filter {
                        pattern.matcher(it.description).find()
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        //键盘确认
        rcet_search.setOnEditorActionListener { v, actionId, event ->
            searchAction.invoke(rcet_search.text.toString().trim())
            // The watcher has already run the same search on the last edit, so this mostly just
            // hides the keyboard. Returning true marks the editor action as handled.
            InputMethodUtils.closedInputMethod()
            true
        }
        //输入框
        rcet_search.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs the search after every edit, deletions included, so clearing the box brings
            // back the selected voice's content.
            override fun afterTextChanged(s: Editable) {
                searchAction(rcet_search.text.toString().trim())
            }

        })


        //关闭
        val tv_close=findViewById<TextView>(R.id.tv_close)
        //锁
        findViewById<View>(R.id.ll_lock_content).setOnClickListener { setUpIsDragEnable(!isDragEnable) }

        //按钮事件
        tv_close.setOnClickListener {
            // Only hides the float window, whereas iv_close ends the process.
            EasyFloat.hideAppFloat(FloatUtils.ry_select_window)
        }

    }

    /**
     * Same setup, with attrs passed to FrameLayout; this is the form LayoutInflater calls when the
     * view is declared in XML.
     */
    constructor(context: Context, attrs: AttributeSet?):super(context,attrs){
        addView(LayoutInflater.from(context).inflate(R.layout.float_content_column,
                null, false))
        findViewById<VoicePackageView>(R.id.vpv_voice_package).parentView = this

        rcet_search = findViewById(R.id.rcet_search)
        vpv_voice_package = findViewById(R.id.vpv_voice_package)
        iv_close = findViewById(R.id.iv_close)
        tv_pause = findViewById(R.id.tv_pause)
        iv_close.setOnClickListener { Process.killProcess(Process.myPid()) }
        tv_pause.setOnClickListener {
            AppPlugin.channel?.invokeMethod("pausePlay",mapOf<String,String>())

        }
        rcet_search.setOnTouchListener { v, event ->
            InputMethodUtils.openInputMethod(rcet_search,FloatUtils.ry_select_window)
            false
        }
        //搜索
        val searchAction:(String)->Unit=searchAction@{
            try {

                val data = (rcv_voice_list?.models?: return@searchAction)
                if (data.isEmpty()) return@searchAction
                val pattern = Pattern.compile(it,Pattern.CASE_INSENSITIVE)

                if (pattern.toString().length<=0){
                    for (voice in data) {
                        if ((voice as VoicePackage.Voice).id   == SelectVoiceInfo.selectLeftVoiceId){
                            rightContent = voice.voiceContent
                            break
                        }
                    }
                }else{
                    rightContent = FloatUtils.voicePackage!!.voice.flatMap {voice ->
                        voice.voiceContent
                    }.filter {
                        pattern.matcher(it.description).find()
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        //键盘确认
        rcet_search.setOnEditorActionListener { v, actionId, event ->
            searchAction.invoke(rcet_search.text.toString().trim())
            InputMethodUtils.closedInputMethod()
            true
        }
        //输入框
        rcet_search.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                searchAction(rcet_search.text.toString().trim())
            }

        })
        //关闭
        val tv_close=findViewById<TextView>(R.id.tv_close)
        //锁
        findViewById<View>(R.id.ll_lock_content).setOnClickListener { setUpIsDragEnable(!isDragEnable) }

        //按钮事件
        tv_close.setOnClickListener {
            EasyFloat.hideAppFloat(FloatUtils.ry_select_window)
        }
    }

    /**
     * Repeats the setup again with a default style attribute. Its listeners and searchAction are
     * new instances that belong to this constructor alone.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):super(context,attrs,defStyleAttr){
        addView(LayoutInflater.from(context).inflate(R.layout.float_content_column,
                null, false))
        findViewById<VoicePackageView>(R.id.vpv_voice_package).parentView = this

        rcet_search = findViewById(R.id.rcet_search)
        vpv_voice_package = findViewById(R.id.vpv_voice_package)
        iv_close = findViewById(R.id.iv_close)
        tv_pause = findViewById(R.id.tv_pause)
        iv_close.setOnClickListener { Process.killProcess(Process.myPid()) }
        tv_pause.setOnClickListener {
            AppPlugin.channel?.invokeMethod("pausePlay",mapOf<String,String>())

        }
        rcet_search.setOnTouchListener { v, event ->
            InputMethodUtils.openInputMethod(rcet_search,FloatUtils.ry_select_window)
            false
        }
        //搜索
        val searchAction:(String)->Unit=searchAction@{
            try {

                val data = (rcv_voice_list?.models?: return@searchAction)
                if (data.isEmpty()) return@searchAction
                val pattern = Pattern.compile(it,Pattern.CASE_INSENSITIVE)

                if (pattern.toString().length<=0){
                    for (voice in data) {
                        if ((voice as VoicePackage.Voice).id   == SelectVoiceInfo.selectLeftVoiceId){
                            rightContent = voice.voiceContent
                            break
                        }
                    }
                }else{
                    rightContent = FloatUtils.voicePackage!!.voice.flatMap {voice ->
                        voice.voiceContent
                    }.filter {
                        pattern.matcher(it.description).find()
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        //键盘确认
        rcet_search.setOnEditorActionListener { v, actionId, event ->
            searchAction.invoke(rcet_search.text.toString().trim())
            InputMethodUtils.closedInputMethod()
            true
        }
        //输入框
        rcet_search.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                searchAction(rcet_search.text.toString().trim())
            }

        })
        //关闭
        val tv_close=findViewById<TextView>(R.id.tv_close)
        //锁
        findViewById<View>(R.id.ll_lock_content).setOnClickListener { setUpIsDragEnable(!isDragEnable) }

        //按钮事件
        tv_close.setOnClickListener {
            EasyFloat.hideAppFloat(FloatUtils.ry_select_window)
        }
    }

    /**
     * Four-argument form that also passes a default style resource; the body is otherwise
     * identical to the three above.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int):super(context,attrs,defStyleAttr,defStyleRes){
        addView(LayoutInflater.from(context).inflate(R.layout.float_content_column,
                null, false))
        findViewById<VoicePackageView>(R.id.vpv_voice_package).parentView = this

        rcet_search = findViewById(R.id.rcet_search)
        vpv_voice_package = findViewById(R.id.vpv_voice_package)
        iv_close = findViewById(R.id.iv_close)
        tv_pause = findViewById(R.id.tv_pause)
        iv_close.setOnClickListener { Process.killProcess(Process.myPid()) }
        tv_pause.setOnClickListener {
            AppPlugin.channel?.invokeMethod("pausePlay",mapOf<String,String>())

        }
        rcet_search.setOnTouchListener { v, event ->
            InputMethodUtils.openInputMethod(rcet_search,FloatUtils.ry_select_window)
            false
        }
        //搜索
        val searchAction:(String)->Unit=searchAction@{
            try {

                val data = (rcv_voice_list?.models?: return@searchAction)
                if (data.isEmpty()) return@searchAction
                val pattern = Pattern.compile(it,Pattern.CASE_INSENSITIVE)

                if (pattern.toString().length<=0){
                    for (voice in data) {
                        if ((voice as VoicePackage.Voice).id   == SelectVoiceInfo.selectLeftVoiceId){
                            rightContent = voice.voiceContent
                            break
                        }
                    }
                }else{
                    rightContent = FloatUtils.voicePackage!!.voice.flatMap {voice ->
                        voice.voiceContent
                    }.filter {
                        pattern.matcher(it.description).find()
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        //键盘确认
        rcet_search.setOnEditorActionListener { v, actionId, event ->
            searchAction.invoke(rcet_search.text.toString().trim())
            InputMethodUtils.closedInputMethod()
            true
        }
        //输入框
        rcet_search.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                searchAction(rcet_search.text.toString().trim())
            }

        })
        //关闭
        val tv_close=findViewById<TextView>(R.id.tv_close)
        //锁
        findViewById<View>(R.id.ll_lock_content).setOnClickListener { setUpIsDragEnable(!isDragEnable) }

        //按钮事件
        tv_close.setOnClickListener {
            EasyFloat.hideAppFloat(FloatUtils.ry_select_window)
        }
    }
    /**
     * The lock row calls this with the negated current flag, so each click toggles it. No
     * constructor calls it, so until the first click the icon and hint are whatever the layout
     * declares.
     */
    fun setUpIsDragEnable(isDragEnable:Boolean){
        this.isDragEnable=isDragEnable


        // Both views are looked up on every call rather than kept in fields.
        val iv_lock_image = findViewById<ImageView>(R.id.iv_lock_image)
        val tv_lock_hint = findViewById<TextView>(R.id.tv_lock_hint)


        // The icon and hint follow the new flag. While dragging is on, the hint tells the user to
        // tap again to lock the panel after moving it; while it is off, the hint says a tap allows
        // dragging.
        iv_lock_image.setImageResource(if (isDragEnable) R.drawable.un_locak else R.drawable.lock)
        tv_lock_hint.text=if (isDragEnable) "修改位置后要点我锁定悬浮框,不然不可滑动" else "点击我可拖动悬浮框位置"
        // EasyFloat applies the flag to the float tagged ry_select_window, the same tag the
        // keyboard helper and the hide button use.
        EasyFloat.appFloatDragEnable(isDragEnable,FloatUtils.ry_select_window)

    }
    /**
     * These vals can sit after the constructors because each constructor body assigns them before
     * they are read.
     */
    val iv_close:View
    val tv_pause:View
    val rcet_search:EditText
    /**
     * Is false before any constructor body runs, and changes only through setUpIsDragEnable.
     */
    var isDragEnable:Boolean=false

    /**
     * Adds nothing beyond FrameLayout's own detach handling.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }
}
