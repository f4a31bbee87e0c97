/*
 * Wizard with one IntegrateWithSdkWizardPage that, on Finish, reads the page's fields and runs a
 * LaunchMavenCommand in the chosen project's folder on disk. The isAppAutomate flag from the
 * constructor is passed straight through to that command. Failures while reading the page or
 * running the command are logged, not shown to the user. Since performFinish returns true on every
 * path, the wizard always closes.
 */
package com.browserstack.wizards;

import com.browserstack.launchers.LaunchMavenCommand;
import com.browserstack.util.UtilityMethods;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntegrateWithSdkWizard extends Wizard implements INewWizard {

	private static final Bundle BUNDLE = FrameworkUtil.getBundle(IntegrateWithSdkWizard.class);
	private static final Logger logger = LoggerFactory.getLogger(IntegrateWithSdkWizard.class);

	private IntegrateWithSdkWizardPage page;
	private boolean isAppAutomate = false;

	public IntegrateWithSdkWizard(boolean isAppAutomate) {
		this.isAppAutomate = isAppAutomate;
		setNeedsProgressMonitor(true);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		
	}

	public void addPages() {
		page = new IntegrateWithSdkWizardPage();
		addPage(page);
	}

	public boolean performFinish() {
		try {
			// Marks the page incomplete first, which greys out Finish while the command is being
			// started.
			page.setPageComplete(false);
			return executeCommand();
		} catch (Throwable e) {
			UtilityMethods.log(BUNDLE, e);
			logger.error(String.format("Error executing archetype command in performFinish - %s.", e));
		}
		return true;
	}

	/**
	 * Relies on the page's validation having confirmed that the folder exists. findMember returns
	 * null for a path it cannot find, and the chain below would then throw into performFinish's
	 * catch.
	 */
	private boolean executeCommand() {
		// The page holds a workspace path; Maven runs in that folder on disk.
		String projectLocation = ResourcesPlugin.getWorkspace().getRoot().findMember(page.getProjectFolder()).getLocation().toOSString();
		String frameworkName = page.getFramework();
		String bstackBuildName = page.getBstackBuildName();
		String bstackProjectName = page.getBstackProjectName();
		String bstackUserName = page.getBstackUserName();
		String bstackAccessKey = page.getBstackAccessKey();
		
		LaunchMavenCommand mvncmd = new LaunchMavenCommand(projectLocation, frameworkName, bstackBuildName, bstackProjectName, bstackUserName, bstackAccessKey, isAppAutomate);
		try {
			mvncmd.execute();
		} catch (Throwable e) {
			UtilityMethods.log(BUNDLE, e);
			logger.error(String.format("Error executing archetype command in executeCommand - %s.", e));
		}

		return true;
	}
}
