package com.ibm.voicetools.migration.lexicon;

import com.ibm.voicetools.conversion.audio.TreeLabelProvider;
import com.ibm.voicetools.ide.utilities.ToolsTreeContentProvider;

import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wst.common.ui.internal.viewers.ResourceFilter;
import org.eclipse.ui.PlatformUI;

public class LexiconMigrationWizardPage2 extends WizardPage {
	private LexiconMigrationWizard migrationWizard;
	
	// Vector that contains the files chosen from the tree
	public Vector selections = new Vector();
	int elementToRemove = 0;
	int selectionIndex;
	/**
	 * This is static, so all instances of this page share one viewer, and each createTree call
	 * replaces it.
	 */
	private static CheckboxTreeViewer treeViewer;
	
	private ToolsTreeContentProvider treeContentProvider;
    private String[] treeFilterExtension = null;

	
	public LexiconMigrationWizardPage2(String pageName, String title, ImageDescriptor titleImage, LexiconMigrationWizard migrWizard) {
		super(pageName, title, titleImage);

		migrationWizard=migrWizard;
		setPageComplete( false);
	}





public void createControl(Composite parent) {
	
	PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.voicetools.migration.lexicon.doc.lex_migration_files");
	
	GridLayout layout = new GridLayout(1, true);
	Composite composite = createGroup(parent, Messages.getString("LexiconMigrationWizardPage2.grouplabel"));
	composite.setLayout(layout);
	
	//Label text area
	createLabel(composite, Messages.getString("LexiconMigrationWizardPage2.instructions"));

	createTree(composite);

	setControl(composite);
	composite.setFocus();
}




private Group createGroup(Composite parent, String title) {
	Group group = new Group(parent, SWT.NONE);
	GridLayout layout = new GridLayout();
	group.setLayout(layout);
	group.setText(title);
	group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));	
	return group;

}

private Label createLabel(Composite parent, String txt) {
	Label label = new Label(parent, SWT.WRAP);
	label.setText(txt);
	GridData data = new GridData(GridData.FILL_BOTH);
	data.widthHint = 0;
	label.setLayoutData(data);
	return label;
}

private Control createTree(Composite parent) {
	// create check box tree viewer
	treeViewer = new CheckboxTreeViewer(parent);
	
	// Set these extensions here
	setTreeFilterExtension(new String[]{"lxml","lexml", "pls"});
	
	//Remove any old elements
	treeViewer.getTree().removeAll();
	treeViewer.getTree().setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	
	//document root refresh
	treeViewer.refresh();
	setPageComplete(false);
	
	// Create ContentProvider and LabelProvider instances
	treeContentProvider = new com.ibm.voicetools.ide.utilities.ToolsTreeContentProvider();
	  // get the workspace
	  try {
		  // now get all the projects
		ResourcesPlugin.getWorkspace().getRoot().getProjects();
		
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 0;
				
		// ContentProvider is set
		treeViewer.setContentProvider(treeContentProvider);
				
		// LabelProvider is set
		treeViewer.setLabelProvider(new TreeLabelProvider());
	
		// Filters are set
		treeViewer.addFilter(new ResourceFilter(getTreeFilterExtension(), null));
	
		// Hash lookup speeds up finding the tree item for an element, which setChecked and
		// setSubtreeChecked do on every check event.
		treeViewer.setUseHashlookup(true);
			
		// Input is set
		treeViewer.setInput(ResourcesPlugin.getWorkspace().getRoot());

		//The data layout is set
		treeViewer.getTree().setLayoutData(data);
		
	} catch (Exception e) {}

	//Listeners added for checkBox
	treeViewer.addCheckStateListener(new ICheckStateListener() {
		public void checkStateChanged(CheckStateChangedEvent event) {
		    Object element = event.getElement(); // "iresource" object
			
			// Checking a folder or project checks its whole subtree, and checking a folder also
			// checks its ancestors up to the project. Unchecking a folder clears its subtree and
			// then clears each ancestor left with no checked children.
			if (element instanceof IFolder || element instanceof IProject) {		
				if (event.getChecked() == true) 
				 {
					if (element instanceof IFolder)
					checkAppropriateItems(element);
					
					treeViewer.setSubtreeChecked(element,true);
				 }
			 else{
					if(event.getChecked() == false){				
						if (element instanceof IFolder){  // to check if there are any elements are still selected
							treeViewer.setSubtreeChecked(element,false);
							String val = ((IFolder)element).getParent().toString();
							boolean x=areItemsChecked(val);
							Object yy=((IResource)element).getParent(); // variable for transferring elements to uncheckAppropriate items
							if(!x){
								unCheckAppropriateItems(yy, x);
							}
							
						}
						treeViewer.setSubtreeChecked(element,false);
					  }
				}
				// The page is complete only when the last toggled element is a file, so toggling a
				// folder or project marks it incomplete.
				isPageComplete(element);
			}
			else{			
				// Checking a file checks all its ancestors. Unchecking walks up toward the project
				// and clears each ancestor that no longer has a checked child.
				if (element instanceof IFile) {
					if (event.getChecked() == true) {
						checkAppropriateItems(element);
						}
					else {
						if (event.getChecked() == false){
							String val2 = ((IResource)element).getParent().toString();
							boolean y = areItemsChecked(val2);
							IContainer zz = ((IResource)element).getParent();  // variable for transferring elements
							
							if (y==false){
								unCheckAppropriateItems(zz, y);
								while(!(zz instanceof IProject)){
									String w = ((IResource)zz).getParent().toString();
									boolean k = areItemsChecked(w);
									zz = ((IResource)zz).getParent();
									if (k==false){
										unCheckAppropriateItems(zz, k);
									}
								}
							}
						}
					} //end of else
					isPageComplete(element); 
				}//end of if
		
			} //end of else
		} // end of checkState Changed
	});
    // This runs after the input is set, so an empty tree gets a grayed placeholder item instead.
    checkForNoItems();
	return treeViewer.getControl();
}

//to check if any files exist in the tree display
private void checkForNoItems() {
		if (treeViewer.getTree().getItemCount() == 0)
		{
			treeViewer.getTree().setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
			TreeItem temp = new TreeItem(treeViewer.getTree(), SWT.NONE);
			temp.setGrayed ( true );
			temp.setText(Messages.getString("LexiconMigrationWizardPage2.nofilesfound"));
			temp.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
			setPageComplete (false);			
		}
}


// This method will selelct all the parent container items of an element
private void checkAppropriateItems(Object element){
	
	// The walk goes from the parent up to, but not including, the project, and then the project is
	// checked. For example, for P/a/b/x.lxml it checks b, then a, then P. This is only called with
	// folders and files, so a parent always exists.
	IContainer x = ((IResource)element).getParent();  // variable for transferring elements
	while(!(x instanceof IProject)){
		treeViewer.setChecked(x, true);
		x = ((IResource)x).getParent();
		}
		IProject project = ((IResource)element).getProject();
		treeViewer.setChecked(project, true);

}//end of method


//This method will disselect all the parent containers of an element if none of the children are selected.
private void unCheckAppropriateItems(Object element, boolean y){
	// A y of false on entry means element has no checked children. Containers are cleared upward
	// while that holds, and the loop stops at the project.
	while (((y != true) && !(element instanceof IProject))){
		treeViewer.setSubtreeChecked(element, false);
		element = ((IResource)element).getParent();
		if (!(element instanceof IProject)){
			y = areItemsChecked(element.toString());
		}
	}
	// The project is cleared, and the tree collapsed, only if nothing under it is still checked.
	if ((element instanceof IProject) && (areItemsChecked(((IResource)element).toString()) != true)){
		treeViewer.setSubtreeChecked(element,false);
		treeViewer.collapseAll();		
	}
}//end of method


// To check if an element contains any more selected children
private boolean areItemsChecked(String val ){
	// Parents are matched by toString, so val must be a container's toString as produced by
	// getParent().toString(). The result is true when any checked element has that parent and is
	// not the container itself.
	boolean n= false;
	Object[] checked = treeViewer.getCheckedElements();
	for (int j=0; j<checked.length; j++){
			String selected = ((IResource)checked[j]).getParent().toString();
			if (selected.compareTo(val)==0){
				if(((IResource)checked[j]).toString().compareTo(val) != 0){
					n = true;
				}
			}
		}
return n;
}//end of method


	public void createVectorOfSelections() {
		
		// The list is rebuilt from scratch from the current check state, keeping only files.
		selections.clear();
		Object[] checked = treeViewer.getCheckedElements();
		for (int i=0; i < checked.length; i++) {
			IResource resource = (IResource) checked[i];
			if (resource instanceof IFile) {
				selections.add(resource);
			}
		}
	}//end of method
	
	private void isPageComplete(Object file){
		  if ((file = (IResource)file) instanceof IFile){
		  	  setPageComplete (true);
		  } 
		  else{
		  	setPageComplete (false);
		  }
	}//end of method
	  
	public Vector getVector(){
		return (selections);
	}


	public boolean canFlipToNextPage()
	{
		// This ignores the page-complete flag, so Next follows only the checked count.
		if (treeViewer.getCheckedElements().length == 0 ){
			return (false); // only go to the next page if something is checked
		}
		
		return(true);	
	}
	
	public IWizardPage getNextPage() 
	{
		return(migrationWizard.getthirdPage());
	}


	public IWizardPage getPreviousPage() {
		// Goto to previous page
		return(migrationWizard.getFirstPage());
	}

	/**
	 * Sets the tree filter extension.
	 * @param treeFilterExtension the treeFilterExtension to set
	 */
	private void setTreeFilterExtension(String[] treeFilterExtension) {
		this.treeFilterExtension = treeFilterExtension;
	}

	/**
	 * Gets the treeFilterExtension.
	 * @return The tree filter extension
	 */
	protected String[] getTreeFilterExtension() {
		return treeFilterExtension;
	}

}//end of class
