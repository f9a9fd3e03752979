/*
 * Plain holder pairing a Munsell notation string with a packed ARGB colour int. It also has a
 * distance field that CompareColors fills with the RGB distance to a sample and then sorts on.
 */
package org.eu.archaeologica.ilium.utilities.munsellColorPicker;

public class MunsellColor {
    public MunsellColor() {
    }

    public MunsellColor(String notation, int color) {
        this.notation = notation;
        this.color = color;
    }

    private String notation;
    private int color;
    /**
     * Stays 0.0 until setDifferenceFromReference is called.
     */
    private double differenceFromReference;

    public void setDifferenceFromReference(double difference) {
        this.differenceFromReference = difference;
    }

    public double getDifferenceFromReference() {
        return differenceFromReference;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setNotation(String notation) {
        this.notation = notation;
    }

    public String getNotation() {
        return notation;
    }
}
