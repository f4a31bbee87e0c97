/*
 * Looks up UI strings in the com.browserstack.BrowserStackMessages bundle, which is loaded once
 * when the class initializes. A missing key comes back wrapped in exclamation marks, so "title"
 * gives "!title!".
 */
package com.browserstack.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceUtil {

	private static final String BUNDLE_NAME = "com.browserstack.BrowserStackMessages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private ResourceUtil() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
