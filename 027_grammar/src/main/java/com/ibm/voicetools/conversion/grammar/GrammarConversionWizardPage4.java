package com.ibm.voicetools.conversion.grammar;

import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Summary page that lists the files chosen on page 2. It also runs the conversion, answers
 * overwrite queries and collects the per-file result lines that the final page shows.
 */
public class GrammarConversionWizardPage4 extends WizardPage implements
		IOverwriteQuery {

	private GrammarConversionWizard conversionWizard;
	private Vector selections = new Vector();
	protected Vector finalResults = new Vector();
	boolean ABNFSelected = false;
	boolean XMLSelected = false;
	InputStreamReader is;
	OutputStreamWriter ow;
	String GrammarTargetDir = Messages.getString("GrammarConversionWizardPage4.targetdirectory"); //$NON-NLS-1$
	String fileSeparator = System.getProperty("file.separator");             //$NON-NLS-1$

	public GrammarConversionWizardPage4(String pageName, String title,
			ImageDescriptor image, GrammarConversionWizard wizard) {
		super(pageName, title, image);
		conversionWizard = wizard;
		setPageComplete(true);
	}

	public void createControl(Composite parent) {

		//Add F1 help
		WorkbenchHelp.setHelp(parent, "com.ibm.voicetools.grammar.doc.conversiongrammar_summary");
			
		GridLayout layout = new GridLayout(1, true);
		Group grp = createGroup(parent, Messages.getString("GrammarConversionWizardPage4.grouplabel")); //$NON-NLS-1$
		grp.setLayout(layout);

		// ABNF takes precedence if both flags are set. If neither is set, no description label is
		// shown.
		ABNFSelected = conversionWizard.getABNFSelected();
		XMLSelected = conversionWizard.getXMLSelected();
		
		if (ABNFSelected) {
			createLabel(grp, Messages.getString("GrammarConversionWizardPage4.ABNFdescription")); //$NON-NLS-1$
		} else if (XMLSelected) {
			createLabel(grp, Messages.getString("GrammarConversionWizardPage4.XMLdescription")); //$NON-NLS-1$
		} 
		
		createList(grp);
		setControl(grp);
	}
	
	private Group createGroup(Composite parent, String text) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setText(text);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return group;
	}


	private Label createLabel(Composite parent, String label) {
		Label ll = new Label(parent, SWT.WRAP);
		ll.setText(label);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 0;
		ll.setLayoutData(gd);
		return ll;
	}
	
	private List createList(Composite parent) {
		List lst = new List(parent, SWT.H_SCROLL | SWT.BORDER | SWT.V_SCROLL);			

		// The selections field is only filled here, and processSelections converts this same
		// vector. So the files are converted only if this page's control has been created.
		// Otherwise the initial empty vector is used.
		selections = conversionWizard.getSelectionArrayPage2();
		if (!(selections.isEmpty())) {
			for (int i = 0; i < selections.size(); i++) {
				// Every element must be an IFile, otherwise the cast throws.
				lst.add(((IFile)selections.elementAt(i)).getFullPath().toString());
			}
		}
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 0;
		gd.heightHint = 0;
		lst.setLayoutData(gd);
		return lst;
	}

	public boolean canFlipToNextPage() {
		return true;
	}

	/**
	 * Go to the next wizard page
	 */
	public IWizardPage getNextPage() {
		return conversionWizard.getFifthPage();
	}

	/**
	 * Go to the previous wizard page
	 */
	public IWizardPage getPreviousPage() {
		return conversionWizard.getThirdPage();
	}
	
	/**
	 * Perform processing on selected files
	 *
	 */
	public void processSelections(IProgressMonitor pm) {
		int selection  =  conversionWizard.getSourceGrammarType();			
		// A source type of -1 skips the conversion, but the workspace refresh and pm.done() still
		// run. Conversion and refresh errors are printed and never reach the caller.
		if (selection != -1) {
			try {
				new ProcessGrammarConversion(conversionWizard).process(selections, pm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//Refresh the workspace root to pick up the new file(s)
		try {				
			ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, pm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		pm.done();	
		pm = null;
	
	}
	
	/**
	 * Runnable used by the processing routine
	 * The processing is executed in a background thread
	 *  
	 *
	 */
	public IRunnableWithProgress getRunnable() {
		return new IRunnableWithProgress() {

			public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
				IProgressMonitor monitor = pm;
				if(monitor == null) {
					monitor = new NullProgressMonitor();
				}
				// The task has no known length, so the monitor shows indeterminate progress.
				monitor.beginTask(Messages.getString("Monitor.converting"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
				processSelections(monitor);
			}
		};
	}
	
	/**
	 * Execute the runnable
	 *
	 */
	public void process() {
		try {
			// The conversion runs forked in a non-UI thread and cannot be cancelled. Any failure
			// to start or run it is silently ignored.
			conversionWizard.getContainer().run(true, false, getRunnable());
		} catch (Exception e) {
			return;
		}
	}
	
	/**
	 * This method will ask the user if a file should be overwritten 
	 * Passed in a file name 
	 */
	public String queryOverwrite(String pathString) {
		
		final MessageDialog dialog  = new MessageDialog(getContainer().getShell()  , Messages.getString("GrammarConversionWizardOverWriteQuestion.dialogname"), null,
		        Messages.getString("GrammarConversionWizardOverWriteQuestion.question")+"\n\n"+pathString, 							      //$NON-NLS-2$  //$NON-NLS-1$
		        MessageDialog.QUESTION,
		        new String[] { 
		        	IDialogConstants.YES_LABEL, 
		        	IDialogConstants.YES_TO_ALL_LABEL, 
		        	IDialogConstants.NO_LABEL, 
		        	IDialogConstants.NO_TO_ALL_LABEL}, 
		        0);
		
		// The answer order must match the button order: 0 YES, 1 YES_TO_ALL, 2 NO, 3 NO_TO_ALL.
		// Closing the dialog gives a negative code, which maps to "CANCEL".
		final	String[] returns = new String[]{"YES", "ALL", "NO", "NOALL"};   //$NON-NLS-4$  //$NON-NLS-3$  //$NON-NLS-2$  //$NON-NLS-1$
		
		// queryOverwrite is called from the forked conversion thread. The dialog is therefore
		// opened through syncExec on the UI thread, which blocks until the user answers.
		getContainer().getCurrentPage().getControl().getDisplay().syncExec(new Runnable() {
		public void run() {
			dialog.open();
			}});
		
		int returnInt = dialog.getReturnCode();
		if(returnInt<0) return "CANCEL"; 
		return returns[returnInt];
	}
	
	/**
	 * Prompt the user to save the modified editor file 
	 * @param selectedfiles  The vector containing the selected files
	 * @return  Boolean to indicate if the operation should continue or not
	 */
	public boolean promptForModifiedFile(Vector selectedfiles) {

		int matchFound = 0;
		boolean doContinue = false;

		IWorkbenchWindow workbenchWindow[] = PlatformUI.getWorkbench()
				.getWorkbenchWindows();

		for (int z = 0; z < workbenchWindow.length; z++) {
			IWorkbenchPage workbenchPage[] = workbenchWindow[z]
					.getPages();
			for (int x = 0; x < workbenchPage.length; x++) {

				IEditorPart[] editorPart = workbenchPage[x].getDirtyEditors(); 

				for (int i = 0; i < editorPart.length; i++) {

					IEditorInput editorInput = editorPart[i]
							.getEditorInput();
					
					if(editorInput instanceof IFileEditorInput) {
						for (int j = 0; j < selectedfiles.size(); j++) {
							if (((IFileEditorInput) editorInput).getFile()
									.equals((IFile) selectedfiles
											.elementAt(j))) {
								if	(editorPart[i].isDirty()) {
									matchFound = 1;								
								}		
							}
						}
					}

					// The user is asked once, at the first dirty editor whose file is among the
					// selections. If the user agrees, every such dirty editor is saved.
					if (matchFound == 1)	 {					
						if (doContinue || MessageDialog
								.openQuestion(
										this.getContainer().getShell(),
										Messages.getString("GrammarConversionWizardPage4.DirtyDialogName"),   //$NON-NLS-1$
										Messages.getString("GrammarConversionWizardPage4.DirtySaveMsg")))   //$NON-NLS-1$
						{
							// Passing false saves without asking the user again. Saying no returns
							// false, and true is returned when no selected file is dirty.
							workbenchPage[x].saveEditor(editorPart[i],false);
							doContinue = true;
							matchFound = 0;
						} else {
							return doContinue;		
						}
					}
				}
			}
		}		
		doContinue = true;
		return doContinue;
	}
	
	/**
	 * Get the encoding from the Preferences Page 
	 * @return    String containing encoding
	 */
	protected String getEncodingFromPreferences() {
		return VoiceToolkitPlugin.getDefault().getCurrentEncoding();
	}

	/**
	 * Get the Array containing a list of the final results 
	 */
	protected Vector getFinalResults() {
		return finalResults;
	}
	
	/**
	 * Records the status of the file conversion 
	 * @param file containing the file name
	 * @param pass indicating if or not the conversion passed
	 * @param skipped indicating if the file was skipped
	 * @param error_message reported when the conversion failed
	 */
	public void fileConversionStatus(String file, boolean pass, boolean skipped, String error_message) {
		// A passed file is never reported as skipped. Only failure lines carry the error message
		// after " --> ". Page 5 finds failures by looking for the Status.fail text, so that text
		// must not appear inside pass or skipped lines.
		if (pass) {
			finalResults.add(Messages.getString("Status.pass")+file);    //$NON-NLS-1$
		} else if ((!pass && skipped)) {
			finalResults.add(Messages.getString("Status.skipped")+file);     //$NON-NLS-1$
		} else {
			finalResults.add(Messages.getString("Status.fail")+file + " --> "+error_message);   //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}
