package com.esafirm.imagepicker.features;

/**
 * Stand-in for the image picker library's ReturnMode, which no registry serves here: the stand-in
 * picker always returns the picked image at once, so ALL is its only mode.
 */
public enum ReturnMode {
    ALL
}
