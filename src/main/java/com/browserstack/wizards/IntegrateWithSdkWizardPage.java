/*
 * Single wizard page that collects a workspace project folder, a framework name and four
 * BrowserStack fields, each prefilled from Constants. Every text field's modify listener calls
 * dialogChanged. That method validates only the project folder and sets the error message and page
 * completion through updateStatus. The getters read live widget text, so they work only after
 * createControl has built the widgets.
 */
package com.browserstack.wizards;

import com.browserstack.util.Constants;
import com.browserstack.util.LayoutUtil;
import com.browserstack.util.ResourceUtil;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class IntegrateWithSdkWizardPage extends WizardPage {

	private Text projectFolderText;
	private Text frameworkText;
	private Text bstackProjectNameText;
	private Text bstackBuildNameText;
	private Text bstackUserNameText;
	private Text bstackAccessKeyText;
	
	public IntegrateWithSdkWizardPage() {
		super(ResourceUtil.getString("BStackIntegrateWizardPage.title"));
		setTitle(ResourceUtil.getString("BStackIntegrateWizardPage.title"));
		setDescription(ResourceUtil.getString("BStackIntegrateWizardPage.description"));
	}

	/**
	 * Runs dialogChanged once after building the widgets. If the default folder text names no
	 * workspace resource, the page therefore opens showing an error and marked incomplete.
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		createTop(container);
		createParametersInputLayout(container);
		dialogChanged();
		setControl(container);
	}

	private void createTop(Composite parentContainer) {
		Composite container = LayoutUtil.createGridContainer(parentContainer, 3);
		projectFolderText = LayoutUtil.createPathBrowserText(container, "&Project folder:", new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		// Framework Name
		Label label = new Label(container, SWT.NULL);
		label.setText("&Framework:");

		frameworkText = new Text(container, SWT.BORDER | SWT.SINGLE);
		// The framework text is not checked by dialogChanged, so an empty value still allows
		// Finish.
		frameworkText.setText(Constants.DEFAULT_FRAMEWORK);
		frameworkText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		frameworkText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
	}

	private void createParametersInputLayout(Composite parentContainer) {
		Group container = LayoutUtil.createGridContainer(parentContainer, 4, "BrowserStack Parameters");
		
		Label projectNameLabel = new Label(container, SWT.NULL);
		projectNameLabel.setText("&Project name:");
		bstackProjectNameText = new Text(container, SWT.BORDER | SWT.SINGLE);
		bstackProjectNameText.setText(Constants.DEFAULT_BSTACK_PROJECT_NAME);
		bstackProjectNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bstackProjectNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
		Label buildNameLabel = new Label(container, SWT.NULL);
		buildNameLabel.setText("&Build name:");
		bstackBuildNameText = new Text(container, SWT.BORDER | SWT.SINGLE);
		bstackBuildNameText.setText(Constants.DEFAULT_BSTACK_BUILD_NAME);
		bstackBuildNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bstackBuildNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
		Label userNameLabel = new Label(container, SWT.NULL);
		userNameLabel.setText("&BrowserStack User Name:");
		bstackUserNameText = new Text(container, SWT.BORDER | SWT.SINGLE);
		bstackUserNameText.setText(Constants.DEFAULT_BSTACK_USER_NAME);
		bstackUserNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bstackUserNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		Label accessKeyLabel = new Label(container, SWT.NULL);
		accessKeyLabel.setText("&BrowserStack Access Key:");
		bstackAccessKeyText = new Text(container, SWT.BORDER | SWT.SINGLE);
		bstackAccessKeyText.setText(Constants.DEFAULT_BSTACK_ACCESS_KEY);
		bstackAccessKeyText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bstackAccessKeyText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
	}

	/**
	 * Checks run in order and stop at the first failure: a path naming no workspace resource, then
	 * a resource with no project or an empty project name, then a resource that is not accessible,
	 * such as a closed project. Only when every check passes is the error cleared and the page
	 * marked complete.
	 */
	private void dialogChanged() {
		// An empty field gives an empty Path, which findMember resolves to the workspace root. The
		// root's getProject() is null, so that case reports that the folder must be specified.
		IResource container = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(getProjectFolder()));
		if( container == null){
			updateStatus("The project folder path must be valid.");
			return;
		}else if (container.getProject() == null  || container.getProject().getName() == null || container.getProject().getName().length() == 0) {
			updateStatus("The project folder must be specified.");
			return;
		} else if (container != null && !container.isAccessible()) {
			updateStatus("Project must be writable");
			return;
		}

		updateStatus(null);
	}

	/**
	 * A null message clears the error and marks the page complete. Any other message is shown as
	 * the error and leaves the page incomplete, which keeps Finish disabled.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	/**
	 * Returns the text exactly as typed; the wizard resolves it as a workspace-relative path.
	 */
	public String getProjectFolder() {
		return projectFolderText.getText();
	}

	/**
	 * These getters return the widget text untrimmed, so stray spaces are passed on to the Maven
	 * command.
	 */
	public String getFramework() {
		return frameworkText.getText();
	}
	
	public String getBstackProjectName() {
		return bstackProjectNameText.getText();
	}

	public String getBstackBuildName() {
		return bstackBuildNameText.getText();
	}

	public String getBstackUserName() {
		return bstackUserNameText.getText();
	}

	public String getBstackAccessKey() {
		return bstackAccessKeyText.getText();
	}
}
