package fh

/** Where the map's camera looks. */
class MapCameraPosition
