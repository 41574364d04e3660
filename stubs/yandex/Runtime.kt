// Stand-in for the Yandex runtime image provider (see MapKit.kt).
package com.yandex.runtime.image

import android.graphics.Bitmap

class ImageProvider private constructor(val bitmap: Bitmap) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap): ImageProvider = ImageProvider(bitmap)
    }
}
