// Stand-in for Google Play services maps: position and image of a marker to add.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Only shown in the default info window, which this map does not draw. */
    public MarkerOptions title(String title) {
        return this;
    }
}
