package org.eclipse.m2e.actions;

/**
 * Stand-in for m2e's launch constants (m2e is not on Maven Central): the attribute that names the folder
 * Maven runs in.
 */
public interface MavenLaunchConstants {
	String ATTR_POM_DIR = "M2_POM_DIR";
}
