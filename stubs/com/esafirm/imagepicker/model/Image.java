package com.esafirm.imagepicker.model;

/**
 * Stand-in for the image picker library's Image, which no registry serves here: the path of a
 * picked picture.
 */
public class Image {

    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
