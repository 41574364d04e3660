/*
 * Registers Glide components for the app and routes URL loads through the app's shared OkHttp
 * client on older Android versions.
 */
package com.jalberix.wialon.presentation.support

import android.content.Context
import android.os.Build
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import util.NetworkClients
import java.io.InputStream

@GlideModule
class ApplicationGlideModule : AppGlideModule() {

    override fun registerComponents(
        context: Context,
        glide: Glide,
        registry: Registry
    ) {
        // On API 28 and below, the GlideUrl-to-InputStream loader is replaced with an OkHttp
        // loader. On newer versions Glide's default registration is kept.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            registry.replace(
                GlideUrl::class.java,
                InputStream::class.java,
                OkHttpUrlLoader.Factory(NetworkClients.okHttpClient())
            )
        } else {
            super.registerComponents(context, glide, registry)
        }
    }
}
