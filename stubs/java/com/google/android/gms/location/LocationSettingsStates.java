// Stand-in for Google Play services location: the location settings found by a successful check.
package com.google.android.gms.location;

public final class LocationSettingsStates {

    LocationSettingsStates() {
    }

    @Override
    public String toString() {
        return "LocationSettingsStates{gps=true}";
    }
}
