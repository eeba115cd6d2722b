package com.melvarix.golosario.fragments

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.melvarix.golosario.models.Ristorante

/**
 * A restaurant as a map cluster item: the marker sits at its position and the card shows its
 * name (title) and full address (snippet).
 */
class MyClusterItem(val item: Ristorante) : ClusterItem {

    /**
     * The clustering library places this item's marker, and groups it with others, by this
     * position.
     */
    override fun getPosition(): LatLng = item.latLng

    override fun getTitle(): String = item.ragione_sociale

    override fun getSnippet(): String = item.indirizzo_full
}
