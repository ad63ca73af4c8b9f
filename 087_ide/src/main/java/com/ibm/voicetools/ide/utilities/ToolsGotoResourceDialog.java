package com.ibm.voicetools.ide.utilities;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.DrillDownComposite;

/** 
 * Class to present open resource dialog based on extension of file(s) provided.
 */
public class ToolsGotoResourceDialog extends SelectionDialog {

	Table resourceNames;
	TreeViewer treeViewer;	
	String[]  patternString;	
	ToolsStringMatcher[] stringMatcher;
	UpdateThread updateThread;
	ResourceDescriptor[] descriptors;
	int descriptorsSize;
	/**
	 * History of resources chosen with OK, shared by every instance of this dialog. The newest
	 * entry is last, and okPressed keeps at most one entry per file extension.
	 */
	static ArrayList lastResource = new ArrayList();
	IResource filterLastResource = null;
	IProject currentProject = null;
	IResource currentResource = null;
	IStructuredSelection thisProjectSelection = null;
	int thisResourceIndex = -1;

	// widgets
	Button okButton;
	private Button cancelButton;
	private boolean resourceSelected = false;
	private boolean userSetSelection = false;	
	private boolean bAllowFileCreation = true;	

	private String title = ToolsResources.getResourceString("ToolsGotoResourceDialog.title"); //$NON-NLS-1$

	WorkbenchLabelProvider labelProvider = new WorkbenchLabelProvider();

	Text    fileNameField    = null;
	
	private static final int SIZING_SELECTION_PANE_HEIGHT = 200;
	private static final int SIZING_SELECTION_PANE_WIDTH  = 250;  

	/** Used for store/display state associated with resources in patterns.
	 */	
	static class ResourceDescriptor implements Comparable {		
		String label;
		ArrayList resources = new ArrayList(1);
		
		/**
		 * Sorting ignores case, but initDescriptors merges only labels that are exactly equal.
		 */
		public int compareTo(Object obj) {
			ResourceDescriptor aResourceDescriptor = (ResourceDescriptor) obj;
			return label.compareToIgnoreCase(aResourceDescriptor.label);
		}
	}	
	
	/**
	 * Asynchronous thread for updating the list
	 */
	static class UpdateThread extends Thread {
		volatile boolean stop;
		final ToolsGotoResourceDialog dialog;
		final ResourceDescriptor[] descriptors;
		final int descriptorsSize;

		UpdateThread(ToolsGotoResourceDialog dialog) {
			this.dialog = dialog;
			this.descriptors = dialog.descriptors;
			this.descriptorsSize = dialog.descriptorsSize;
			stop = false;
		}

		/**
		 * Runs off the UI thread. Widgets are touched only through syncExec. The stop and disposed
		 * checks are repeated inside the runnable because either can change while syncExec waits
		 * for the display.
		 */
		public void run() {
			Display display = dialog.resourceNames.getDisplay();
			for (int i = 0; i < descriptorsSize; i++) {
				if (stop || dialog.resourceNames.isDisposed())
					return;
				final int index = i;
				if (dialog.match(descriptors[index].label)) {
					display.syncExec(new Runnable() {
						public void run() {
							if (stop || dialog.resourceNames.isDisposed())
								return;
							dialog.createItem(index);
						}
					});
				}
			}
		}
	}	
	
	/** Method ToolsGotoResourceDialog which will initialize filter since no project
	 * determined; default is to use last files opened.
	 * @param shell Shell 
	 * @param patterns String[]
	 */
	public ToolsGotoResourceDialog(Shell shell, String[] patterns) {
		this(shell, patterns, null);
	}

	/** Method ToolsGotoResourceDialog which will initialize filter since no project
	 * determined; default is to use last files opened.
	 * @param shell Shell 
	 * @param patterns String[]
	 * @param dialogTitle String
	 */
	public ToolsGotoResourceDialog(Shell shell, String[] patterns, String dialogTitle) {
		super(shell);

		// Patterns are expected in the form "*.ext". substring(1) gives ".ext" and substring(2)
		// gives "ext", so "*.vxml" yields ".vxml" and "vxml".
		if (patterns != null) {
			patternString = new String[patterns.length];
			for (int i = 0; i < patterns.length; i++) {
				patternString[i] = patterns[i];
			}
		} else {					
			patternString = new String[0];
		}
		if (dialogTitle != null) {
			title = dialogTitle;
		}
		setTitle(title);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}	

    /**
	 * Method ToolsGotoResourceDialog which will initialize current project filter.
	 * @param shell Shell 
	 * @param patterns String[]
	 * @param dialogTitle String
	 * @param aProject IProject
	 */
	public ToolsGotoResourceDialog(Shell shell, String[] patterns, String dialogTitle,IProject aProject) {
		this(shell, patterns, dialogTitle);

		if (aProject != null) {
			currentProject = aProject;
		}
	}

	/** 
	 * Method ToolsGotoResourceDialog which will initialize current resource filter.
	 * @param shell Shell
	 * @param patterns String[]
	 * @param dialogTitle String
	 * @param aResource IResource
	 */
	public ToolsGotoResourceDialog(Shell shell, String[] patterns, String dialogTitle, IResource aResource) {
		this(shell, patterns, dialogTitle);

		if (aResource != null) {
			currentResource = aResource;
		}
	}	

	/** Method allowFileCreation, default = true.
	 * @param bNewSetting boolean
	 */
	public void allowFileCreation(boolean bNewSetting) {
		bAllowFileCreation = bNewSetting;
	}

	/**
	 * Method close.
	 * @see org.eclipse.jface.window.Window#close()
	 */
	public boolean close() {
		boolean returnCode = super.close();
		labelProvider.dispose();

		return returnCode;
	}

	/**
	 * Method createButtonsForButtonBar.
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

		// createDialogArea runs before the button bar is built, so resourceSelected already
		// reflects whether selectResource found an existing resource.
		if (resourceSelected) {
			okButton.setEnabled(true);
		} else {
			okButton.setEnabled(false);
		}
		
		cancelButton.setFocus();
	}

	/**
	 * Method createDialogArea.
	 * @param parent Composite
	 * @return Control
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);
		Label labelLabel = new Label(composite, SWT.NONE);
		labelLabel.setText(ToolsResources.getResourceString("ToolsGotoResourceDialog.selectFolderLabel")); //$NON-NLS-1$
		labelLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		DrillDownComposite drillDown = new DrillDownComposite(composite, SWT.BORDER);
		GridData spec = new GridData(GridData.FILL_BOTH);
		spec.widthHint = SIZING_SELECTION_PANE_WIDTH;
		spec.heightHint = SIZING_SELECTION_PANE_HEIGHT;
		drillDown.setLayoutData(spec);
		treeViewer = new TreeViewer(drillDown, SWT.NONE);
		drillDown.setChildTree(treeViewer);
		treeViewer.setContentProvider(new ToolsContainerContentProvider());
		treeViewer.setLabelProvider(new WorkbenchLabelProvider());
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent aEvent) {
				// Once this is set, createItem no longer restores the list selection from
				// currentResource.
				userSetSelection = true;
				IStructuredSelection aSelection = (IStructuredSelection) aEvent.getSelection();
				thisProjectSelection = aSelection;
				IResource resource = null;
				
				if (aSelection.getFirstElement() instanceof IContainer) {
					IContainer container = (IContainer) aSelection.getFirstElement();
						
					if (container != null) {
						displayResources(container, resource);
					}
				}
				
				// When new files are not allowed, a change of folder clears the typed name, so OK
				// needs a pick from the list.
				if (!bAllowFileCreation) {
					if (fileNameField.getText() != null) {
						fileNameField.setText("");
						okButton.setEnabled(false);
					}
				} 
			} 
		} 
		);

		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof IStructuredSelection) {
					Object item = ((IStructuredSelection) selection).getFirstElement();
					if (treeViewer.getExpandedState(item))
						treeViewer.collapseToLevel(item, 1);
					else
						treeViewer.expandToLevel(item, 1);
				}
			}
		} 
		);

		treeViewer.setInput(ResourcesPlugin.getWorkspace().getRoot());

		Group group = new Group(composite, SWT.NONE);
		group.setText(ToolsResources.getResourceString("ToolsGotoResourceDialog.selectResourceLabel")); //$NON-NLS-1$
		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		resourceNames = new Table(group, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_BOTH);
		// The list is six rows tall.
		data.heightHint = 6 * resourceNames.getItemHeight();
		resourceNames.setLayoutData(data);

		resourceNames.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The item data is the descriptor set in createItem. When several resources share
				// a label, the first one is used.
				ResourceDescriptor info = (ResourceDescriptor) event.item.getData();
				currentResource = (IResource)info.resources.get(0);
				fileNameField.setText(currentResource.getName());
				okButton.setEnabled(true);
			}
		}
		);
			
		Label msgLabel = new Label(group, SWT.WRAP);
		msgLabel.setText(ToolsResources.getResourceString("ToolsGotoResourceDialog.newFileLabel")); //$NON-NLS-1$
		
		fileNameField = new Text(group, SWT.SINGLE | SWT.BORDER);
		fileNameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		// The field stays read-only until displayResources has shown a container.
		fileNameField.setEditable(false);
		
		if (patternString.length > 0) {
			// Proposes the extension of the first pattern, so "*.vxml" gives ".vxml".
			fileNameField.setText(patternString[0].substring(1));	
		}
		
		// The listener is added after the default text is set, so that text does not enable OK.
		// Any later edit enables it, even an empty one.
		fileNameField.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// A typed name that differs from the chosen resource clears the list
					// selection, so OK acts on the typed name.
					if ((currentResource != null) &&
						(!fileNameField.getText().equals(currentResource.getName()))) {
							resourceNames.setSelection(-1);
					}
					if (okButton != null) {
						okButton.setEnabled(true);
					}
				}
		   });

		
		// Check to see if our last resource is one of interest to us.
		int lastResourceSize = lastResource.size();
		
		if (lastResourceSize > 0) {
			boolean bFound = false;	
			// Scans newest first. With no patterns the newest entry is taken. Otherwise the newest
			// entry whose extension equals any pattern's extension is taken. Stored entries always
			// have an extension, because okPressed stores only those.
			for (int i = lastResourceSize - 1; i >= 0; i--) {						
				IResource resource = (IResource)lastResource.get(i);
				
				if (patternString.length == 0) {
					filterLastResource = resource;
					break;
				} else {
					for (int j = 0; j < patternString.length; j++) {						
						if (resource.getFileExtension().equalsIgnoreCase(patternString[j].substring(2))) {
							filterLastResource = resource;
							bFound = true;
							break;
						}
					}													
				}
				if (bFound) break;
			}
		}
				
		// Precedence is the given project, then the given resource, then the remembered resource.
		// A remembered resource is used for a project only when it lies in that project.
		if (currentProject != null) {
			// New filter set and no resource name provided - we have a current project.
			// Hence use it.
			if ((filterLastResource != null) && (filterLastResource.getProject().toString().equals(currentProject.toString()))){
				selectResource(filterLastResource);
			} else {
				selectProject();
			}
		} else if (currentResource != null) { 
			selectResource(currentResource);
		} else {
			if (filterLastResource != null) {
				selectResource(filterLastResource);
			}
		}
		
		return composite;
	}
	
	/** 
	 * Method createItem adds an item to the list using the indicated descriptor info.
	 * @param index int
	 */
	final void createItem(int index) {
		TableItem item = new TableItem(resourceNames, SWT.NONE);
		ResourceDescriptor info = descriptors[index];
		item.setText(info.label);
		item.setData(info);
		item.setImage(getImage(info));
		// thisResourceIndex is the row the selected resource will take among matching items,
		// counted in displayResources.
		if (userSetSelection) {
			resourceNames.setSelection(-1);
		} else {		
			if ((currentResource != null) &&
				(item.getText().equals(currentResource.getName()))) {
				resourceNames.setSelection(thisResourceIndex);
				fileNameField.setText(currentResource.getName());
			}
		}
	}

	/** 
	 * Method displayResources show list of resources within container that match
	 * one of our filters.
	 * @param container IContainer 
	 * @param selectedResource IResource
	 */
	private void displayResources(IContainer container, IResource selectedResource) {
		IResource[] resources = new IResource[0];

		// The old thread is stopped before the descriptors are replaced and the table is cleared.
		// This runs on the UI thread and the thread rechecks stop inside syncExec, so no stale
		// item is added after removeAll.
		if (updateThread != null) {
			updateThread.stop = true;
		}

		try {
			resources = container.members(false);
		} catch (CoreException e) {
			// do nothing if we cannot access the members;
		} 
		// Sorts and merges the container members before the list is rebuilt.
		initDescriptors(resources);
		ToolsStringMatcher[] matchers = new ToolsStringMatcher[patternString.length];
		for (int i = 0; i < patternString.length; i++) {
			matchers[i] = new ToolsStringMatcher(patternString[i], true, false);
		}
		stringMatcher = matchers;

		if (selectedResource != null) {
			// Counts the matching descriptors that come before the selected one, giving its row in
			// the table. With pattern "*.vxml" and labels a.vxml, b.txt, c.vxml, selecting c.vxml
			// gives 1.
			int matchedIndex = 0;
			
			for (int j = 0; j < descriptorsSize; j++) {
				boolean bSet = false;
				
				if (patternString.length == 0) {
					if (descriptors[j].label.compareTo(selectedResource.getName()) == 0) {
						thisResourceIndex = matchedIndex;
						bSet = true;
					} else {
						matchedIndex++;
					}
				} else {
					for (int i = 0; i < patternString.length; i++) {
						// A label matches a pattern if it ends with the extension in its given
						// case or in upper case.
						if ((descriptors[j].label.endsWith(patternString[i].substring(1))) ||
							(descriptors[j].label.endsWith(patternString[i].substring(1).toUpperCase()))) {
							if (descriptors[j].label.compareTo(selectedResource.getName()) == 0) {
								thisResourceIndex = matchedIndex;
								bSet = true;
								break;
							} else {
								matchedIndex++;
							}
						}
					}
				}
				if (bSet) break;
			}
		}

		resourceNames.removeAll();
		startNewThread();
		fileNameField.setEditable(true);				
	}
	
	/**
	 * Method getImage returns the label provider's image for the first resource of the descriptor.
	 * @param info ResourceDescriptor
	 * @return Image
	 */
	private Image getImage(ResourceDescriptor info) {
		IResource resource = (IResource) info.resources.get(0);
		return labelProvider.getImage(resource);
	}
	
	/** 
	 * Method getSelection.
	 * @return IResource
	 */
	public IResource getSelection() {	
		// Returns the newest entry of the shared history. After Cancel this is whatever an earlier
		// OK stored.
		IResource aSelectedResource = null;			
		int lastResourceSize = lastResource.size();			
		if (lastResourceSize > 0) {			
			aSelectedResource = (IResource) lastResource.get(lastResourceSize - 1);								
		} 		
		return aSelectedResource;
	}

	/** 
	 * Method initDescriptors.
	 * @param resources IResource[]
	 */
	private void initDescriptors(IResource[] resources) {	
		
		if (resources != null) {														
			// convert resources into element descriptors
			descriptors = new ResourceDescriptor[resources.length];
			for (int i = 0; i < resources.length; i++) {
				IResource resource = resources[i];
				ResourceDescriptor d = new ResourceDescriptor();			
				d.label = resource.getName();
				d.resources.add(resource);
				descriptors[i] = d;
			}			

			Arrays.sort(descriptors);

			// remove duplicates
			descriptorsSize = descriptors.length;			
			if (descriptorsSize < 2) {
				return;
			}
						
			int currentId = 0;
			ResourceDescriptor lastDescriptor = descriptors[currentId];
			IResource lastResource = (IResource) lastDescriptor.resources.get(0);
			
			for (int i = 1; i < descriptorsSize; i++) {								
				ResourceDescriptor currentDescriptor = descriptors[i];
				IResource currentResource =	(IResource) currentDescriptor.resources.get(0);								
				if (!currentDescriptor.label.equals(lastDescriptor.label) || currentResource.getType() != lastResource.getType()) {
					// Different resource name or different type: create descriptor				
					descriptors[++currentId] = descriptors[i];
					lastDescriptor = descriptors[currentId];
					lastResource = (IResource) lastDescriptor.resources.get(0);
				} else {
					// Same resource name and type: add to resource list.				
					lastDescriptor.resources.add(currentDescriptor.resources.get(0));
				}
			}
			
			descriptorsSize = currentId + 1;		
		}
	}

	/**
	 * Method match.
	 * @param name String
	 * @return boolean
	 */
	private boolean match(String name) {
		for (int i = 0; i < stringMatcher.length; i++) {
			if (stringMatcher[i].match(name)) {
				return true;
			}
		} 

		// With no patterns, every name matches.
		if (stringMatcher.length == 0) {
			// No match but empty filter is OK.
			return true;
		}

		return false;
	}

	/**
	 * The ToolsGotoResourceDialog implementation of this Dialog method builds a
	 * name for the new resource (if provided) and tries to create a new file to
	 * hold that resource.
	 */
	public void okPressed() {	
		IFile     newFile      = null;
		IProject  newProject   = null;
		IFolder   newFolder    = null;
		StringBuffer  errMsg = new StringBuffer(80);
		
		// Check if need to create a new resource.		
		String newResource = fileNameField.getText();			
			
		// Without a chosen container no new file is built, and OK falls back to currentResource.
		if (thisProjectSelection != null) {
			Object selectedContainer = thisProjectSelection.getFirstElement();
			// A name without a dot gets the first pattern's extension, so "main" becomes
			// "main.vxml". A name ending in "." gets the extension without the dot, so "main."
			// becomes "main.vxml".
			if (newResource.indexOf(".") == -1) {
				if (patternString.length != 0) {
					newResource += patternString[0].substring(1);										
				}
			} else if (newResource.endsWith(".")) {
				// Filename ends with "." assume pattern[0] wishes to be used.
				if (patternString.length != 0) {
					newResource += patternString[0].substring(2);	
				}
			}
			
			if (selectedContainer instanceof IProject) {
				newProject = (IProject) selectedContainer;
				newFile = newProject.getFile(newResource);
			} else if (selectedContainer instanceof IFolder) {
				newFolder = (IFolder) selectedContainer;
				newFile = newFolder.getFile(newResource);
			}									
		}
								
		// If new file selected then just log it in last resource used - to be opened when dialog complete.
		if (newFile != null) {
			int bNullPatternCount = 0;
			String OKPatterns = ToolsResources.getResourceString("ToolsGotoResourceDialog.needExtension");
				
			// Fail if name does not end with one of the extensions we are allowed to use.
			for (int j = 0; j < patternString.length; j++) {
				String shortPattern = patternString[j].substring(1);
				if (!(newResource.endsWith(shortPattern)) && !(newResource.endsWith(shortPattern.toUpperCase()))) {
					bNullPatternCount++;
					OKPatterns = OKPatterns + "\n     " + shortPattern;
				}
			}
		
			// Rejected only when the name ends with none of the patterns. The >= 1 guard lets any
			// name through when there are no patterns.
			if ((bNullPatternCount >= 1) && (bNullPatternCount == patternString.length)) {						
				errMsg.append(ToolsResources.getResourceString("ToolsGotoResourceDialog.invalidFileMessage"));
				errMsg.append("\n\n" + OKPatterns);
				MessageDialog.openError(getShell(), title, errMsg.toString());
				return;
			}
				
			// Rejects names with nothing before the dot in the last backslash segment. For
			// ".vxml", lastIndexOf returns -1, so both sides equal 0.
			if (newResource.indexOf('.') == (newResource.lastIndexOf('\\') + 1)) {
				MessageDialog.openError(getShell(), title, ToolsResources.getResourceString("ToolsGotoResourceDialog.invalidFileMessage"));	
				return;
			}
			
			// Subfolders are typed with backslashes. A forward slash is refused.
			if (newResource.indexOf('/') != -1) {
				MessageDialog.openError(getShell(), title, ToolsResources.getResourceString("ToolsGotoResourceDialog.invalidFileSeparatorMessage"));	
				return;
			}
											
			// An existing file may still be chosen when creation is off.
			if (!newFile.exists() && !bAllowFileCreation) {
				MessageDialog.openError(getShell(), title, ToolsResources.getResourceString("ToolsGotoResourceDialog.cannotCreateMessage"));
				return;
			}
						
			if (!newFile.exists()) {
				String openMsg = ToolsResources.getResourceString("ToolsGotoResourceDialog.confirmFileCreation") + " " + newFile.getFullPath().toOSString();			
				String[] buttonLabels = new String[]{IDialogConstants.YES_LABEL, IDialogConstants.CANCEL_LABEL};
				// The button index becomes the return code. Yes is index 0, which equals
				// Window.OK, and it is also the default button.
				MessageDialog md = new MessageDialog(getShell(), title, null, openMsg, MessageDialog.QUESTION, buttonLabels, 0);
				md.open();
				
				int retval = md.getReturnCode();				
				
				if (retval != Window.OK) {
					return;
				} else {
					// Create a new filename and store if for later.
					ByteArrayInputStream content = new ByteArrayInputStream(new byte[0]);
					try {
						// Every folder named before the last backslash is created level by level
						// before the file.
						if (newResource.indexOf('\\') != -1) {
							// If folder(s) being used - need to ensure are created!							
							int lastSlashIndex = newResource.lastIndexOf("\\");
							String sFolderPath = newResource.substring(0, lastSlashIndex);
							StringTokenizer tokens = new StringTokenizer(sFolderPath, "\\");
							IFolder aFolder = null;
							
							// newFile is set only from a project or a folder, so exactly one of
							// these is non-null here.
							if (newProject != null) {
								aFolder = newProject.getFolder(tokens.nextToken());
							} else if (newFolder != null) {
								aFolder = newFolder.getFolder(tokens.nextToken());
							}
							
							// Check if the 1st level exists.
							 if (!aFolder.exists()) {
						    	aFolder.create(false, false, null);
						     }

							while (tokens.hasMoreTokens()) {
								String folderName = tokens.nextToken();								
								aFolder = aFolder.getFolder(folderName);									
								
								// check if next level exists.
						        if (!aFolder.exists()) {
						            aFolder.create(false, false, null);
						        }
							}
						}
						newFile.create(content, false, null);					
					} catch (CoreException e) {
						MessageDialog.openError(getShell(), title, e.getMessage());
						return;
					}
					currentResource = newFile;
				}				
			} else {
				currentResource = newFile;
			}			
		}
		
		// Only resources with an extension enter the history. Any older entry with the same
		// extension, ignoring case, is removed first, so each extension appears at most once.
		if ((currentResource != null) && (currentResource.getFileExtension() != null)) {
			int lastResourceSize = lastResource.size();
			
			if (lastResourceSize > 0) {		
				for (int i = lastResourceSize - 1; i >= 0; i--) {
					IResource resource = (IResource) lastResource.get(i);											
					if (resource.getFileExtension().equalsIgnoreCase(currentResource.getFileExtension())) {
						lastResource.remove(i);
						break;
					}
				}
			}
			lastResource.add(currentResource);
		}

		// Sets the OK return code and closes the dialog.
		super.okPressed();
	}

	/** 
	 * Method selectProject highlights the project specified in the filter (if any)
	 * for panel viewer as well as displays all resources in selected project that match filter (if any).
	 */
	private void selectProject() {
		TreeItem[] items = new TreeItem[1];
		Tree tree = treeViewer.getTree();
				
		if (tree != null) {
			// Just display project name and all it's contained resources.
			String projectName = null;
			try {
				projectName = currentProject.getDescription().getName();
			} catch (CoreException e1) {
				// Project description not available - no project name to match.
			}
				
			// The project is found by matching its label text to the project name. If no label
			// matches, or the description cannot be read, nothing is matched.
			TreeItem[] rootItems = tree.getItems();
			for (int i = 0; i < rootItems.length; i++) {
				if (rootItems[i].getText().equals(projectName)) {
					items[0] = rootItems[i];
					break;
				}
			}

			// Need to highlight the current project.
			tree.setSelection(items);
			// Reads the selection back so okPressed knows the target container.
			thisProjectSelection = (IStructuredSelection)treeViewer.getSelection();					
			displayResources(currentProject, null);
		}
	}

	/**
     * Takes a resource and selects it, maintaining the filters.
     * 
	 * @param aResource IResource
	 */
	private void selectResource(IResource aResource) {
		TreeItem[] items = new TreeItem[1];
		Tree tree = treeViewer.getTree();
		
		if (tree != null) {
			IProject aProject = aResource.getProject();
			String projectName = aProject.getName();

			TreeItem[] rootItems = tree.getItems();
			
			if (rootItems != null) {
				for (int i = 0; i < rootItems.length; i++) {
					if (rootItems[i].getText().equals(projectName)) {
						items[0] = rootItems[i];
						break;
					}
				}
			}

			// Need to expand our selection recursively.
			tree.setSelection(items);

			// Extract relative path name
			String relativeName = aResource.getProjectRelativePath().toString();
			// Walks the path one segment at a time, expanding each container and selecting the
			// child item with the next segment's label. The walk stops at the first segment with
			// no tree item.
			StringTokenizer tokens = new StringTokenizer(relativeName,"/");
			IContainer aContainer = null;

			while ((items[0] != null) && tokens.hasMoreTokens()) {
				IStructuredSelection aSelection = (IStructuredSelection)treeViewer.getSelection();
				Object p = aSelection.getFirstElement();
				
				if (p instanceof IContainer) {
						
					// Expanding makes the viewer create the child items that getItems reads next.
					treeViewer.setExpandedState(p, true);
					String token = tokens.nextToken();
					TreeItem[] childItems = items[0].getItems();
					items[0] = null;
					
					if (childItems != null) {	
						for (int i = 0; i < childItems.length; i++) {
							if (childItems[i].getText().equals(token)) {
								items[0] = childItems[i];
								break;
							}  
						}
					}		

					if (items[0] != null) {
						tree.setSelection(items);
					}		
					// Ends as the deepest container reached, which is where the list is shown.
					aContainer = (IContainer)p;				
					thisProjectSelection = aSelection;
				}					
			}
				
			// If this resource does not exist - we won't have a fileName set.
			if (!aResource.exists()) {
				aResource = null;
				currentResource = null;
			} else {
				resourceSelected = true;
				currentResource = aResource;
			}				
									
			if (aContainer != null) {
				displayResources(aContainer, aResource);
			} else if (aProject != null) {
				displayResources(aProject, aResource);				
			}
		}
	}

	/** 
	 * Method startNewThread creates a new thread to display resources of interest to user.
	 */
	private void startNewThread() {
		updateThread = new UpdateThread(this);
		updateThread.start();
	}
}
