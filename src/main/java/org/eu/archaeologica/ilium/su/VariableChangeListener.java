/*
 * Callback that receives a new boolean value when it changes.
 */
package org.eu.archaeologica.ilium.su;

public interface VariableChangeListener {
    void onVariableChanged(boolean newValue);
}
