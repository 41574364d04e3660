package config

/** Where the fleet server renders its map tiles (set from the session's server). */
object MapsHostConfig {
    var host = "https://maps.fleet.example"

    fun hostUrl(): String = host
}
