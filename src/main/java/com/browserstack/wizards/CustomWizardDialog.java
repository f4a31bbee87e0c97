/*
 * Wizard dialog that keeps the standard JFace button bar but relabels the Finish button as
 * Integrate. If the relabel fails, the error goes to the bundle log and to SLF4J, and the dialog
 * still opens with its default buttons.
 */
package com.browserstack.wizards;

import com.browserstack.util.UtilityMethods;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomWizardDialog extends WizardDialog {

	private static final Bundle BUNDLE = FrameworkUtil.getBundle(CustomWizardDialog.class);
	private static final Logger logger = LoggerFactory.getLogger(CustomWizardDialog.class);

	public CustomWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		try {
			Button finish = getButton(IDialogConstants.FINISH_ID);
			finish.setText("Integrate");
			// Recomputes the button's layout data after the text change so its width fits the new
			// label.
			setButtonLayoutData(finish);
		} catch(Throwable e) {
			UtilityMethods.log(BUNDLE, e);
			logger.error(String.format("Error while changing button text to Integrate - %s.", e));
		}
	}

}
