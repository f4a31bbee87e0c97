/*
 * Eclipse command handler that reconfigures Logback and then opens the SDK integration wizard in
 * the active workbench window. The command's "bstack.product" parameter decides whether the wizard
 * is built for App Automate. Logging is set up before the wizard is created, so wizard code logs
 * under the new configuration. A failure in that setup is only written to the platform log and
 * never stops the wizard from opening.
 */
package com.browserstack.actions;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.browserstack.util.LayoutUtil;
import com.browserstack.util.UtilityMethods;
import com.browserstack.wizards.CustomWizardDialog;
import com.browserstack.wizards.IntegrateWithSdkWizard;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.LoggerFactory;

public class IntegrateWithSdk extends AbstractHandler {
	private static final Bundle BUNDLE = FrameworkUtil.getBundle(IntegrateWithSdk.class);
	private static final String PRODUCT_PARAMETER = "bstack.product";
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Only the exact, case-sensitive value "AppAutomate" gives true; a missing parameter
		// arrives as null and gives false.
		boolean isAppAutomate = UtilityMethods.isAppAutomate(event.getParameter(PRODUCT_PARAMETER));
		try {
			configureLogbackInBundle(BUNDLE);
		} catch (Throwable e) {
			UtilityMethods.log(BUNDLE, e);
		}

		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		WizardDialog dialog = new CustomWizardDialog(shell, new IntegrateWithSdkWizard(isAppAutomate));
		dialog.create();

		dialog.open();
		
		return null;
	}

	
	// Uses a logback.xml from the install location if present, otherwise the one bundled with the plugin.
	private void configureLogbackInBundle(Bundle bundle) throws JoranException, IOException {
		// The cast only works when SLF4J is bound to Logback, and reset drops earlier appenders so
		// repeated runs of the command don't stack them.
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		JoranConfigurator jc = new JoranConfigurator();
		jc.setContext(context);
		context.reset();
		String projectFolder = LayoutUtil.getCurrentSelectedProjectPath(true);
		// LOG_DIR is only defined when a project is selected; for example, a project at /ws/demo
		// gives /ws/demo/logs.
		if (!projectFolder.isEmpty()) {
			String logDirProperty = String.format("%s/logs", projectFolder);
			context.putProperty("LOG_DIR", logDirProperty);
		}

		Location installLocation = Platform.getInstallLocation();
		// The file is looked for directly in the directory of the Eclipse install location URL.
		File logbackFile = new File(installLocation.getURL().getPath(), "logback.xml");
		if (logbackFile.exists()) {
			jc.doConfigure(logbackFile);			
		} else {
			URL logbackConfigFileUrl = FileLocator.find(bundle, new Path("logback.xml"), null);
			jc.doConfigure(logbackConfigFileUrl);
		}
	}
}
