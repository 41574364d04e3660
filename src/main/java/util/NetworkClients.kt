package util

import okhttp3.OkHttpClient

object NetworkClients {
    private val client by lazy { OkHttpClient() }

    /** The one OkHttp client the app shares. */
    fun okHttpClient(): OkHttpClient = client
}
