// Plain stand-in for the Google Maps SDK (play-services-maps) class of the same name: opaque, made by
// CameraUpdateFactory, applied by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    /** null keeps the target. */
    final LatLng target;
    /** NaN keeps the zoom. */
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
