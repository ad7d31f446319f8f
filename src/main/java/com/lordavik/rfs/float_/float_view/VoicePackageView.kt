/*
 * Shows a two-column voice picker: the left list holds the voices of FloatUtils.voicePackage, and
 * tapping a voice fills the right list with that voice's clips. Tapping a clip closes the keyboard
 * of the owning column's search field and sends a playMusic call with the clip's url over
 * AppPlugin.channel. The companion keeps references to the two lists so setLeftContent and
 * rightContent can refill them from outside. Construction and attach set those references and
 * detach clears them. parentView must be assigned before a clip is tapped.
 */
package com.lordavik.rfs.float_.float_view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.drake.brv.BindingAdapter
import com.drake.brv.utils.linear
import com.drake.brv.utils.setDifferModels
import com.drake.brv.utils.setModels
import com.drake.brv.utils.setup
import com.lordavik.rfs.AppPlugin
import com.lordavik.rfs.R
import com.lordavik.rfs.float_.float_view.model.VoicePackage
import com.lordavik.rfs.widget.GlideCircleWithBorder
import com.lordavik.rfs.widget.SpaceItem

class VoicePackageView : FrameLayout {
    /**
     * Must be assigned by the owner before any clip row is tapped, or reading it throws
     * UninitializedPropertyAccessException. Its search field's context supplies the
     * InputMethodManager, and its window token names the window the keyboard is closed for.
     */
    lateinit var parentView: ColumnView

    /**
     * All four constructors run the same inflation and list setup. An edit to one must be copied
     * to the other three, or views built from code and from XML will behave differently.
     */
    constructor(context: Context) : super(context) {
        // Inflating with a null root means the layout_width and layout_height of the XML root are
        // ignored. addView then gives the inflated tree FrameLayout's default params as this
        // view's only child.
        addView(LayoutInflater.from(context).inflate(R.layout.float_content_column_voice_package, null, false))
        // This writes the shared companion field, as onAttachedToWindow does again, so the instance
        // constructed or attached last is the one setLeftContent and setRightContent reach.
        rcv_voice_list = findViewById(R.id.rcv_voice_list)
        rcv_voice_list?.addItemDecoration(SpaceItem(0,0,0,10))
        rcv_voice_item_list = findViewById(R.id.rcv_voice_item_list)
        rcv_voice_item_list?.addItemDecoration(SpaceItem(0,0,0,10))
        // linear() gives the left list a linear layout manager and setup builds its adapter. The
        // trailing models assignment sets the first contents, falling back to an empty list when
        // no package is loaded. The whole chain is skipped if the id was not found.
        rcv_voice_list?.linear()?.setup {
            addType<VoicePackage.Voice>(R.layout.float_item)
            onBind {
                getModel<VoicePackage.Voice>().let {
                    // Rows are recycled, so both branches set the icon's visibility. Without the
                    // GONE branch, a row reused for a voice with no picture would keep showing the
                    // previous voice's icon.
                    if (it.background_pic != null){
                        // Using the application context ties the image request to the app rather
                        // than to this view, so a load still in flight is not cancelled by
                        // detaching the view.
                        Glide.with(itemView.context.applicationContext)
                            .load(it.background_pic)
                            .apply(
                                RequestOptions.bitmapTransform(CircleCrop())
                                    .centerCrop()
                            )
                            .transform(GlideCircleWithBorder(2, Color.parseColor("#FFE4B5")))
                            .into(findView<ImageView>(R.id.iv_voice_icon))
                        findView<ImageView>(R.id.iv_voice_icon).visibility = View.VISIBLE
                    }else{
                        findView<ImageView>(R.id.iv_voice_icon).visibility = View.GONE
                    }
                    findView<TextView>(R.id.iv_voice_name).text = it.name
                }
            }
            // Selecting a voice replaces the right list wholesale with setModels rather than the
            // diff update the companion uses, and records the voice id in SelectVoiceInfo.
            // rightContent is not written here, so its getter returns its last assigned value, not
            // the clips on screen.
            onClick(R.id.ll_left_content){
                val model = getModel<VoicePackage.Voice>()
                rcv_voice_item_list?.setModels(model.voiceContent)
                SelectVoiceInfo.selectLeftVoiceId = model.id
            }
        }?.models = FloatUtils.voicePackage?.voice ?: emptyList()
        // The clip list starts empty and is filled only by a voice click or by assigning
        // rightContent.
        rcv_voice_item_list?.linear()?.setup {
            // Clicks arriving within 300 ms of the previous accepted click are dropped, so a quick
            // double tap on a clip sends one playMusic call instead of two.
            setClickThrottle(300)
            addType<VoicePackage.Voice.VoiceContent>(R.layout.float_list_item)
            onBind {
                getModel<VoicePackage.Voice.VoiceContent>().let {
                    findView<TextView>(R.id.iv_voice_name).text = it.description
                }
            }
            onClick(R.id.ll_right_content){
                val model = getModel<VoicePackage.Voice.VoiceContent>()
                // The keyboard opened for parentView's search field is closed before playback is
                // requested. The token comes from parentView because hideSoftInputFromWindow acts
                // on the window holding the focused field.
                val manager: InputMethodManager? =
                    parentView.rcet_search.context
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                manager?.hideSoftInputFromWindow(
                    parentView.windowToken,
                    InputMethodManager.RESULT_UNCHANGED_SHOWN
                )
                // When AppPlugin.channel is null the call is skipped without error. The argument
                // map carries a single entry keyed url with the clip's url.
                AppPlugin.channel?.invokeMethod("playMusic",mapOf<String,String>("url" to model.url))
            }
        }?.models = emptyList()

    }

    /**
     * Same setup as the single-argument constructor, with attrs passed on to FrameLayout.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addView(LayoutInflater.from(context).inflate(R.layout.float_content_column_voice_package, null, false))
        rcv_voice_list = findViewById(R.id.rcv_voice_list)
        rcv_voice_list?.addItemDecoration(SpaceItem(0,0,0,10))
        rcv_voice_item_list = findViewById(R.id.rcv_voice_item_list)
        rcv_voice_item_list?.addItemDecoration(SpaceItem(0,0,0,10))
        rcv_voice_list?.linear()?.setup {
            addType<VoicePackage.Voice>(R.layout.float_item)
            onBind {
                getModel<VoicePackage.Voice>().let {
                    if (it.background_pic != null){
                        Glide.with(itemView.context.applicationContext)
                            .load(it.background_pic)
                            .apply(
                                RequestOptions.bitmapTransform(CircleCrop())
                                    .centerCrop()
                            )
                            .transform(GlideCircleWithBorder(2, Color.parseColor("#FFE4B5")))
                            .into(findView<ImageView>(R.id.iv_voice_icon))
                        findView<ImageView>(R.id.iv_voice_icon).visibility = View.VISIBLE
                    }else{
                        findView<ImageView>(R.id.iv_voice_icon).visibility = View.GONE
                    }
                    findView<TextView>(R.id.iv_voice_name).text = it.name
                }
            }
            onClick(R.id.ll_left_content){
                val model = getModel<VoicePackage.Voice>()
                rcv_voice_item_list?.setModels(model.voiceContent)
                SelectVoiceInfo.selectLeftVoiceId = model.id
            }
        }?.models = FloatUtils.voicePackage?.voice ?: emptyList()
        rcv_voice_item_list?.linear()?.setup {
            setClickThrottle(300)
            addType<VoicePackage.Voice.VoiceContent>(R.layout.float_list_item)
            onBind {
                getModel<VoicePackage.Voice.VoiceContent>().let {
                    findView<TextView>(R.id.iv_voice_name).text = it.description
                }
            }
            onClick(R.id.ll_right_content){
                val model = getModel<VoicePackage.Voice.VoiceContent>()
                val manager: InputMethodManager? =
                    parentView.rcet_search.context
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                manager?.hideSoftInputFromWindow(
                    parentView.windowToken,
                    InputMethodManager.RESULT_UNCHANGED_SHOWN
                )
                AppPlugin.channel?.invokeMethod("playMusic",mapOf<String,String>("url" to model.url))
            }
        }?.models = emptyList()

    }

    /**
     * Same setup as the single-argument constructor, with attrs and defStyleAttr passed on to
     * FrameLayout.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        addView(LayoutInflater.from(context).inflate(R.layout.float_content_column_voice_package, null, false))
        rcv_voice_list = findViewById(R.id.rcv_voice_list)
        rcv_voice_list?.addItemDecoration(SpaceItem(0,0,0,10))
        rcv_voice_item_list = findViewById(R.id.rcv_voice_item_list)
        rcv_voice_item_list?.addItemDecoration(SpaceItem(0,0,0,10))
        rcv_voice_list?.linear()?.setup {
            addType<VoicePackage.Voice>(R.layout.float_item)
            onBind {
                getModel<VoicePackage.Voice>().let {
                    if (it.background_pic != null){
                        Glide.with(itemView.context.applicationContext)
                            .load(it.background_pic)
                            .apply(
                                RequestOptions.bitmapTransform(CircleCrop())
                                    .centerCrop()
                            )
                            .transform(GlideCircleWithBorder(2, Color.parseColor("#FFE4B5")))
                            .into(findView<ImageView>(R.id.iv_voice_icon))
                        findView<ImageView>(R.id.iv_voice_icon).visibility = View.VISIBLE
                    }else{
                        findView<ImageView>(R.id.iv_voice_icon).visibility = View.GONE
                    }
                    findView<TextView>(R.id.iv_voice_name).text = it.name
                }
            }
            onClick(R.id.ll_left_content){
                val model = getModel<VoicePackage.Voice>()
                rcv_voice_item_list?.setModels(model.voiceContent)
                SelectVoiceInfo.selectLeftVoiceId = model.id
            }
        }?.models = FloatUtils.voicePackage?.voice ?: emptyList()
        rcv_voice_item_list?.linear()?.setup {
            setClickThrottle(300)
            addType<VoicePackage.Voice.VoiceContent>(R.layout.float_list_item)
            onBind {
                getModel<VoicePackage.Voice.VoiceContent>().let {
                    findView<TextView>(R.id.iv_voice_name).text = it.description
                }
            }
            onClick(R.id.ll_right_content){
                val model = getModel<VoicePackage.Voice.VoiceContent>()
                val manager: InputMethodManager? =
                    parentView.rcet_search.context
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                manager?.hideSoftInputFromWindow(
                    parentView.windowToken,
                    InputMethodManager.RESULT_UNCHANGED_SHOWN
                )
                AppPlugin.channel?.invokeMethod("playMusic",mapOf<String,String>("url" to model.url))
            }
        }?.models = emptyList()

    }

    /**
     * Same setup as the single-argument constructor, with attrs, defStyleAttr and defStyleRes
     * passed on to FrameLayout.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        addView(LayoutInflater.from(context).inflate(R.layout.float_content_column_voice_package, null, false))
        rcv_voice_list = findViewById(R.id.rcv_voice_list)
        rcv_voice_list?.addItemDecoration(SpaceItem(0,0,0,10))
        rcv_voice_item_list = findViewById(R.id.rcv_voice_item_list)
        rcv_voice_item_list?.addItemDecoration(SpaceItem(0,0,0,10))
        rcv_voice_list?.linear()?.setup {
            addType<VoicePackage.Voice>(R.layout.float_item)
            onBind {
                getModel<VoicePackage.Voice>().let {
                    if (it.background_pic != null){
                        Glide.with(itemView.context.applicationContext)
                            .load(it.background_pic)
                            .apply(
                                RequestOptions.bitmapTransform(CircleCrop())
                                    .centerCrop()
                            )
                            .transform(GlideCircleWithBorder(2, Color.parseColor("#FFE4B5")))
                            .into(findView<ImageView>(R.id.iv_voice_icon))
                        findView<ImageView>(R.id.iv_voice_icon).visibility = View.VISIBLE
                    }else{
                        findView<ImageView>(R.id.iv_voice_icon).visibility = View.GONE
                    }
                    findView<TextView>(R.id.iv_voice_name).text = it.name
                }
            }
            onClick(R.id.ll_left_content){
                val model = getModel<VoicePackage.Voice>()
                rcv_voice_item_list?.setModels(model.voiceContent)
                SelectVoiceInfo.selectLeftVoiceId = model.id
            }
        }?.models = FloatUtils.voicePackage?.voice ?: emptyList()
        rcv_voice_item_list?.linear()?.setup {
            setClickThrottle(300)
            addType<VoicePackage.Voice.VoiceContent>(R.layout.float_list_item)
            onBind {
                getModel<VoicePackage.Voice.VoiceContent>().let {
                    findView<TextView>(R.id.iv_voice_name).text = it.description
                }
            }
            onClick(R.id.ll_right_content){
                val model = getModel<VoicePackage.Voice.VoiceContent>()
                val manager: InputMethodManager? =
                    parentView.rcet_search.context
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                manager?.hideSoftInputFromWindow(
                    parentView.windowToken,
                    InputMethodManager.RESULT_UNCHANGED_SHOWN
                )
                AppPlugin.channel?.invokeMethod("playMusic",mapOf<String,String>("url" to model.url))
            }
        }?.models = emptyList()

    }

    /**
     * Re-pointing the shared fields on attach makes an instance that was detached earlier, which
     * cleared them, reachable again from setLeftContent and rightContent.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        rcv_voice_list = findViewById(R.id.rcv_voice_list)
        rcv_voice_item_list = findViewById(R.id.rcv_voice_item_list)
    }

    /**
     * Clearing the shared fields lets the detached lists be collected. They are cleared only when
     * they are this instance's lists, so another instance still on screen keeps them.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Ownership is decided by comparing against this view's own child. Example: with instances
        // A and B where B attached last, detaching A leaves both fields pointing at B's lists.
        // Both fields are cleared together on the left list's match alone.
        if (rcv_voice_list == findViewById<RecyclerView>(R.id.rcv_voice_list)) {
            rcv_voice_list = null
            rcv_voice_item_list = null
        }

    }

    /**
     * Shared by every VoicePackageView, so at any moment both fields refer to the lists of at most
     * one instance.
     */
    companion object{
        // Shared so the lists can be refilled from outside the view.
        var rcv_voice_list : RecyclerView? = null
        var rcv_voice_item_list : RecyclerView? = null
        /**
         * Goes through setDifferModels, so the new list is compared with the current one rather
         * than replacing it outright. While the field is null, for example after the owning view
         * detached, the call does nothing and the data is not kept. The right list is left as it
         * is.
         */
        fun setLeftContent(data: List<VoicePackage.Voice>){
            rcv_voice_list?.setDifferModels(data)
        }
        /**
         * Unlike the left list, the value is both stored and pushed, so reading rightContent
         * returns the last assigned list even when no view exists. Assigning while
         * rcv_voice_item_list is null only stores it. A view constructed later does not show it,
         * because every constructor starts the right list empty.
         */
        var rightContent: List<VoicePackage.Voice.VoiceContent> = emptyList()
            set(data) {
            field = data
            rcv_voice_item_list?.setDifferModels(data)
        }
    }
}
