/*
 * Shows system toasts from any thread by posting to the main looper, and reuses one Toast instance
 * by updating its text and duration on later calls instead of creating a new one.
 */
package com.lordavik.rfs.float_.utils

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.lordavik.rfs.AppPlugin

object NativeToast {
    private  var mToast: Toast? = null
    fun showToast(text: CharSequence) {
        show(text, Toast.LENGTH_SHORT)
    }
    fun showLong(text: CharSequence) {
        show(text, Toast.LENGTH_LONG)
    }
    @SuppressLint("ShowToast")
    private fun show(text: CharSequence, duration: Int) {
        try {
            Handler(Looper.getMainLooper()).post {
                if (mToast != null) {
                    mToast?.setText(text)
                    mToast?.duration = duration
                    mToast?.show()
                }
                else {
                    // If AppPlugin has no context on the first call, nothing is shown and mToast
                    // stays null, so the next call tries to create it again.
                    AppPlugin.context?.let {
                        mToast = Toast.makeText(it, text, duration).also {
                            it.show()
                        }
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
