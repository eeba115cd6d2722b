// Plain stand-in for the Google Maps SDK (play-services-maps) class of the same name. The snippet is
// taken but not kept: the stand-in map shows no info windows.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;
    String title;

    public MarkerOptions position(LatLng latLng) {
        // Takes null; the real one throws.
        position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor iconDescriptor) {
        icon = iconDescriptor;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }
}
