// Plain stand-in for the Places SDK compatibility library (places-compat) class of the same name: an
// androidx Fragment whose view is a small search field. There is no Places service to ask, so a
// place is picked only by the stand-in-only selectPlace (from a test or a run).
package com.google.android.libraries.places.compat.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;

public class SupportPlaceAutocompleteFragment extends Fragment {

    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText input = new EditText(inflater.getContext());
        input.setSingleLine(true);
        input.setHint("Search");
        return input;
    }

    /**
     * onError is never called here; only selectPlace reaches the listener.
     */
    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /** Stand-in only: the user picks the place {@code name} at {@code latLng}; its name shows in the field. */
    public void selectPlace(final CharSequence name, final LatLng latLng) {
        if (getView() != null) ((EditText) getView()).setText(name);
        if (listener != null) {
            listener.onPlaceSelected(new Place() {
                @Override
                public CharSequence getName() {
                    return name;
                }

                @Override
                public LatLng getLatLng() {
                    return latLng;
                }
            });
        }
    }
}
