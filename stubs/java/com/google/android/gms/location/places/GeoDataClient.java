// Stand-in for Google Play services Places: predictions and place details from a small built-in list of cities, offline.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GeoDataClient {
    private static final List<Place> PLACES = Arrays.asList(
            new Place("london", "London", "London, UK", new LatLng(51.5074, -0.1278)),
            new Place("manchester", "Manchester", "Manchester, UK", new LatLng(53.4808, -2.2426)),
            new Place("birmingham", "Birmingham", "Birmingham, UK", new LatLng(52.4862, -1.8904)),
            new Place("leeds", "Leeds", "Leeds, UK", new LatLng(53.8008, -1.5491)),
            new Place("liverpool", "Liverpool", "Liverpool, UK", new LatLng(53.4084, -2.9916)),
            new Place("bristol", "Bristol", "Bristol, UK", new LatLng(51.4545, -2.5879)),
            new Place("edinburgh", "Edinburgh", "Edinburgh, UK", new LatLng(55.9533, -3.1883)),
            new Place("glasgow", "Glasgow", "Glasgow, UK", new LatLng(55.8642, -4.2518)));

    GeoDataClient() {
    }

    /** The places whose address contains the query, ignoring case. */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query) {
        String typed = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Place place : PLACES) {
            String fullText = place.getAddress().toString();
            // Matching is a plain case-insensitive substring test against the eight built-in
            // addresses, with no call to the Places service; a blank or null query matches
            // nothing.
            int start = typed.isEmpty() ? -1 : fullText.toLowerCase(Locale.ROOT).indexOf(typed);
            if (start >= 0) {
                predictions.add(new AutocompletePrediction(place.getId(), fullText, start, start + typed.length()));
            }
        }
        return Tasks.forResult(new AutocompletePredictionBufferResponse(predictions));
    }

    /** Fails with an ApiException (13, an error) if an id is unknown. */
    public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (String id : placeIds) {
            Place match = null;
            for (Place place : PLACES) if (place.getId().equals(id)) match = place;
            if (match == null) return Tasks.forException(new ApiException(13));
            found.add(match);
        }
        return Tasks.forResult(new PlaceBufferResponse(found));
    }
}
