package ui

import com.jalberix.wialon_client.R

/**
 * Styleable attribute arrays of the custom views (res/values/attrs_views.xml). The views read
 * them by index, so the attribute names there are ordered to match those indices.
 */
object ViewStyleables {
    val BannerView: IntArray = R.styleable.BannerView
    val SearchBarView: IntArray = R.styleable.SearchBarView
}
