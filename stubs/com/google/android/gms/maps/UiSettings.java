// Plain stand-in for the Google Maps SDK (play-services-maps) class of the same name.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled = true;
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    /** The stand-in takes no gestures, so there is nothing to turn on or off. */
    public void setAllGesturesEnabled(boolean enabled) {
    }
}
