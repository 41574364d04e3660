package clustering

import mapmodel.MapMarker

/** Markers drawn as one cluster; [marker] is the cluster's own map marker. */
class MarkerList(val marker: MapMarker, val markers: List<MapMarker>)
