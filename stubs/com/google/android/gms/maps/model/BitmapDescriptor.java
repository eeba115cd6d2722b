// Plain stand-in for the Google Maps SDK (play-services-maps) class of the same name, made by
// BitmapDescriptorFactory. Stand-in only (the real one is opaque): getResourceId(), and equality by
// source (the same resource, or the same Bitmap).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Stand-in only: the drawable resource id for fromResource, else 0. */
    public int getResourceId() {
        return resourceId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && resourceId == ((BitmapDescriptor) o).resourceId
                && bitmap == ((BitmapDescriptor) o).bitmap;
    }

    @Override
    public int hashCode() {
        return 31 * resourceId + System.identityHashCode(bitmap);
    }
}
