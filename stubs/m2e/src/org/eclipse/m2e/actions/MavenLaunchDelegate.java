package org.eclipse.m2e.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

/**
 * Stand-in for m2e's Maven launch (m2e is not on Maven Central): runs the machine's mvn in the
 * configuration's folder with its goals and properties, as a process of the launch.
 */
public class MavenLaunchDelegate implements ILaunchConfigurationDelegate {

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		List<String> command = new ArrayList<>(List.of("mvn"));
		if (configuration.getAttribute("M2_BATCH", false)) {
			command.add("-B");
		}
		command.addAll(Arrays.asList(configuration.getAttribute("M2_GOALS", "").trim().split("\\s+")));
		for (String property : configuration.getAttribute("M2_PROPERTIES", List.of())) {
			command.add("-D" + property);
		}
		File folder = new File(configuration.getAttribute(MavenLaunchConstants.ATTR_POM_DIR, ""));
		// Ignores mode and runs mvn from PATH; m2e instead starts Maven inside a Java VM.
		DebugPlugin.newProcess(launch, DebugPlugin.exec(command.toArray(new String[0]), folder), "mvn");
	}
}
