/*
 * Keeps at most max Float readings, dropping the oldest on each add once full, and returns their
 * arithmetic mean. The average of an empty list is 0f/0, i.e. NaN; addAndGetAverage never hits
 * that.
 */
package org.eu.archaeologica.ilium.utilities.compass;

import java.util.ArrayList;

//class for smoothing compass readings
public class MovingAverageList extends ArrayList<Float> {

    private final int max;

    public MovingAverageList() {
        this(10);
    }

    public MovingAverageList(int max) {
        this.max = max;
    }

    @Override
    public boolean add(Float object) {
        if (size() >= max) {
            // Removing index 0 shifts the rest down, so the list stays ordered from oldest to
            // newest.
            remove(0);
        }
        return super.add(object);
    }

    public Float addAndGetAverage(Float object) {
        add(object);
        return getAverage();
    }

    public Float getAverage() {
        Float sum = 0f;
        for (Float i : this) {
            sum += i;
        }
        return sum / size();
    }

}
