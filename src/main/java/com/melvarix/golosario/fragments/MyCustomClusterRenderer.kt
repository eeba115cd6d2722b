package com.melvarix.golosario.fragments

import android.content.Context

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

/**
 * Draws each single restaurant with the POI icon of its main tipologia (poi_default when there is
 * no specific one); groups keep the library's default cluster bubbles.
 */
class MyCustomClusterRenderer(
    context: Context?,
    map: GoogleMap?,
    clusterManager: ClusterManager<MyClusterItem>
) : DefaultClusterRenderer<MyClusterItem>(context, map, clusterManager) {

    override fun onBeforeClusterItemRendered(item: MyClusterItem, markerOptions: MarkerOptions) {
        // The default options are set first, so the icon set on the next line replaces the
        // library's default marker.
        super.onBeforeClusterItemRendered(item, markerOptions)
        // poiTipologia is passed to fromResource, so it must be a drawable resource id.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(item.item.poiTipologia))
    }
}
