// Plain stand-in for the Google Maps SDK (play-services-maps) class of the same name; it keeps only the
// bounds of the visible area (the real one also has the four corners).
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
