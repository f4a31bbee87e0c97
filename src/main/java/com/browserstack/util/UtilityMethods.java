/*
 * Static helpers for the plugin: substituting a default for blank strings, writing info or error
 * statuses to a bundle's Eclipse platform log, and recognising the App Automate product value.
 * Both bundle-based log overloads build a Status and delegate to log(IStatus, Bundle).
 */
package com.browserstack.util;

import java.util.Objects;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class UtilityMethods {
	/**
	 * Both null and empty input fall back to the default, while whitespace-only input is returned
	 * unchanged.
	 */
	public static String getOrDefault(String inputValue, String defaultValue) {
		if (inputValue == null || inputValue.isEmpty()) {
			return defaultValue;
		}
		return inputValue;
	}
	 
	public static void log(Bundle bundle, String message) {
		log(new Status(IStatus.INFO, bundle.getSymbolicName(), IStatus.OK, message, null), bundle);	 
	}

	public static void log(Bundle bundle, Throwable e) {
		log(new Status(IStatus.ERROR, bundle.getSymbolicName(), IStatus.ERROR, "Error", e), bundle);
	 
	}

	public static void log(IStatus status, Bundle bundle) {
		Platform.getLog(bundle).log(status);
	}
	
	public static boolean isAppAutomate(String product) {
		// The comparison is null-safe and case-sensitive, so "appautomate" gives false.
		return Objects.equals(product, "AppAutomate");
	}
}
