// Plain stand-in for the Places SDK compatibility library (places-compat) interface of the same name,
// with only the getters used here.
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    CharSequence getName();

    LatLng getLatLng();
}
