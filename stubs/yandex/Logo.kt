// Stand-in for Yandex MapKit logo placement (see MapKit.kt).
package com.yandex.mapkit.logo

enum class HorizontalAlignment { LEFT, CENTER, RIGHT }

enum class VerticalAlignment { TOP, BOTTOM }

class Alignment(val horizontal: HorizontalAlignment, val vertical: VerticalAlignment)

class Logo {
    var alignment: Alignment? = null
        private set

    fun setAlignment(alignment: Alignment) { this.alignment = alignment }
}
