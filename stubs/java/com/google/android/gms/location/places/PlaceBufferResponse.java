// Stand-in for Google Play services Places: the places answered for some place ids.
package com.google.android.gms.location.places;

import java.util.List;

public final class PlaceBufferResponse {
    private final List<Place> places;

    PlaceBufferResponse(List<Place> places) {
        this.places = places;
    }

    public Place get(int index) {
        return places.get(index);
    }
}
