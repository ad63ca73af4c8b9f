/*
 * Wizard page where the user picks a directory and that later supplies that directory's audio
 * files as manifest items. The read-only text field changes only through doBrowse, and its modify
 * listener marks the page complete, so the page becomes complete once a directory has been chosen.
 * The page ends the wizard chain: getNextPage returns null and Next stays disabled. getItems lists
 * the matching files at the time it is called, not at the time of selection.
 */
package com.ibm.voicetools.transcription;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page that allows user to select a directory containing accepted audio files.
 */
public class DirectorySelectionPage extends WizardPage  implements IManifestContributor{

	private Composite tool = null;
	private Shell shell = null;

	private Text textBrowse = null;
	/**
	 * Chosen directory path; null until the first browse that is not cancelled, and returned by
	 * getDir and getSourcePath.
	 */
	private String browserString = null;
	private Button buttonBrowse = null;
	
	/**
	 * DirectorySelectionPage constructor.
	 * @param pageName java.lang.String
	 */
	public DirectorySelectionPage (String pageName , AddToManifestWizard wizard, IWizardPage nextPage) {
	 	super(pageName);
		
		setTitle(TranscriptionPlugin.getResourceString(pageName + ".title"));
		setDescription(TranscriptionPlugin.getResourceString(pageName + ".description"));
		// Incomplete until a directory is chosen. Because this page follows the starting page,
		// AddToManifestWizard.canFinish keeps Finish disabled until then.
		setPageComplete(false);		
		setWizard(wizard);		
	}
	
	/**
	 * Create the GUI
	 */

	public void createControl(Composite parent) {

		tool = parent;
		// Kept for doBrowse, which parents its DirectoryDialog on this shell.
		shell = tool.getShell();
		
		//	Associate the workbench help for this page
		PlatformUI.getWorkbench().getHelpSystem().setHelp(tool, 
			"com.ibm.voicetools.transcription.doc.trans_tool_main");
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
				
		Composite browserGroup;
		
		// message for accepted file types
		createLabel(comp, TranscriptionPlugin.getResourceString(getName() + ".message"));
		
		browserGroup = new Composite(comp, SWT.NONE);		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		browserGroup.setLayout(layout);
		browserGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		

		// Text for browse text
		textBrowse = new Text(browserGroup, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
		textBrowse.setToolTipText(TranscriptionPlugin.getResourceString( getName() + ".BrowseText.tooltip"));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		textBrowse.setLayoutData(gd);	
		// The field is read-only, so only doBrowse's setText fires this; any path set marks the
		// page complete, and nothing marks it incomplete again.
		textBrowse.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				setPageComplete(true);
			}});					
	
		// browse button
		browserGroup = new Composite(comp, SWT.NONE);		
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		browserGroup.setLayout(layout);
		browserGroup.setLayoutData(new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false));		
		buttonBrowse = createPushButton(browserGroup,
				 TranscriptionPlugin.getResourceString(getName() + ".BrowseButton.label") + "...");
			buttonBrowse.setToolTipText(TranscriptionPlugin.getResourceString(getName() + ".BrowseButton.tooltip"));
		buttonBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				doBrowse();
			}});
					
		setControl(comp);
	}
	
	protected void doBrowse() {
	
		DirectoryDialog dlg = new DirectoryDialog(shell);
		dlg.setText(TranscriptionPlugin.getResourceString(getName() + ".DirectoryDialog.title"));
		dlg.setMessage(TranscriptionPlugin.getResourceString(getName() + ".DirectoryDialog.message"));
		
		dlg.setFilterPath(null);
		// Returns null when the user cancels.
		String path = dlg.open();
		
		// A cancelled dialog keeps the previous selection
		if (path != null) {
			browserString = path;
			textBrowse.setText(browserString);
		}
	}
	
	/**
	*   Creates the group under control and sets wedges and params
	*/
	private Group createGroup(Composite parent, String msg) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setText(msg);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return group;
	}

	
	/**
	*   Creates a label
	*/
	private Label createLabel(Composite parent, String msg) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(msg);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 0; // let the flow layout calculate the size
		label.setLayoutData(gd);
		return label;
	}

	/**
	*   Creates button under control and sets wedges and params
	*/
	private Button createPushButton(Composite parent, String msg) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(msg);
		GridData gd = new GridData(GridData.FILL_BOTH);
		button.setLayoutData(gd);
		return button;
	}


	public IWizardPage getNextPage() {
		// This is the last page. 
		return null;
	}

	public boolean canFlipToNextPage() {
		
		return false;
	}
	
	public String getDir() {
		return browserString;
	}
	
	/**
	 * Returns the paths of the audio files directly inside the chosen directory, without entering
	 * subdirectories. Returns null when no directory is set, the path is empty, the path cannot be
	 * listed, or no file matches.
	 */
	public ArrayList getItems() {
		
		if (browserString == null)
			return null;
			
		if (browserString.length() < 1) 
			return null;
			
		// filter for accepted file types
		class filterClass implements FileFilter  {

			public filterClass() {}
			
			/**
			 * Matching is by case-sensitive suffix, so "talk.wav" is accepted but "TALK.WAV" and
			 * "notes.txt" are not.
			 */
			public boolean accept(File pathname) {
				
				String name = pathname.getName();
				String [] acceptSuffix = { ".au", ".alw", ".bin", ".pcm", ".ulw", ".vox", ".wav" };
				
				for (int i = 0; i < acceptSuffix.length; i++) {
					if (name.endsWith(acceptSuffix[i]))
						return true;
				}
				return false;
			}
		}
		
		// Get the audio files in the selected directory and add to item list
		File dir = new File(browserString);
		// listFiles returns null when the path is not a directory or an I/O error occurs; the
		// check below turns that into a null result.
		File [] files = dir.listFiles(new filterClass());
		
		if (files == null || files.length < 1)
			return null;
			
		ArrayList items = new ArrayList(files.length);
			
		for (int i = 0; i < files.length; i++) {
			// Each path is the chosen directory joined with the file name.
			items.add(files[i].getPath());
		}		
		
		return items;
	}

	public String getSourcePath() {
		return browserString;
	}

	/**
	 * Returns 2, the same value as AddNewEntryTypePage.TYPE_DIRECTORY.
	 */
	public int getSourceType() {
		return 2;
	}

	/**
	 * The items are audio files, not entries taken from another manifest.
	 */
	public boolean isManifestSource() {
		return false;
	}
	
}
