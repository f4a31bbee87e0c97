/*
 * Generates a project by running Maven's archetype:generate goal through an m2e launch
 * configuration. The constructor replaces null or empty inputs with values from Constants. execute
 * builds the archetype properties, and getLaunchConfiguration turns them into a saved, private,
 * batch-mode configuration. runMavenCommandInLauncher then starts it and returns a future that a
 * launch listener settles when that launch terminates or is removed. execute waits on that future
 * while dispatching pending SWT events of the current thread's Display, if it has one, and reports
 * the outcome as a boolean.
 */
package com.browserstack.launchers;

import com.browserstack.util.Constants;
import com.browserstack.util.UtilityMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.m2e.actions.MavenLaunchConstants;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LaunchMavenCommand {
	private static final Logger logger = LoggerFactory.getLogger(LaunchMavenCommand.class);
	private static final Bundle BUNDLE = FrameworkUtil.getBundle(LaunchMavenCommand.class);
	private File path;
	private String framework;
	private String buildName;
	private String projectName;
	private String userName;
	private String accessKey;
	private boolean isAppAutomate = false;
	/**
	 * Holds the pending run so the catch block in execute can cancel it; it is reassigned on each
	 * successful launch.
	 */
	CompletableFuture<?> mavenRun = null;

	public LaunchMavenCommand(String path, String framework, String buildName, String projectName, String userName,
			String accessKey, boolean isAppAutomate) {
		super();
		this.path = new File(path);
		// Each of these fields falls back to its Constants default when the argument is null or
		// empty.
		this.framework = UtilityMethods.getOrDefault(framework, Constants.DEFAULT_FRAMEWORK);
		this.buildName = UtilityMethods.getOrDefault(buildName, Constants.DEFAULT_BSTACK_BUILD_NAME);
		this.projectName = UtilityMethods.getOrDefault(projectName, Constants.DEFAULT_BSTACK_PROJECT_NAME);
		this.userName = UtilityMethods.getOrDefault(userName, Constants.DEFAULT_BSTACK_USER_NAME);
		this.accessKey = UtilityMethods.getOrDefault(accessKey, Constants.DEFAULT_BSTACK_ACCESS_KEY);
		this.isAppAutomate = isAppAutomate;
	}

	public boolean execute() {
		// This is null when the calling thread has no Display, and then the wait loop below spins
		// without dispatching anything.
		Display current = Display.getCurrent();

		String goals = "archetype:generate";
		Map<String, String> archetypeProperties = new HashMap<>();
		archetypeProperties.put("archetypeGroupId", Constants.ARCHETYPE_GROUP_ID);
		archetypeProperties.put("archetypeArtifactId", Constants.ARCHETYPE_ARTIFACT_ID);
		archetypeProperties.put("archetypeVersion", Constants.ARCHETYPE_VERSION);
		archetypeProperties.put("groupId", Constants.GROUP_ID);
		archetypeProperties.put("artifactId", Constants.ARTIFACT_ID);
		archetypeProperties.put("version", Constants.VERSION);
		archetypeProperties.put("BROWSERSTACK_USERNAME", userName);
		archetypeProperties.put("BROWSERSTACK_ACCESS_KEY", accessKey);
		archetypeProperties.put("BROWSERSTACK_FRAMEWORK", framework);
		// A literal "path" is always set first and is overwritten with the sample app id only for
		// App Automate.
		archetypeProperties.put("BROWSERSTACK_APP", "path");
		archetypeProperties.put("BUILD_NAME", buildName);
		archetypeProperties.put("PROJECT_NAME", projectName);
		if (isAppAutomate) {
			archetypeProperties.put("BROWSERSTACK_APP", Constants.BROWSERSTACK_APP);
		}
		UtilityMethods.log(BUNDLE, "Executing maven archetype command...");
		logger.info("Executing maven archetype command - {}", archetypeProperties.get("archetypeArtifactId"));
		try {
			ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
			ILaunchConfigurationType launchConfigurationType = launchManager
					.getLaunchConfigurationType("org.eclipse.m2e.Maven2LaunchConfigurationType");
			// The random UUID keeps the names of repeated runs from colliding, and the null
			// container stores the configuration locally rather than in a workspace file.
			ILaunchConfigurationWorkingCopy workingCopy = launchConfigurationType.newInstance(null,
					launchManager.generateLaunchConfigurationName("mavenrun-" + UUID.randomUUID()));
			ILaunchConfiguration launchConfiguration = getLaunchConfiguration(launchManager, workingCopy, path, goals,
					archetypeProperties, false);
			// If saving the configuration failed, nothing is launched and the method returns false.
			if (launchConfiguration != null) {
				mavenRun = runMavenCommandInLauncher(launchConfiguration, launchManager);
				// Keep the UI responsive while waiting for the launch to finish
				while (!mavenRun.isDone()) {
					if (current != null) {
						// readAndDispatch returns false once the event queue is empty, so this
						// inner loop drains pending events and the outer loop then re-checks the
						// future.
						while (!current.isDisposed() && current.readAndDispatch()) {

						}
					}
				}
				// get rethrows the listener's outcome: an ExecutionException for a non-zero exit
				// code or a DebugException, and a CancellationException if the launch was removed
				// first, so each of these lands in the catch below.
				mavenRun.get();
				return true;
			}
		} catch (Throwable e) {
			if (mavenRun != null)
				mavenRun.cancel(true);
			UtilityMethods.log(BUNDLE, e);
			logger.error(String.format("Error while executing maven archetype command in catch - %s.", e));
		}
		// Reached only on failure: the result is true only when Maven ran and exited with 0.
		return false;
	}

	private CompletableFuture<?> runMavenCommandInLauncher(ILaunchConfiguration launchConfiguration,
			ILaunchManager launchManager) throws CoreException {
		// Completed, failed or cancelled only by the listener below; nothing else settles it.
		CompletableFuture<ILaunch> run = new CompletableFuture<>();
		AtomicReference<List<String>> consolePrintOut = new AtomicReference<>();
		launchManager.addLaunchListener(new ILaunchesListener2() {

			@Override
			public void launchesRemoved(ILaunch[] launches) {
				// If this launch is removed before it terminated, the future is cancelled so
				// execute stops waiting; the listener is unregistered so it does not outlive the
				// run.
				getMavenLaunch(launches).ifPresent(launch -> {
					launchManager.removeLaunchListener(this);

					if (!run.isDone()) {
						run.cancel(true);
					}
				});
			}

			@Override
			@SuppressWarnings("unused")
			public void launchesChanged(ILaunch[] launches) {
			}

			@Override
			@SuppressWarnings("unused")
			public void launchesAdded(ILaunch[] launches) {
			}

			@Override
			public void launchesTerminated(ILaunch[] launches) {
				getMavenLaunch(launches).ifPresent(launch -> {
					launchManager.removeLaunchListener(this);
					// The first process with a non-zero exit code fails the future, so an exit
					// code of 1 gives "Process exit value was 1". When all exit codes are 0, or
					// there are no processes, the future completes normally.
					for (IProcess process : launch.getProcesses()) {
						try {
							int exitValue = process.getExitValue();
							if (exitValue == 0) {
								continue;
							}
							String message = "Process exit value was " + exitValue;
							if (consolePrintOut.get() != null) {
								message += ". Console printout:\n"
									+ "===============================================================\n"
									+ consolePrintOut.get().stream()
											.collect(Collectors.joining())
									+ "\n\"===============================================================";
							}
							run.completeExceptionally(new IllegalStateException(message));
							return;
						} catch (DebugException ex) {
							// getExitValue throws DebugException when a process has not
							// terminated, and that also fails the future.
							run.completeExceptionally(ex);
							return;
						}
					}
					run.complete(launch);
				});
			}

			private Optional<ILaunch> getMavenLaunch(ILaunch[] launches) {
				// Matching by identity to this saved configuration makes the listener ignore any
				// other launch in the workspace.
				return Arrays.stream(launches).filter(l -> l.getLaunchConfiguration() == launchConfiguration)
						.findFirst();
			}

		});
		// The listener is registered before launching, so even a very fast termination is still
		// seen.
		DebugUITools.launch(launchConfiguration, ILaunchManager.RUN_MODE);
		return run;
	}

	/**
	 * Copies the POM directory, goals and properties into the working copy and saves it; it
	 * returns null when the save fails, which execute treats as failure.
	 */
	private ILaunchConfiguration getLaunchConfiguration(ILaunchManager launchManager,
			ILaunchConfigurationWorkingCopy launchConfigurationWorkingCopy, File basedir, String goals,
			Map<String, String> mavenProperties, boolean interactive) {

		ILaunchConfiguration launchConfigurationSavedCopy = null;

		launchConfigurationWorkingCopy.setAttribute(MavenLaunchConstants.ATTR_POM_DIR, basedir.getAbsolutePath());
		launchConfigurationWorkingCopy.setAttribute("M2_GOALS", goals);

		// Don't save any editors before launching
		launchConfigurationWorkingCopy.setAttribute("M2_SAVE_BEFORE_LAUNCH", false);
		// Run in batch mode unless interactive
		launchConfigurationWorkingCopy.setAttribute("M2_BATCH", !interactive);
		List<String> properties = new ArrayList<>();
		mavenProperties.forEach((propertyKey, propertyValue) -> {
			// Null or empty keys are skipped and keys are trimmed; for example, BUILD_NAME with
			// the value "browserstack build" becomes "BUILD_NAME=browserstack build", and a null
			// value leaves the bare key.
			if (propertyKey == null || propertyKey.isEmpty()) {
				return;
			}
			String prop = propertyKey.trim()
					+ (propertyValue == null ? ""
							: "=" + propertyValue);
			properties.add(prop);
		});

		launchConfigurationWorkingCopy.setAttribute("M2_PROPERTIES", properties);
		// Marking the configuration private keeps it out of the launch history and the launch
		// configuration dialogs.
		launchConfigurationWorkingCopy.setAttribute("org.eclipse.debug.ui.private", true);

		try {
			launchConfigurationSavedCopy = launchConfigurationWorkingCopy.doSave();
		} catch (CoreException e) {
			UtilityMethods.log(BUNDLE, e);
			logger.error(String.format("Error while getting LaunchConfiguration  - %s.", e));
		}
		return launchConfigurationSavedCopy;
	}
}
