// Plain stand-in for the Places SDK compatibility library (places-compat) interface of the same name.
// Status is the real class from play-services-basement.
package com.google.android.libraries.places.compat.ui;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.compat.Place;

public interface PlaceSelectionListener {

    void onPlaceSelected(Place place);

    void onError(Status status);
}
