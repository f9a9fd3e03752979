/*
 * Turns an uncaught exception into a crash report. The stack trace and the device and firmware
 * fields from Build are written into one string. That string is handed to the crash activity as
 * the extra "error", and then the process is ended.
 */
package org.eu.archaeologica.ilium.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eu.archaeologica.ilium.utilities.crashes.ApplicationCrashActivity;

public class ExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {
	
	/**
	 * Used both to build the Intent and to launch the crash activity.
	 */
	private final Activity myContext;
	/**
	 * A fixed "\n" rather than the platform separator, matching the literal "\n" in the section
	 * headers.
	 */
	private final String LINE_SEPARATOR = "\n";
	
	public ExceptionHandler(Activity context) {
		myContext = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		StringWriter stackTrace = new StringWriter();
		// printStackTrace also writes the cause chain, so nested exceptions appear in the report.
		exception.printStackTrace(new PrintWriter(stackTrace));
		StringBuilder errorReport = new StringBuilder();
		errorReport.append("************ CAUSE OF ERROR ************\n\n");
		errorReport.append(stackTrace.toString());
		errorReport.append(LINE_SEPARATOR);
		errorReport.append("************ DEVICE INFORMATION ***********\n");
		errorReport.append("Brand: ");
		errorReport.append(Build.BRAND);
		errorReport.append(LINE_SEPARATOR);
		errorReport.append("Device: ");
		errorReport.append(Build.DEVICE);
		errorReport.append(LINE_SEPARATOR);
		errorReport.append("Model: ");
		errorReport.append(Build.MODEL);
		errorReport.append(LINE_SEPARATOR);
		errorReport.append("Id: ");
		errorReport.append(Build.ID);
		errorReport.append(LINE_SEPARATOR);
		errorReport.append("Product: ");
		errorReport.append(Build.PRODUCT);
		errorReport.append(LINE_SEPARATOR);
		errorReport.append("\n************ FIRMWARE ************\n");
		errorReport.append("SDK: ");
		errorReport.append(Build.VERSION.SDK);
		errorReport.append(LINE_SEPARATOR);
		errorReport.append("Release: ");
		errorReport.append(Build.VERSION.RELEASE);
		errorReport.append(LINE_SEPARATOR);
		errorReport.append("Incremental: ");
		errorReport.append(Build.VERSION.INCREMENTAL);
		errorReport.append(LINE_SEPARATOR);
		// The activity is started first, and the kill calls come last because they end this
		// process.
		Intent i = new Intent(myContext, ApplicationCrashActivity.class);
		i.putExtra("error", errorReport.toString());
		myContext.startActivity(i);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}
}
