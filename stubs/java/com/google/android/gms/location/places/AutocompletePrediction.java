// Stand-in for Google Play services Places: one suggested place for some typed text.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String placeId;
    private final String fullText;
    private final int matchStart;
    private final int matchEnd;

    AutocompletePrediction(String placeId, String fullText, int matchStart, int matchEnd) {
        this.placeId = placeId;
        this.fullText = fullText;
        this.matchStart = matchStart;
        this.matchEnd = matchEnd;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The place's address, with matchStyle (if not null) on the part that matched the typed text. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        if (matchStyle == null) return fullText;
        SpannableString text = new SpannableString(fullText);
        text.setSpan(CharacterStyle.wrap(matchStyle), matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
