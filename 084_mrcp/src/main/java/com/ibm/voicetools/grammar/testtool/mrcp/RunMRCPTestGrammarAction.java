/*
 * Launches the MRCP grammar test tool from a workbench menu action, on grammar files taken from
 * the active part. `init` stores the window and `selectionChanged` caches the last structured
 * selection. `run` then checks whether the active part is the resource navigator or an editor. It
 * passes either the selected grammar files or the editor's file to `LaunchMRCPGrammarTestTool`,
 * and shows an error dialog when no grammar applies.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.views.navigator.ResourceNavigator;

public class RunMRCPTestGrammarAction implements IWorkbenchWindowActionDelegate {
	/**
	 * Set by `init`; `run` does nothing while this is null, and `ShowError` uses its shell as the
	 * dialog parent.
	 */
	private IWorkbenchWindow myWindow = null;

	/**
	 * Last structured selection reported by `selectionChanged`; a non-structured selection leaves
	 * the previous value in place.
	 */
	private IStructuredSelection selection = null;

	/**
	 * @see IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		myWindow = window;
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		if (myWindow != null) {

			// active part could be the navigator
			//could be an editor

			IWorkbenchPart activePart = MRCPTestToolPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();

			// With no cached selection the navigator branch ends silently, without the error
			// dialog.
			if (activePart instanceof ResourceNavigator) {
				if (selection != null) {
					ArrayList grmfiles = new ArrayList();

					Iterator iterator = selection.iterator();

					while (iterator.hasNext()) {
						Object obj = iterator.next();
						// Only files pass, and the extension check ignores case, so "Main.GRXML"
						// is kept while folders and other files are dropped without notice.
						if ((obj instanceof IFile) && (isGrammarFile(((IFile) obj).getFileExtension()))) {
							grmfiles.add((IFile) obj);
						}

					}

					// The error shows only when no grammar was selected at all; a mixed selection
					// runs with just its grammar files.
					if ((grmfiles != null) && (!grmfiles.isEmpty())) {
						// run dialog with list of grammars now
						IFile[] grmFilesToTest = new IFile[grmfiles.size()];
						grmfiles.toArray(grmFilesToTest);

						LaunchMRCPGrammarTestTool.run(grmFilesToTest);
					}
					else
						ShowError();
				}
			}
			else if (activePart instanceof IEditorPart) {
				// Editor inputs that are not `IFileEditorInput` fall through this branch with no
				// launch and no error.
				IEditorInput ied = MRCPTestToolPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor().getEditorInput();
				if (ied != null) {
					if (ied instanceof IFileEditorInput) {
						IFileEditorInput ief = (IFileEditorInput) ied;
						IFile ifile = ief.getFile();
						if (isGrammarFile(ifile.getFileExtension())) {

							LaunchMRCPGrammarTestTool.run(ifile);

						}
						else
							ShowError();
					}

				}

			}

			else {
				// Any other active part, such as a non-navigator view, gets the error dialog.
				ShowError();

			}
		}

	}

	/**
	 * Builds an error dialog with a single OK button, titled and worded from the plugin's resource
	 * strings, with an icon loaded relative to `TestWithTextDialog`.
	 */
	private void ShowError() {

		ImageDescriptor images = ImageDescriptor.createFromFile(TestWithTextDialog.class, "images/gttMRCP.gif");

		Image iImage = images.createImage();

		MessageDialog m = new MessageDialog(
			myWindow.getShell(),
			MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.title"), // dialog title

			iImage,
			MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.noGrammarRunMenu"), //dialog message
			MessageDialog.ERROR,

			new String[] { IDialogConstants.OK_LABEL }, // labels for buttons
			0); // the default button to be selected 0 is first, 1 is 2nd etc.
		m.open();
		// The image is disposed only after `open` returns, so it is not freed while the dialog is
		// still showing it.
		iImage.dispose();

	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection sel) {
		// Only structured selections are cached; others are ignored.
		if (sel instanceof IStructuredSelection) {
			this.selection = (IStructuredSelection) sel;
		}
	}

	/**
	 * Returns true for "grxml", "gram" or "gra" in any case, and false for null (a file with no
	 * extension), so "a.GRA" passes and "a.xml" does not.
	 */
	public boolean isGrammarFile(String suffix) {
		if (suffix != null && (suffix.equalsIgnoreCase("grxml") || suffix.equalsIgnoreCase("gram") || suffix.equalsIgnoreCase("gra")))
			return true;
		else
			return false;
	}

}
