/*
 * Holds shared static database name and path strings, and maps the screen density to its bucket
 * name.
 */
package org.eu.archaeologica.ilium;

import android.content.Context;

public class Globals {
	public static String dbPath = "";
	public static String dbDir = "";
	public static String dbName = "";
	public static String dbNameWithoutExtension = "";

	public static String getDensityName(Context context) {
		// Thresholds are tested from highest down, so a density of 2.625 returns xhdpi and
		// anything below 1.0 gives ldpi.
		double density = context.getResources().getDisplayMetrics().density;
		if (density >= 4.0) {
			return "xxxhdpi";
		}
		if (density >= 3.0) {
			return "xxhdpi";
		}
		if (density >= 2.0) {
			return "xhdpi";
		}
		if (density >= 1.5) {
			return "hdpi";
		}
		if (density >= 1.0) {
			return "mdpi";
		}
		return "ldpi";
	}
}
