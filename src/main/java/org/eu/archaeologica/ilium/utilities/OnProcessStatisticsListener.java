/*
 * Callback receiving the results of a statistics process as a string.
 */
package org.eu.archaeologica.ilium.utilities;

public interface OnProcessStatisticsListener {
    void onProcessStatisticsCompleted(String results);
}
