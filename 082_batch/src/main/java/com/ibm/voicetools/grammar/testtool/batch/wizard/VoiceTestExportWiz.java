/*
 * Export wizard that writes VoiceTest files for a selected grammar test. init keeps the workbench
 * selection, addPages builds the VoiceTestExportPage from it, and performFinish reads the page's
 * checked resources and destination.
 */
package com.ibm.voicetools.grammar.testtool.batch.wizard;

import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;
import com.ibm.voicetools.grammar.testtool.batch.editors.GrammarTestToolEditor;
import com.ibm.voicetools.grammar.testtool.batch.tabitems.VoiceTest;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class VoiceTestExportWiz extends Wizard implements IExportWizard {
	IStructuredSelection selection = null;
	VoiceTestExportPage exportPage = null;

	public VoiceTestExportWiz() {
			super();
	}
	
	/**
	 * Writes the script and command file of the first selected grammar test as the editor's
	 * VoiceTest button does: the test is opened in its editor, whose test data and MRCP settings
	 * they hold.
	 */
	public boolean performFinish() {
		for (Iterator it = exportPage.getSelectedResources().iterator(); it.hasNext();) {
			Object resource = it.next();
			// Only the first IFile whose extension is exactly gsxml is exported; later files are
			// ignored because the method returns after it.
			if (resource instanceof IFile && "gsxml".equals(((IFile) resource).getFileExtension())) { //$NON-NLS-1$
				try {
					GrammarTestToolEditor editor = (GrammarTestToolEditor) IDE.openEditor(PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getActivePage(), (IFile) resource, GrammarTestToolEditor.editorID);
					VoiceTest vt = new VoiceTest();
					// Asking for the target OS first lets the user cancel; OS_CANCEL returns false
					// so the wizard stays open. Linux selects the Linux file format, any other
					// answer Windows.
					int os = vt.getTargetOS(getShell());
					if (os == vt.OS_CANCEL)
						return false;
					vt.setFileOutputFormat(os == vt.OS_LINUX ? VoiceTest.FILETYPE_LINUX : VoiceTest.FILETYPE_WINDOWS);
					// Document and MRCP recognition properties come from the opened editor, so its
					// contents are what gets exported.
					vt.setDocument(editor.getDocument());
					vt.setRecoProperties(editor.getDataTab().getMRCPProperties());
					vt.createVoiceTestFiles(exportPage.getDestination());
					return true;
				} catch (Exception e) {
					// Any failure while opening the editor or writing is shown in an error dialog
					// built from the exception's message and text, and the wizard stays open.
					MRCPTestToolPlugin.showErrorMessage(MRCPTestToolPlugin.getFormattedResourceString(
							"TestDetailsTabItem.Error.VoiceTestScript", new String[] { e.getMessage(), e.toString() }), getShell());
					return false;
				}
			}
		}
		// Reached when no gsxml file is selected; the page shows the message and finish fails.
		exportPage.setErrorMessage(MRCPTestToolPlugin.getResourceString("VoiceTestExportPage.noTest"));
		return false;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		return;
	}

	public void addPages() {
		super.addPages();
		exportPage = new VoiceTestExportPage("CHtml", selection); //$NON-NLS-1$
		exportPage.setTitle("Export Grammar Test Script"); //$NON-NLS-1$
		exportPage.setDescription("Select file to export."); //$NON-NLS-1$
		addPage(exportPage);
	}
	
	public boolean canFinish() {
		return super.canFinish();
	}
	
	public void setWindowTitle(String title) {
		super.setWindowTitle(title);
	}
	
}
