/*
 * Wraps a Flutter result so it can be answered from any thread, at most once. Each reply method
 * takes the lock, checks and sets isReply, and then posts the real call to the main looper. Only
 * the first of success, error or notImplemented gets through; later calls return silently. A null
 * result is still marked as replied and posts a call that does nothing.
 */
package com.lordavik.rfs

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.locks.ReentrantLock

class ReplyHandler(val call: MethodCall, private  val result: MethodChannel.Result?) {

    /**
     * Read and written only while holding lock; once set to true it is never reset.
     */
    private var isReply = false
    private val lock by lazy {
        ReentrantLock()
    }

    companion object {
        /**
         * A single main-thread Handler shared by every instance, created on first use.
         */
        val handler by lazy {
            Handler(Looper.getMainLooper())
        }
    }

    private fun run(runnable: () -> Unit) {
        lock.lock()
        try {
            if (isReply) {
                return
            }
            isReply = true
            handler.post(runnable)
        } finally {
            lock.unlock()
        }
    }

    fun success(value: Any?) {
        lock.lock()
        try {
            if (isReply) {
                return
            }
            isReply = true
            // post returns at once, and the result call runs later on the main thread.
            handler.post {
                result?.success(value)
            }
        } finally {
            lock.unlock()
        }
    }

    fun error(
        code: String, detail: String? = null, error: Any? = null
    ) {
        lock.lock()
        try {
            if (isReply) {
                return
            }
            isReply = true
            handler.post {
                result?.error(code, detail, error)
            }
        } finally {
            lock.unlock()
        }
    }

    fun notImplemented() {
        lock.lock()
        try {
            if (isReply) {
                return
            }
            isReply = true
            handler.post {
                result?.notImplemented()
            }
        } finally {
            lock.unlock()
        }
    }

}
