/*
 * Lets the user check the workspace files to convert in a checkbox tree of projects, folders and
 * files, limited to four file extensions. A check-state listener keeps the tree consistent.
 * Checking a file or folder also checks every ancestor up to its project. Unchecking one walks
 * upward and unchecks each ancestor that no longer has a checked child. When Next is pressed on
 * this page, the dialog calls createVectorOfSelections and then getVector, so the wizard receives
 * only the checked files.
 */
package com.ibm.voicetools.conversion.vxml;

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
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.ui.internal.viewers.ResourceFilter;

/**
 * The second page of the Convert Wizard.
 * Lists available resources (projects/folders/files) in the workspace
 * The user has the abilility to browse through these,
 * So that they can select the file(s) to be converted.
 */
public class VXMLConversionWizardPage2 extends WizardPage {
    
    private VXMLConversionWizard conversionWizard;
    
    /**
     * Holds only IFile resources. The wizard keeps this same object through getVector, so a later
     * rebuild by createVectorOfSelections changes what the wizard holds.
     */
    public Vector selections = new Vector();
    
    int elementToRemove = 0;
    
    
	
    /**
     * Constructor for ConverstionWizardPage2.
     */
    public VXMLConversionWizardPage2( String pageName, String title, ImageDescriptor titleImage, VXMLConversionWizard converterWizard ) {
        super( pageName, title, titleImage );
        conversionWizard = converterWizard;
        // Starts incomplete; isPageComplete updates it on each check event.
        setPageComplete( false );
    }

    /**
     * (non-Javadoc)
     * All widgets for this page are created in this method.
     */

    public void createControl( Composite parent ) {
	PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.voicetools.sed.editor.doc.conversionvxml_selection");
        GridLayout layout = new GridLayout( 1, true );
        Group mainGroup = createGroup(parent, Messages.getString("VXMLConversionWizardPage2.grouplabel"));
        mainGroup.setLayout( layout );
        createLabel(mainGroup, Messages.getString("VXMLConversionWizardPage2.instructions"));
        createTree(mainGroup);
        setControl( mainGroup );
    }

   
    /**
     * @param parent a parent of this group.
     * @param label the text to show in this group.
     * @return a group created with the label text.
     */
    private Group createGroup( Composite parent, String label ) {
        Group group = new Group( parent, SWT.NONE );
        group.setLayout( new GridLayout());
        group.setText( label );
        GridData data = new GridData( GridData.FILL_HORIZONTAL );
        group.setLayoutData( data );
        return group;
    }

    /**
     * @param text a text to display on this label.
     * @param parent a parent of this group.
     * @return a label created with the text.
     */
    private Label createLabel( Composite parent, String text ) {
        Label label = new Label( parent, SWT.WRAP );
        label.setText( text );
        GridData gridData = new GridData(GridData.FILL_BOTH); 
		// A width hint of 0 lets the instruction text wrap to the group's width instead of
		// widening the dialog.
		gridData.widthHint = 0; 
		label.setLayoutData(gridData);
        return label;
    }
  
    /**
     * The viewer is static, so every instance of this page shares it, and the most recent call to
     * createTree replaces it.
     */
    private static CheckboxTreeViewer treeViewer;   
    
    private ToolsTreeContentProvider treeContentProvider;
    
	private Control createTree(Composite mainGroup) { 
	    
	    treeViewer = new CheckboxTreeViewer(mainGroup); 
	    treeContentProvider = new ToolsTreeContentProvider();
	    GridData gridData;
	    
        try {
            ResourcesPlugin.getWorkspace().getRoot().getProjects();
        		gridData = new GridData(GridData.FILL_BOTH);
        		// A height hint of 0 makes the tree take whatever height the layout gives it,
        		// rather than asking for the height of all its rows.
        		gridData.heightHint = 0;
        		treeViewer.setContentProvider(treeContentProvider);
        		treeViewer.setLabelProvider(new TreeLabelProvider());
        		// The tree is narrowed by a ResourceFilter built from the four extensions vxml,
        		// vxm, jsp and jsv.
        		treeViewer.addFilter(new ResourceFilter(new String[] {"vxml", "vxm", "jsp", "jsv"}, null));
        		// Hash lookup maps elements to tree items by equals and hashCode, so the
        		// listener's setChecked calls on resources find their items quickly.
        		treeViewer.setUseHashlookup(true);
        		// The workspace root is the invisible input, and the content provider supplies
        		// projects, folders and files beneath it.
        		treeViewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
        		treeViewer.getTree().setLayoutData(gridData);
        	
        } catch (Exception ex) {
        }

	    treeViewer.addCheckStateListener(new ICheckStateListener() {
	    		public void checkStateChanged(CheckStateChangedEvent e) {
	    		    Object o = e.getElement();	    		    	    	    
	    			 // Projects are not passed to checkAppropriateItems, because that method walks
	    			 // upward until it meets a project, and a project has none above it.
	    			 if ((o instanceof IFolder) || (o instanceof IProject)) {
	    			     if (e.getChecked()) { 
	    			         if (o instanceof IFolder)
	    			     	     checkAppropriateItems(o); 
	    			         treeViewer.setSubtreeChecked(o, true); 
	    			     } 
	    			     else 
	    			         if (!e.getChecked()) {
	    			             if (o instanceof IFolder) {
	    			                 treeViewer.setSubtreeChecked(o, false);
	    			                 IResource resource = (IResource)o;
	    			                 // A container is identified by its toString form, because
	    			                 // areItemsChecked compares that string against the parent of
	    			                 // each checked element.
	    			                 String folder = resource.getParent().toString();
	    			                 boolean items = areItemsChecked(folder);
	    			                 IContainer parent = resource.getParent();
	    			                 if (items == false)
	    			                	 unCheckAppropriateItems(parent, items);
	    			             }
	    			             treeViewer.setSubtreeChecked(o, false); 
	    			         }
	    			         // Only the element of the latest event sets completeness, so any
	    			         // check or uncheck of a folder or project marks the page incomplete.
	    			         isPageComplete(o);
	    			 }
	    			 
	    		     else 
	    		         if (o instanceof IFile) {
	    		             if (e.getChecked()) {
	    		                 // Checking a file checks all of its folders and its project, so
	    		                 // the tree shows the path down to every chosen file.
	    		                 checkAppropriateItems(o); 
	    		             } else {
	    		                 if (!e.getChecked()) {
	    		                     IResource resource = (IResource)o;
	    		                     String parent = resource.getParent().toString();
	    		                     boolean items = areItemsChecked(parent);
	    		                     IContainer parentContainer = resource.getParent();
	    		                     if (items == false) {
	    		                    	 unCheckAppropriateItems(parentContainer, items);  
	    		                    	 // This loop repeats the upward check from each ancestor.
	    		                    	 // For example, with project P, folder A, folder B and
	    		                    	 // file f: unchecking f when nothing else is checked in B
	    		                    	 // first unchecks B and moves up. The loop then
	    		                    	 // re-examines A and P in turn.
	    		                    	 while (!(parentContainer instanceof IProject)){
	    		                    	 	 String name = parentContainer.getParent().toString();
	    		                    	 	 items = areItemsChecked(name);
	    		                    	 	 parentContainer = parentContainer.getParent();
	    		                    	 	 if (items == false)
	    		        	                	  unCheckAppropriateItems(parentContainer, items);  	 	 	
	    		                    	 }
	    		                     }
	    		                 }
	    		             }
	    		             isPageComplete(o);
	    		         }
	    		 }   	    	 	    	    	
		});
	    
	    if(treeViewer.getTree().getItemCount() == 0) {
    		// An empty tree gets a gray background and a single red, grayed placeholder row. That
    		// row is added straight to the SWT tree, not through the viewer.
    		treeViewer.getTree().setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
    		TreeItem treeItem = new TreeItem(treeViewer.getTree(), SWT.NULL);
    		treeItem.setGrayed(true);
    		treeItem.setText(Messages.getString("VXMLConversionWizardPage2.nofilesfound"));
    	    treeItem.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
    	}
	    
    	return treeViewer.getControl();
    }
    
    /**
     * Precondition: the resource must lie inside a project. The walk checks each container from
     * the parent upward, stops at the project, and then checks the project itself.
     */
    private void checkAppropriateItems(Object o) {
    	   
    	   IResource resource = (IResource)o;
    	   IContainer parent = resource.getParent();
    	   while(!(parent instanceof IProject)){
    	       treeViewer.setChecked(parent, true);
    	       parent = parent.getParent();
    	   }
	   IProject project = resource.getProject();
	   treeViewer.setChecked(project, true);
    }
    
    /**
     * While no checked child remains, this unchecks the subtree of o and moves up one level,
     * recomputing items for the new container unless it is a project. If the walk ends on a
     * project with no checked child, the whole project is unchecked and the tree is collapsed.
     * When items is passed as true, the loop does not run.
     */
    private void unCheckAppropriateItems(Object o, boolean items) {
    	//Uncheck all parent elements as long as no files are checked.    		    
    	while(!items && !(o instanceof IProject)){ 
    	    //If row has no checked files under it, uncheck it     	     
    	    treeViewer.setSubtreeChecked(o, false); 
    	    o = ((IResource)o).getParent();
    	    if (!(o instanceof IProject)){
    	            items = areItemsChecked(o.toString());
    	    }
    	 }   
    	//If project has no checked files under it, uncheck all elements     	     
    	    if (o instanceof IProject && !areItemsChecked(((IResource)o).toString())) {
    	        treeViewer.setSubtreeChecked(o, false);
		   treeViewer.collapseAll();
	       }	    	         	   
    }
    
    /*
     * Loops through the checked elements of the tree to find out if any
     * children of the given folder have been checked.
     */
    private boolean areItemsChecked(String folder){
            boolean hasChecked = false;
    	    Object[] nodesChecked = treeViewer.getCheckedElements();    		    
    	    for (int i = 0; i < nodesChecked.length; i++) { 
    		    	IResource resource = (IResource)(nodesChecked[i]);
    		    	IContainer parent = resource.getParent();
    		    	if ((parent.toString().compareTo(folder) == 0) && (resource.toString().compareTo(folder) != 0))
    		    	    hasChecked = true;
    	    }
    	    return hasChecked;
    }

    public void createVectorOfSelections() {
        // The list is cleared first, so repeated Next presses do not add the same file twice.
        selections.clear();
	    Object[] nodesArray = treeViewer.getCheckedElements();
	    for (int i = 0; i < nodesArray.length; i++) {
	        IResource resource = (IResource)nodesArray[i];
			// Checked folders and projects are dropped here. They only mark the path to checked
			// files.
			if (resource instanceof IFile) 
			    selections.add(resource);
	    }
    }
	  
    private void isPageComplete(Object o) {
        IResource r = (IResource)o;
        // A file event makes the page complete, even when that file has just been unchecked.
        if (r instanceof IFile)
            this.setPageComplete(true);
        else
            this.setPageComplete(false);
    }  
       
    public Vector getVector() {
        return selections;
    }
    
    /**
     * Returns true when the Next button is enabled.
     */
    public boolean canFlipToNextPage() {
    	//If nothing has been checked, do not allow user to continue.
    	if (treeViewer.getCheckedElements().length == 0)
			return false;
    	else
	    	return true;
    }

    public IWizardPage getNextPage() {
        // The third page is null until the dialog's nextPressed calls createNewThirdPage, which
        // runs before super.nextPressed asks for it.
        return conversionWizard.getThirdPage();
    }
    public IWizardPage getPreviousPage() {
        // Back always leads to the welcome page that the wizard created in addPages.
        return conversionWizard.getFirstPage();
    }
    

    	
    	  
}
