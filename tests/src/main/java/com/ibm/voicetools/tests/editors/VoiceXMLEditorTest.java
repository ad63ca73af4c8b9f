package com.ibm.voicetools.tests.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.voicetools.editor.vxml.StructuredTextEditorVXML;

import java.io.ByteArrayInputStream;
import java.util.Scanner;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** The VoiceXML editor's jobs, reached as a user reaches them. */
public class VoiceXMLEditorTest {

	@Test
	public void newFileWizardWritesTheDefaultDTDAndOpensTheEditor() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Editors");
		if (!project.exists())
			project.create(null);
		project.open(null);
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("VoiceXMLEditor").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		java.util.List<Text> texts = Ui.all((org.eclipse.swt.widgets.Composite) wizard.getStartingPage().getControl(), Text.class);
		texts.get(texts.size() - 1).setText("hello");
		Ui.press(dialog.getShell(), IDialogConstants.FINISH_ID);

		IFile file = project.getFile("hello.vxml");
		assertTrue(file.exists());
		String content = new Scanner(file.getContents(), "UTF-8").useDelimiter("\\A").next();
		System.out.println(content);
		assertTrue(content.contains("-//W3C//DTD VOICEXML 2.1//EN"));
		assertTrue(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor() instanceof StructuredTextEditorVXML);
	}
}
