package com.ibm.voicetools.grammar.testtool;

import com.ibm.voicetools.ide.Log;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Starts the grammar test tool on a grammar: shows the test tool view with the grammar's rules. As the
 * action of the Test Grammar action set it takes the selected grammar file, or the grammar of the active
 * editor.
 */
public class LaunchGrammarTestTool implements IWorkbenchWindowActionDelegate {

	/** The grammar the tool was last started on (its project holds the lexicons of the speech test). */
	public static IFile grammarFile = null;

	private IWorkbenchWindow window;
	private ISelection selection;

	public static void run(IFile file) {
		grammarFile = file;
		try {
			GrammarToolView view = (GrammarToolView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView(GrammarToolView.ID);
			view.addGrammar(file);
		} catch (PartInitException e) {
			Log.log(LaunchGrammarTestTool.class, e);
		}
	}

	public void run(IAction action) {
		Object selected = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
		IEditorPart editor = window.getActivePage() == null ? null : window.getActivePage().getActiveEditor();
		if (selected instanceof IFile)
			run((IFile) selected);
		else if (editor != null && editor.getEditorInput() instanceof IFileEditorInput)
			run(((IFileEditorInput) editor.getEditorInput()).getFile());
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void dispose() {
	}
}
