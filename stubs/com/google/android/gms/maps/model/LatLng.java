// Plain stand-in for the Google Maps SDK (play-services-maps) class of the same name: an immutable
// point with the real class's normalisation and value semantics.
package com.google.android.gms.maps.model;

public final class LatLng {

    /** Clamped to [-90, 90]. */
    public final double latitude;
    /** Wrapped to [-180, 180). */
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        this.longitude = -180 <= longitude && longitude < 180 ? longitude : ((longitude - 180) % 360 + 360) % 360 - 180;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLng && Double.compare(latitude, ((LatLng) o).latitude) == 0
                && Double.compare(longitude, ((LatLng) o).longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
