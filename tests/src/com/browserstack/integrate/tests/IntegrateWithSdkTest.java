/*
 * Runs the plug-in's integrate command as its menu entries do, inside the running workbench. Each
 * test creates and selects a fresh project, then queues a UI runnable that finds the opened wizard
 * and drives it. The wizard is modal, so executeCommand only returns once the wizard closes.
 * Checks then read the files written into the project and the platform error log. Project names
 * differ per test because all tests share one workspace.
 */
package com.browserstack.integrate.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.browserstack.launchers.LaunchMavenCommand;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.jupiter.api.Test;

/** Runs the plug-in's command as its menu entries do, inside the running workbench. */
public class IntegrateWithSdkTest {

	/**
	 * Smallest pom Maven accepts; the failure test passes an unclosed "<project>" instead.
	 */
	private static final String POM = "<project><modelVersion>4.0.0</modelVersion><groupId>demo</groupId>"
			+ "<artifactId>demo</artifactId><version>1</version></project>";

	@Test
	public void integrateWritesTheValuesTypedAndLogsIntoTheProject() throws Throwable {
		IProject project = selectedProject("automate", POM);
		// A null product sends the command with no parameter, unlike the "AppAutomate" run below.
		runCommand(null, dialog -> {
			// Text fields come back in creation order: the first is the project folder, prefilled
			// from the selection.
			List<Text> fields = find(dialog.getCurrentPage().getControl(), Text.class);
			assertEquals("/automate", fields.get(0).getText());
			assertEquals("java", fields.get(1).getText());
			fields.get(1).setText("testng");
			fields.get(2).setText("Demo project");
			fields.get(3).setText("");
			fields.get(4).setText("tester");
			fields.get(5).setText("key-1");
			integrate(dialog);
		});
		// Exact match, so the keys must come out in this order. app and buildName show the values
		// written when those were not typed.
		assertEquals("userName: tester\naccessKey: key-1\nframework: testng\napp: path\n"
				+ "buildName: browserstack build\nprojectName: Demo project\n", read(project, "browserstack.yml"));
		assertTrue(read(project, "logs/browserstack.log")
				.contains("Executing maven archetype command - browserstack-sdk-archetype-integrate"));
	}

	@Test
	public void appAutomateGivesTheSampleApp() throws Throwable {
		IProject project = selectedProject("app", POM);
		runCommand("AppAutomate", this::integrate);
		assertTrue(read(project, "browserstack.yml").contains("app: bs://sample.app\n"));
	}

	@Test
	public void aFailedMavenRunReachesTheErrorLogAndTheWizardCloses() throws Throwable {
		// The unclosed pom makes the Maven run fail.
		IProject project = selectedProject("broken", "<project>");
		runCommand(null, this::integrate);
		assertTrue(errorLog().contains("Process exit value was"));
		// Running the Maven command directly on the same folder reports the failure as false.
		assertFalse(new LaunchMavenCommand(project.getLocation().toOSString(), null, null, null, null, null, false)
				.execute());
	}

	@Test
	public void aBrokenLogbackXmlInTheInstallFolderIsLoggedAndTheWizardStillOpens() throws Throwable {
		// The unterminated configuration makes the logging setup fail to parse. The finally block
		// deletes it so later tests start normally.
		Path logback = Path.of(Platform.getInstallLocation().getURL().getPath(), "logback.xml");
		Files.writeString(logback, "<configuration>");
		try {
			// Closing straight away is enough, because the runnable only runs once the wizard is
			// open.
			runCommand(null, WizardDialog::close);
		} finally {
			Files.delete(logback);
		}
		assertTrue(errorLog().contains("JoranException"));
	}

	@Test
	public void projectFolderMustNameAnOpenProject() throws Throwable {
		selectedProject("closed", POM).close(null);
		selectedProject("open", POM);
		runCommand(null, dialog -> {
			DialogPage page = (DialogPage) dialog.getCurrentPage();
			Text folder = find(page.getControl(), Text.class).get(0);
			Button integrate = integrateButton(dialog);
			// Map.of gives no iteration order, so each path is set and checked on its own. setText
			// fires the modify listener, which revalidates at once.
			Map.of("/missing", "The project folder path must be valid.", "/", "The project folder must be specified.",
					"/closed", "Project must be writable").forEach((path, message) -> {
						folder.setText(path);
						assertEquals(message, page.getErrorMessage());
						assertFalse(integrate.isEnabled());
					});
			folder.setText("/open");
			assertNull(page.getErrorMessage());
			assertTrue(integrate.isEnabled());
			dialog.close();
		});
	}

	/** Creates the project and selects it in the Project Explorer. */
	private static IProject selectedProject(String name, String pom) throws Throwable {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		project.getFile("pom.xml").create(new ByteArrayInputStream(pom.getBytes()), true, null);
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		ISetSelectionTarget explorer = (ISetSelectionTarget) window.getActivePage().showView(IPageLayout.ID_PROJECT_EXPLORER);
		// Up to 100 tries at 50 ms each: the new project may not show in the explorer until
		// pending events are processed.
		for (int i = 0; i < 100 && ((IStructuredSelection) window.getSelectionService().getSelection())
				.getFirstElement() != project; i++) {
			while (Display.getCurrent().readAndDispatch()) {
			}
			explorer.selectReveal(new StructuredSelection(project));
			Thread.sleep(50);
		}
		return project;
	}

	/** Runs the command as the menu does; the wizard that it opens is handed to onOpen. */
	private static void runCommand(String product, Consumer<WizardDialog> onOpen) throws Throwable {
		AtomicReference<Throwable> failure = new AtomicReference<>();
		Display display = Display.getCurrent();
		// asyncExec runs once the modal wizard spins the event loop, so the dialog exists by then.
		display.asyncExec(() -> {
			// A JFace window stores itself as its shell's data, which is how the wizard is found.
			WizardDialog dialog = (WizardDialog) List.of(display.getShells()).stream().map(Shell::getData)
					.filter(WizardDialog.class::isInstance).findFirst().orElseThrow();
			try {
				onOpen.accept(dialog);
			} catch (Throwable e) {
				failure.set(e);
				// Closing the wizard lets executeCommand return, so the failure can be rethrown
				// instead of the test hanging.
				dialog.close();
			}
		});
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(ParameterizedCommand.generateCommand(
				commands.getCommand("com.browserstack.commands.integrateWithSdk"),
				product == null ? Map.of() : Map.of("bstack.product", product)), null);
		if (failure.get() != null) {
			throw failure.get();
		}
	}

	private void integrate(WizardDialog dialog) {
		// Fires the button's selection listeners directly, as a click would.
		integrateButton(dialog).notifyListeners(SWT.Selection, new Event());
		// A JFace window's getShell() returns null once it has closed.
		assertNull(dialog.getShell(), "the wizard closes");
	}

	private static Button integrateButton(WizardDialog dialog) {
		return find(dialog.getShell(), Button.class).stream().filter(b -> "Integrate".equals(b.getText())).findFirst()
				.orElseThrow();
	}

	/**
	 * Pre-order walk, so results follow the order in which the widgets were created.
	 */
	private static <T extends Control> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	private static String errorLog() throws Exception {
		return Files.readString(Platform.getLogFileLocation().toFile().toPath());
	}

	private static String read(IProject project, String file) throws Throwable {
		// Reads through the file system at the project's location, not through the workspace API.
		return Files.readString(Path.of(project.getLocation().toOSString(), file));
	}
}
