// Stand-in for Google Play services maps: the map's UI switches.
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
