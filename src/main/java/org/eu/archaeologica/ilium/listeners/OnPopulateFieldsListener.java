package org.eu.archaeologica.ilium.listeners;

import android.view.View;

/**
 * Receives the stored value that a populate task read for a field of a form.
 */
public interface OnPopulateFieldsListener {
    void onPopulateTextViewsCompleted(String value, View target);
}
