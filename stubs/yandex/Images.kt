// Stand-in for Yandex MapKit images (see MapKit.kt).
package com.yandex.mapkit.images

class DefaultImageUrlProvider
