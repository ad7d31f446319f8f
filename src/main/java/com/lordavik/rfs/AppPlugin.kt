/*
 * Connects the "plugins/float_voice" channel to floating-window helpers: it stores voice packages,
 * opens, closes and checks the float, and checks or requests overlay permission. The context,
 * channel and activity sit in the companion object, so every instance shares them. Most replies go
 * through ReplyHandler, which answers at most once on the main thread. The two permission paths
 * reply through result directly. Methods that use activity!! need onAttachedToActivity to have run
 * first, and that callback also configures Glide and EasyFloat once per attachment.
 */
package com.lordavik.rfs

import android.app.Activity
import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.google.gson.Gson
import com.lordavik.rfs.float_.float_view.FloatUtils
import com.lordavik.rfs.float_.float_view.VoicePackageView
import com.lordavik.rfs.float_.float_view.model.VoicePackage
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.interfaces.OnPermissionResult
import com.lzf.easyfloat.permission.PermissionUtils
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.InputStream

class AppPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * These are static, so a second AppPlugin instance overwrites the values seen by the first.
     */
    companion object {
        var context: Context? = null
        var channel: MethodChannel? = null

        // 起初Activity是空，之后就会被赋值是 onAttachedToActivity
        var activity: Activity? = null
    }


    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // ReplyHandler lets the worker thread below reply, and it keeps the outer catch from
        // replying a second time.
        val callback = ReplyHandler(call, result)
        try {
            when (call.method) {
                "saveVoicePackages" -> {
                    // The outer try only covers starting this thread. Code inside it runs later,
                    // and only setLeftContent is guarded; a setLeftContent failure still replies
                    // true.
                    Thread {
                        val vp = Gson().fromJson<VoicePackage>(
                            call.argument<String>("voicePackages"), VoicePackage::class.java
                        )
                        // The parsed package is stored globally before the view update, so
                        // FloatUtils holds it even if that update fails.
                        FloatUtils.voicePackage = vp
                        try {
                            VoicePackageView.setLeftContent(vp.voice)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        callback.success(true)
                    }.apply { start() }
                }

                "openFloat" -> {
                    // Each argument is required, so a missing one throws through !! into the catch
                    // below. The rates are read as Number, so Dart ints and doubles both work.
                    FloatUtils.openFloat(
                        activity!!,
                        call.argument<String>("floatImage")!!,
                        call.argument<Number>("widthRate")!!.toDouble(),
                        call.argument<Number>("heightRate")!!.toDouble()
                    )
                    callback.success(true)
                }

                "openFloatPermission" -> {
                    // No reply is sent until the permission callback runs. It replies on the UI
                    // thread through activity, so if activity is null by then, nothing is sent.
                    PermissionUtils.requestPermission(
                        activity!!,
                        object :
                            OnPermissionResult {
                            override fun permissionResult(isOpen: Boolean) {
                                activity?.runOnUiThread {
                                    try {
                                        result.success(isOpen)
                                    } catch (ex: Exception) {
                                    }
                                }
                            }
                        })
                }

                "checkFloatPermission" -> {
                    // This replies directly on the calling thread rather than through callback.
                    result.success(PermissionUtils.checkPermission(activity!!))
                }

                "closeFloat" -> {
                    // Both float windows are dismissed by their tags, whichever of them are open.
                    EasyFloat.dismissAppFloat(FloatUtils.ry_voice_package)
                    EasyFloat.dismissAppFloat(FloatUtils.ry_select_window)
                    callback.success(true)
                }

                "floatIsShow" -> {
                    // The float counts as shown only while a view with the voice-package tag
                    // exists.
                    callback.success(
                        EasyFloat.getAppFloatView(FloatUtils.ry_voice_package) != null
                    )
                }

                else -> {
                    // Unknown names throw instead of calling notImplemented, so Dart receives an
                    // error with code "RuntimeException".
                    throw RuntimeException("方法没兼容")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The error code is the exception's simple class name. For example, a missing argument
            // yields "NullPointerException".
            callback.error(e.javaClass.simpleName, e.message)
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The application context is stored here, and onDetachedFromEngine does not clear it.
        context = binding.applicationContext
        // 绑定通道
        channel = MethodChannel(binding.binaryMessenger, "plugins/float_voice")
        // 绑定回调
        channel!!.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // 解绑通道
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        AppPlugin.activity = binding.activity
        // initSdk runs on every full attachment, but not on reattachment after a config change.
        initSdk(binding.activity)
    }

    private fun initSdk(activity: Activity) {
        // 请求加载Glide组件
        try {
            // This swaps Glide's loader from GlideUrl to InputStream for one built on the OkHttp
            // client from BaseGlide. A failure is only printed.
            Glide.get(activity).registry.replace(
                GlideUrl::class.java,
                InputStream::class.java,
                OkHttpUrlLoader.Factory(BaseGlide.getSSLOkHttpClient())
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 初始弹框
        EasyFloat
            .init(activity.application,false)
    }

    /**
     * This does nothing, so activity keeps the old reference until reattachment replaces it.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        // 页面销毁前回调
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        AppPlugin.activity = binding.activity
    }

    /**
     * After this, the !! uses of activity in onMethodCall throw, and the outer catch prints the
     * exception and replies with an error.
     */
    override fun onDetachedFromActivity() {
        // 页面销毁前回调
        activity = null
    }

}
