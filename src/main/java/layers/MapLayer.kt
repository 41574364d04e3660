package layers

/** Map tile layers by the id the settings store. */
enum class MapLayer(val id: Int) {
    JALBERIX_MAPS(0),
    GOOGLE_MAPS(1),
    GOOGLE_MAPS_SATELLITE(2),
    GOOGLE_MAPS_TERRAIN(3),
    GOOGLE_MAPS_HYBRID(4),
    OSM(5),
    YANDEX(6),
    JALBERIX_GEOFENCES(7)
}
