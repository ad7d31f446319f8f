package com.lordavik.rfs

import okhttp3.OkHttpClient

/**
 * The OkHttp client through which Glide loads network images (voice icons); one client, so its
 * connections and threads are shared. HTTPS goes through the system's TLS and trusted
 * certificates.
 */
object BaseGlide {
    private val client by lazy { OkHttpClient() }

    fun getSSLOkHttpClient(): OkHttpClient = client
}
