/*
 * Opens the "VoiceToolkitProject" new wizard as a non-blocking dialog, types a project name into
 * its first text field and presses Finish through Ui. It then checks that the project is open, has
 * four builders in a fixed order and has a workspace root property set, and deletes the project.
 */
package com.ibm.voicetools.tests.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** File > New > Voice Project: the project is made with the voice builders. */
public class NewVoiceProjectWizardTest {

	@Test
	public void createsTheProjectWithItsBuilders() throws Exception {
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("VoiceToolkitProject").createWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// Without blocking, open returns, so the test can fill and finish the dialog itself.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// Ui.all lists controls in creation order, and the first Text takes the project name.
		Ui.all(dialog.getShell(), Text.class).get(0).setText("VoiceProject");
		Ui.press(dialog.getShell(), IDialogConstants.FINISH_ID);

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("VoiceProject");
		assertTrue(project.isOpen());
		List<String> builders = new ArrayList<>();
		for (ICommand c : project.getDescription().getBuildSpec())
			builders.add(c.getBuilderName());
		// The builder names are compared as a list, so their order in the build spec matters too.
		assertEquals(Arrays.asList("com.ibm.voicetools.manager.eci.eci", "com.ibm.voicetools.manager.pool.pbs",
				"org.eclipse.wst.validation.validationbuilder", "com.ibm.voicetools.grammar.builder.bnf"), builders);
		assertNotNull(ResourcesPlugin.getWorkspace().getRoot().getPersistentProperty(new QualifiedName("", "TrackVoiceProjects")));
		// Deleting the project lets a later run create it again under the same name.
		project.delete(true, new NullProgressMonitor());
	}
}
