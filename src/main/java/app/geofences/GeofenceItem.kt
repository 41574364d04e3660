package app.geofences

/** A geofence as the geofence list contract shows it; only named by that contract. */
class GeofenceItem
