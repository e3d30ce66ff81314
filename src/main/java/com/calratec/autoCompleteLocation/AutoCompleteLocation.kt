package com.calratec.autoCompleteLocation

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatAutoCompleteTextView
import android.text.Editable
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView

import com.google.android.gms.location.places.AutocompletePrediction
import com.google.android.gms.location.places.Place
import com.google.android.gms.location.places.Places

/**
 * Search box that suggests places from the Places API while the user types. The chosen place, or
 * the box being emptied, is reported to the listener.
 */
class AutoCompleteLocation(context: Context, attrs: AttributeSet?) : AppCompatAutoCompleteTextView(context, attrs) {

    interface AutoCompleteLocationListener {
        fun onTextClear()
        fun onItemSelected(selectedPlace: Place)
    }

    private val geoDataClient = Places.getGeoDataClient(context)
    private val predictionAdapter = PredictionAdapter(context)
    private var autoCompleteLocationListener: AutoCompleteLocationListener? = null

    init {
        threshold = 1
        setAdapter(predictionAdapter)

        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) autoCompleteLocationListener?.onTextClear()
            }
        })

        // A suggestion carries only the place id; the place itself is fetched once it is chosen.
        setOnItemClickListener { _, _, position, _ ->
            val placeId = predictionAdapter.getItem(position)!!.placeId
            geoDataClient.getPlaceById(placeId).addOnCompleteListener { task ->
                if (task.isSuccessful) autoCompleteLocationListener?.onItemSelected(task.result[0])
            }
        }
    }

    fun setAutoCompleteTextListener(listener: AutoCompleteLocationListener) {
        autoCompleteLocationListener = listener
    }

    /**
     * Rows show each prediction's full text with the typed part in bold. Predictions are asked for
     * on the filter's own thread, and the list is replaced on the main thread.
     */
    private inner class PredictionAdapter(context: Context) : ArrayAdapter<AutocompletePrediction>(context, android.R.layout.simple_dropdown_item_1line) {

        private val predictionFilter = object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val predictions = geoDataClient.getAutocompletePredictions(constraint?.toString()).result.toList()
                return FilterResults().apply { values = predictions; count = predictions.size }
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                clear()
                if (results != null && results.count > 0) addAll(results.values as List<AutocompletePrediction>)
            }

            // The text put in the box when a suggestion is chosen.
            override fun convertResultToString(resultValue: Any?): CharSequence =
                    (resultValue as AutocompletePrediction).getFullText(null)
        }

        override fun getFilter(): Filter = predictionFilter

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent) as TextView
            view.text = getItem(position)!!.getFullText(StyleSpan(Typeface.BOLD))
            return view
        }
    }
}
