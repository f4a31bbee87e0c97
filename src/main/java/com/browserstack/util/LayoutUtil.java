/*
 * Builds the SWT pieces of a wizard form and reads the project behind the workbench selection. Two
 * helpers make a horizontally stretching grid container, plain or as a titled group.
 * createPathBrowserText adds a label, a text field and a Browse button. The field is prefilled
 * from getCurrentSelectedProjectPath(false) and can be overwritten with a folder picked from the
 * workspace.
 */
package com.browserstack.util;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

public class LayoutUtil {

	/**
	 * Columns are not made equal width, so each column sizes to its widest control.
	 */
	public static Composite createGridContainer(Composite parent, int columns) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout(columns, false));
		// GridData only applies when the parent itself uses a GridLayout, as the containers made
		// here do.
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return container;
	}

	/**
	 * Same layout as the plain container, but drawn with a border and the given title.
	 */
	public static Group createGridContainer(Composite parent, int columns, String title) {
		Group group = new Group(parent, SWT.NULL);
		group.setText(title);
		group.setLayout(new GridLayout(columns, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return group;
	}

	/**
	 * The text starts with the selected project's workspace path, set before the listener is added
	 * since the caller's field is assigned only when this returns.
	 */
	public static Text createPathBrowserText(Composite container, String labelText, ModifyListener listener) {
		// Label, text and button are created in that order, so in a three-column grid they fill
		// one row.
		Label label = new Label(container, SWT.NULL);
		label.setText(labelText);
		Text text = new Text(container, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setText(getCurrentSelectedProjectPath(false));
		text.addModifyListener(listener);
		Button button = new Button(container, SWT.PUSH);
		button.setText("Browse...");
		button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			// The picker is rooted at the workspace root, and false stops the user from typing a
			// folder name that does not exist yet.
			ContainerSelectionDialog dialog = new ContainerSelectionDialog(container.getShell(),
					ResourcesPlugin.getWorkspace().getRoot(), false, "Select the project folder:");
			// Cancel or an empty result leaves the text unchanged. Otherwise the chosen workspace
			// path, such as "/automate", replaces it and fires the modify listener.
			if (dialog.open() == Window.OK && dialog.getResult().length > 0) {
				text.setText(((IPath) dialog.getResult()[0]).toString());
			}
		}));
		return text;
	}

	/**
	 * The project of the workbench's current selection: its location on disk, or its workspace path,
	 * or "" when no resource is selected.
	 */
	public static String getCurrentSelectedProjectPath(boolean onDisk) {
		ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService()
				.getSelection();
		if (selection instanceof IStructuredSelection) {
			// Adapters.adapt returns null for a null first element, so an empty selection falls
			// through to "".
			IResource resource = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class);
			if (resource != null) {
				// getProject() gives the enclosing project of any resource, so selecting a file
				// inside "automate" still yields "/automate" or that project's folder on disk.
				return onDisk ? resource.getProject().getLocation().toOSString()
						: resource.getProject().getFullPath().toString();
			}
		}
		// Also reached for selections that are not structured, such as a text selection in an
		// editor.
		return "";
	}
}
