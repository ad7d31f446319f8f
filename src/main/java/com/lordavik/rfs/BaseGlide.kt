package com.lordavik.rfs

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The OkHttp client through which Glide loads network images (voice icons); one client, so its
 * connections and threads are shared.
 */
object BaseGlide {
    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    /** HTTPS goes through the system's TLS and trusted certificates. */
    fun getSSLOkHttpClient(): OkHttpClient = client
}
