package org.eu.archaeologica.ilium.listeners;

import android.widget.AutoCompleteTextView;

import java.util.TreeSet;

/**
 * Receives the distinct values that a suggestions task read for an AutoCompleteTextView.
 */
public interface OnSuggestionsListener {
    void onLoadSuggestionsCompleted(TreeSet<String> values, AutoCompleteTextView target);

    void onSuggestionsError(String error);
}
