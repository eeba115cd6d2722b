// Plain stand-in for the Google Maps SDK (play-services-maps) class of the same name: an immutable
// rectangle with value semantics; it may cross the 180th meridian (southwest.longitude greater than
// northeast.longitude), as the real one.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean contains(LatLng point) {
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
                && holds(southwest.longitude, northeast.longitude, point.longitude);
    }

    static boolean holds(double west, double east, double lng) {
        return west <= east ? west <= lng && lng <= east : west <= lng || lng <= east;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLngBounds && southwest.equals(((LatLngBounds) o).southwest)
                && northeast.equals(((LatLngBounds) o).northeast);
    }

    @Override
    public int hashCode() {
        return 31 * southwest.hashCode() + northeast.hashCode();
    }

    /** The smallest bounds holding every included point. */
    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(west)) {
                west = east = lng;
            } else if (!holds(west, east, lng)) {
                // widen on the side that needs the shorter way round
                if ((west - lng + 360) % 360 < (lng - east + 360) % 360) west = lng; else east = lng;
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(west)) throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
