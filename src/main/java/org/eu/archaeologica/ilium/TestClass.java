/*
 * Logs one fixed debug message, tagged with the class's simple name.
 */
package org.eu.archaeologica.ilium;

import android.util.Log;

public class TestClass {
    private final String TAG = this.getClass().getSimpleName();
    public void Test() {
        Log.d(TAG, "irdcontrol. This is a test");
    }
}
