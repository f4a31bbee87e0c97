/*
 * Values for the archetype:generate run: the archetype to apply, the coordinates given to the
 * generated project, fallback names and placeholder credentials for blank user input, and the
 * sample app id used for App Automate.
 */
package com.browserstack.util;

public final class Constants {
	public static String DEFAULT_FRAMEWORK = "java";
	public static String DEFAULT_BSTACK_PROJECT_NAME = "BrowserStack Sample";
	public static String DEFAULT_BSTACK_BUILD_NAME = "browserstack build";
	public static String DEFAULT_BSTACK_USER_NAME = "YOUR_USERNAME";
	public static String DEFAULT_BSTACK_ACCESS_KEY  = "YOUR_ACCESS_KEY";
	public static String ARCHETYPE_GROUP_ID = "com.browserstack";
	public static String ARCHETYPE_ARTIFACT_ID = "browserstack-sdk-archetype-integrate";
	public static String ARCHETYPE_VERSION = "1.0";
	public static String GROUP_ID = "com.browserstack";
	public static String ARTIFACT_ID = "java-archetype-integrate";
	public static String VERSION = "1.0";
	public static String BROWSERSTACK_APP = "bs://sample.app";
}
