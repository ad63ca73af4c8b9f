/*
 * Opens the MRCP grammar test view and hands it grammar files chosen in the workbench.
 * run(IAction) collects the IFile elements of the stored selection and passes them to
 * run(IFile[]). Each static run stops with an error unless workspace auto-build is on, then shows
 * the view and offers to save a dirty editor on each file. When the static toolStarted flag is
 * true, each file's row in the view's grammar table is reset or added; otherwise fromLGT is set.
 * The single-file run sends grammar locations to the view only in the first case, while the
 * multi-file run always sends its array.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

import com.ibm.voicetools.grammar.util.BNFCompilerPlugin;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class LaunchMRCPGrammarTestTool implements IActionDelegate {

	private static MRCPGrammarToolView testToolView = null;
	public static boolean toolStarted = false;
	public static IFile grammarFile = null;
	public static IFile[] grammarFiles = null;
	public static boolean fromLGT = false;
	private IStructuredSelection selection = null;

	public LaunchMRCPGrammarTestTool() {
		super();
	}

	/**
	 * Finds the first editor, across all windows and pages, whose input is this file and which has
	 * unsaved changes, and saves it with a confirmation prompt. getEditor(true) restores each
	 * editor reference while searching. A clean or unopened file causes nothing.
	 */
	private static void promptForModifiedFile(IFile file) {
		IWorkbenchWindow windows[] = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				IEditorReference references[] = pages[j].getEditorReferences();
				for (int k = 0; k < references.length; k++) {
					IEditorInput editorInput = references[k].getEditor(true).getEditorInput();
					if (editorInput instanceof IFileEditorInput) {
						if (((IFileEditorInput)editorInput).getFile().equals(file)) {
							if (references[k].isDirty()) {
								pages[j].saveEditor(references[k].getEditor(true), true);
								return;
							}
						}
					}
				}
			}
		}
	}

	public static void run(IFile inFile)
	{
		if (!ResourcesPlugin.getWorkspace().isAutoBuilding())
		{
			String errorString = BNFCompilerPlugin.getResourceString("MRCPGrammarTestTool.error.message") + 
								" " + BNFCompilerPlugin.getResourceString("AutoBuilder.notOn.message");
			MessageDialog.openError(null,MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.title"), errorString);
			return;
		}

		// A PartInitException is ignored, which leaves testToolView as the previous call set it.
		try {
			testToolView = (MRCPGrammarToolView)VoiceToolkitPlugin.getDefault()
				.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("com.ibm.voicetools.grammar.testtool.mrcp.MRCPGrammarToolView");
		}
		catch (PartInitException partInitException){}
		promptForModifiedFile(inFile);
		grammarFile = inFile;

		if (toolStarted)
		{
			TableItem item = null;
			String [] gram = new String[1];
			IPath path = grammarFile.getLocation();
			// Maps the absolute location back to the workspace file, so that its workspace path
			// can key the table row.
			IFile aFile = MRCPTestToolPlugin.getWorkspace().getRoot().getFileForLocation(path);
			String selectedURL = aFile.getFullPath().toOSString();
			// This is the location with '/' separators. The new-row branch replaces it with the OS
			// form, for example C:\ws\p\a.gram instead of C:/ws/p/a.gram, while a reset row keeps
			// this form.
			gram[0] = grammarFile.getLocation().toString();

			// The key is the full workspace path in OS form. It must equal
			// the column 0 text written by populateTheTable.
			if ((item = selectionInTable(selectedURL)) != null)
			{
				resetRow(item);
			}
			else
			{
				MRCPGrammarToolView.populateTheTable(selectedURL, grammarFile.getLocation().toOSString());
				MRCPGrammarToolView.grammarTable.setFocus();
				gram[0] = grammarFile.getLocation().toOSString();
			}
			testToolView.sendGrammars(gram);
		}
		else
			fromLGT = true;

		try {
			// Shows a second view, with a different id, after either branch. The multi-file run
			// does not do this.
			VoiceToolkitPlugin.getDefault()
				.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				 .showView("com.ibm.voicetools.grammar.testtool.GrammarToolView");
		}
		catch (PartInitException partInitException){}
	}
	
	public static void run(IFile [] inFiles)
	{
		if (!ResourcesPlugin.getWorkspace().isAutoBuilding())
		{
			String errorString = BNFCompilerPlugin.getResourceString("MRCPGrammarTestTool.error.message") + 
								" " + BNFCompilerPlugin.getResourceString("AutoBuilder.notOn.message");
			MessageDialog.openError(null,MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.title"), errorString);
			return;
		}

		try {
			testToolView = (MRCPGrammarToolView)VoiceToolkitPlugin.getDefault()
				.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("com.ibm.voicetools.grammar.testtool.mrcp.MRCPGrammarToolView");
		}
		catch (PartInitException partInitException){}

		// Expects at least one file. grammarFile ends as the last file when toolStarted is true
		// and as the first file otherwise.
		grammarFile = inFiles[0];
		String [] gram = new String[inFiles.length];
		for (int ii=0; ii < inFiles.length; ii++)
		{
			File aFile = null;
			promptForModifiedFile (inFiles[ii]);
			if (toolStarted)
			{
				TableItem item = null;
				grammarFile = inFiles[ii];
				// Entries are filled only while toolStarted is true, and always in '/' form.
				// Otherwise every slot stays null when the array is sent.
				gram[ii] = grammarFile.getLocation().toString();
				
				if ((item = selectionInTable(inFiles[ii].getFullPath().toOSString())) != null)
				{
					resetRow(item);
				}
				else
				{
					MRCPGrammarToolView.populateTheTable(inFiles[ii].getFullPath().toOSString(), grammarFile.getLocation().toOSString());
					MRCPGrammarToolView.grammarTable.setFocus();
				}
			}
			else
			{
				fromLGT = true;
			}
		}

		testToolView.sendGrammars(gram);
	}
	
	public void run(IAction action)
	{
		Log.log(this, "entering MRCP GrammarTestTool.run");
		List files = null;
		// Relies on selectionChanged having stored a structured selection. Elements that are not
		// IFile are skipped, and nothing runs if none remain.
		if (!selection.isEmpty())
		{
			files = new ArrayList();
			Object obj = null;
			for (Iterator i = selection.iterator(); i.hasNext();)
			{
				obj = i.next();
				if (obj instanceof IFile)
					files.add((IFile)obj);
			}
		}
		if (files != null && !files.isEmpty())
		{
			IFile [] ifiles = new IFile[files.size()];
			files.toArray(ifiles);
		
			run(ifiles);
		}

	}
	
	
	// Resets a row to unknown status, clears the results the previous run kept on it, unchecks it.
	private static void resetRow(TableItem item)
	{
		// Column 1 holds the row's status text.
		item.setText(1,MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.unknownStatus"));
		item.setData("package",null);
		item.setData("status",null);
		item.setData("StatusMessage",null);
		if (item.getChecked())
			item.setChecked(false);
	}

	//Utility method used to determine if a grammar has already been
	//added to the table.
	public static TableItem selectionInTable(String filePath)
	{
		boolean found = false;
		Table table = MRCPGrammarToolView.grammarTable;
		TableItem [] items = table.getItems();
		int i = 0;
		int k = 0;
		for (i=0; i < items.length; i++)
		{
			// getText() returns the column 0 text, which is the workspace path written when the
			// row was added.
			String itemText = items[i].getText();
			// The match is case-insensitive on the trimmed path and has no break, so with
			// duplicate rows the last match is returned. For example, "\p\A.gram" matches a row
			// "\p\a.gram". An empty table gives null.
			if (filePath.trim().equalsIgnoreCase(itemText))
			{
				found = true;
				k = i;
			}
		}
		if (found)
			return items[k];
		else
			return null;
	}
	/**
	 * Filename filter that accepts names ending with the given suffix, case-sensitively. With
	 * ".gram", "a.gram" passes and "a.GRAM" does not.
	 */
	static class FilterExt implements FilenameFilter {
		private String ext;

		public FilterExt(String s) {
			ext = s;
		}

		public boolean accept(File f, String name) {
			return name.endsWith(ext);
		}

	}//end FilterExt

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {

		Log.log(this, "entering MRCP GrammarTestTool.selectionChanged" + selection.getClass().getName());
		System.out.println("=*=* entering MRCP GrammarTestTool.selectionChanged" + selection.getClass().getName());
		// Any other selection type leaves the previously stored selection in place.
		if (selection instanceof IStructuredSelection)
			this.selection  = (IStructuredSelection)selection;
	}
}
