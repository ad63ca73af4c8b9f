/*
 * Lets the user pick grammar files from a checkbox tree of the workspace, filtered by the source
 * grammar type chosen in a drop-down. Checking a file or folder also checks its ancestors up to
 * the project, and checking a folder or project checks its whole subtree; unchecking climbs upward
 * and unchecks each ancestor left with no checked child. On Next the dialog calls
 * createVectorOfSelections and reads getVector, so only checked files move on to the wizard. An
 * empty tree shows a red placeholder message instead.
 */
package com.ibm.voicetools.conversion.grammar;

import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.help.WorkbenchHelp;

public class GrammarConversionWizardPage2 extends WizardPage {

	private GrammarConversionWizard conversionWizard;
	/**
	 * Holds IFile objects only; it is rebuilt from the checked tree items on each
	 * createVectorOfSelections call.
	 */
	public Vector selections = new Vector();
	int elementToRemove= 0;
	int selectionIndex;
	/**
	 * Static, so every instance of this page shares one viewer and each createTree call replaces
	 * it; the dialog has the wizard build a new page each time it leaves Page1.
	 */
	private static CheckboxTreeViewer treeViewer;

	private TreeContentProvider treeContentProvider;
	/**
	 * Index 0 of this array is what the drop-down listener compares against to skip a reset when
	 * the type has not changed.
	 */
	private String[] treeFilterExtension = null;

	public GrammarConversionWizardPage2(String pageName, String title,
			ImageDescriptor titleImage, GrammarConversionWizard conversionWizard) {
		super(pageName, title, titleImage);
		this.conversionWizard = conversionWizard;
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		WorkbenchHelp.setHelp(parent, "com.ibm.voicetools.grammar.doc.conversiongrammar_selection"); //$NON-NLS-1$
		
		GridLayout gridLayout = new GridLayout(1, true);
	
		Group topLevel = createGroup(parent, Messages.getString("GrammarConversionWizardPage2.grouplabel")); //$NON-NLS-1$
		topLevel.setLayout(gridLayout);
	
		createLabel(topLevel, Messages.getString("GrammarConversionWizardPage2.instructions")); //$NON-NLS-1$
		
	
		createDropDown (topLevel);
		createTree (topLevel);						

		setControl(topLevel);
	}

	private Group createGroup(Composite parent, String text) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setText(text);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(data);
		return group;
		}
	
	private Label createLabel(Composite parent, String text) {
		Label localLabel = new Label(parent, SWT.WRAP);
		localLabel.setText(text);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 0;
		localLabel.setLayoutData(data);
		return localLabel;
	}

	private Combo createDropDown (Composite parent){
				final Combo combo = new Combo (parent,SWT.DROP_DOWN);
				combo .setItems (new String [] {"BNF", "JSGF", "SRGS XML", "SRGS ABNF"}); //$NON-NLS-1$
				combo.select (0);
				combo.setToolTipText  (Messages.getString("GrammarConversionWizardPage2.dropdownTooltip")); //$NON-NLS-1$
				setTreeFilterExtension(new String [] {"bnf"}); //$NON-NLS-1$
				
				combo.addSelectionListener(new SelectionListener(){
					public void widgetDefaultSelected(SelectionEvent e){}
					public void widgetSelected(SelectionEvent e){
					 	// Indexes 0 to 3 map to bnf, jsgf and jsg, grxml, and gram. Picking the
					 	// type already shown returns early so the checks survive: choosing JSGF
					 	// twice finds jsgf, which starts with jsg, and stops.
					 	if (combo.getSelectionIndex() == 0){	 		
					 		if (getTreeFilterExtension()[0].startsWith("bnf")){ //$NON-NLS-1$
					 			return;
					 		}
					 		else setTreeFilterExtension (new String [] {"bnf"}); //$NON-NLS-1$
					 	} 
					 	else 
					 	if (combo.getSelectionIndex() == 1){
					 		if (getTreeFilterExtension()[0].startsWith("jsg")){ //$NON-NLS-1$
					 			return;
					 		}
					 		else setTreeFilterExtension (new String [] {"jsgf","jsg"}); //$NON-NLS-1$ //$NON-NLS-2$
					 	}
					 	else 
					 	if (combo.getSelectionIndex() == 2){
					 		if (getTreeFilterExtension()[0].startsWith("grxml")){ //$NON-NLS-1$
					 			return;
					 		}
					 		else setTreeFilterExtension (new String [] {"grxml"}); //$NON-NLS-1$
					 	} 
					 	else 
					 	if (combo.getSelectionIndex() == 3){
					 		if (getTreeFilterExtension()[0].startsWith("gram")){ //$NON-NLS-1$
					 			return;
					 		}
					 		else setTreeFilterExtension (new String [] {"gram"}); //$NON-NLS-1$
					 	} 						 			 		 					 	
					 			// Clears all items and checks, restores the white background that
					 			// checkForNoItems may have set to gray, and leaves the page
					 			// incomplete until a file is checked again. Setting the input again
					 			// also drops the viewer's lookup of the removed items.
					 			treeViewer.setInput(treeViewer.getInput());
					 			treeViewer.getTree().setBackground (Display.getCurrent ().getSystemColor(SWT.COLOR_WHITE));
						 		treeViewer.refresh();	
						 		setPageComplete (false);
						 		checkForNoItems();
					}
				});
				return combo;
		
	}
	private Control createTree (Composite parent ){
		treeViewer = new CheckboxTreeViewer(parent);
		treeContentProvider = new TreeContentProvider ();	
		// Any exception while setting up the providers, filter or input is swallowed, and the
		// check listener below is still attached.
		try {
			ResourcesPlugin.getWorkspace().getRoot().getProjects();
			GridData data = new GridData(GridData.FILL_BOTH);
			// A zero height hint keeps the tree from demanding its full content height; FILL_BOTH
			// then sizes it to the space that is left.
			data.heightHint = 0;
		
			treeViewer.setContentProvider(treeContentProvider);		
			treeViewer.setLabelProvider(new TreeLabelProvider());
			treeViewer.addFilter (new TreeViewerFilter(conversionWizard));			  
			treeViewer.setUseHashlookup(true);
			treeViewer.setInput (ResourcesPlugin.getWorkspace().getRoot());			
			treeViewer.getTree().setLayoutData(data);
	    }
	    catch (Exception e){}		
		// Check listeners
		treeViewer.addCheckStateListener(new ICheckStateListener(){
				public void checkStateChanged(CheckStateChangedEvent event) {					
				    Object itemSelected = event.getElement();
				    // Folders and projects take this branch; afterwards isPageComplete marks the
				    // page incomplete for any of them.
				    if ((itemSelected instanceof IFolder) || (itemSelected instanceof IProject)){						        	
				    	if (event.getChecked()){						        			    		
				    		if (itemSelected instanceof IFolder) 
				    			checkAppropriateItems(itemSelected);	    							        			    	
				    		// Expanding all levels first creates the items below, since
				    		// setSubtreeChecked only changes tree items that already exist.
				    		treeViewer.expandToLevel   (itemSelected,AbstractTreeViewer.ALL_LEVELS);
				    		treeViewer.setSubtreeChecked (itemSelected, true);
				    	}
				    	else 
				    	if (event.getChecked() == false){
					        String parent = "";				        //$NON-NLS-1$
					        boolean items = false;				    			        				          				        
				    		if (itemSelected instanceof IFolder){					        		
			    				treeViewer.collapseToLevel (itemSelected, AbstractTreeViewer.ALL_LEVELS);					    		 				    					
					    		treeViewer.setSubtreeChecked (itemSelected, false);
					    		// Once the folder's subtree is unchecked, areItemsChecked tells
					    		// whether any sibling under the same parent is still checked; if
					    		// none is, the ancestors are unchecked upward.
					    		parent = ((IFolder)itemSelected).getParent().toString();					    		
					    		items = areItemsChecked (parent);							    										    	
								IResource selectionResource = (IResource)itemSelected;
								IContainer container = selectionResource.getParent();
								if (!items)						    	
									unCheckAppropriateItems ((Object)container,items);
					        }		
				    		// Repeated here so that a project, which skips the folder branch, is
				    		// also collapsed and cleared.
				    		treeViewer.collapseToLevel (itemSelected, AbstractTreeViewer.ALL_LEVELS);
				    		treeViewer.setSubtreeChecked (itemSelected, false);				    			
				    	}		        				        
				    	isPageComplete(itemSelected); 
				    }
				    else 
				    if (itemSelected instanceof IFile){
				    	boolean items = false;
				        if (event.getChecked()){							        		
				        	checkAppropriateItems(itemSelected);							        	
				        }
				        else
				        if (event.getChecked() == false){
				        	String parent = ""; //$NON-NLS-1$
				        	parent = ((IFile)itemSelected).getParent().toString();
				        	// The event fires after the check state changed, so the file is no
				        	// longer among the checked elements. For example, unchecking a.bnf
				        	// while b.bnf in the same folder stays checked finds a checked
				        	// sibling, and every ancestor keeps its mark.
				        	items = areItemsChecked (parent);							    										    	
				        	IResource selectionResource = (IResource)itemSelected;			        	
				        	IContainer container = selectionResource.getParent();			        	
				            if (!items){
				            	unCheckAppropriateItems ((Object)container,items);
				            	// Climbs from the file's folder to the project, unchecking each
				            	// level whose children are all unchecked.
				            	while (!(container instanceof IProject)){
				            		parent = ""; //$NON-NLS-1$
				            		parent = ((IResource)container).getParent().toString();
				            		items = areItemsChecked (parent);
				            		container = ((IResource)container).getParent();
				            		if (!items)				            	
				            			unCheckAppropriateItems ((Object)container,items);							        	 
				            	}
				            }
				        }					    				        						        	
				        // Any file event marks the page complete, even an uncheck that leaves
				        // nothing checked; the Next button follows canFlipToNextPage instead.
				        isPageComplete (itemSelected);
					}						        				        
				}
			}
		);
		    	   
		  checkForNoItems();
		  return treeViewer.getControl(); 
	}
		
	private void checkForNoItems(){
		// The placeholder is a bare TreeItem with no element behind it, added only when the filter
		// left the tree empty.
		if (treeViewer.getTree().getItemCount() == 0){ //No files of the required type to check
    		treeViewer.getTree().setBackground  (Display.getCurrent ().getSystemColor(SWT.COLOR_GRAY));
    		TreeItem item0 = new TreeItem(treeViewer.getTree(), SWT.NONE);
    		item0.setGrayed(true); 
    		item0.setText   (Messages.getString("GrammarConversionWizardPage2.nofilesfound")); //$NON-NLS-1$
    		item0.setForeground (Display.getCurrent().getSystemColor (SWT.COLOR_RED));
    		setPageComplete(false);		         		
		}
	}
		
	/**
	 * Precondition: element is a file or folder inside a project, so walking getParent reaches an
	 * IProject; every folder on the way and the project end up checked.
	 */
	private void checkAppropriateItems(Object element) {
		IContainer parent = ((IResource)element).getParent();						    				        	
		while (!(parent instanceof IProject)){						    					    		
			treeViewer.setChecked ((Object)(parent),true);
			parent = ((IResource)parent).getParent();
		}
		IProject project = (((IResource)element).getProject());						    					    		
		treeViewer.setChecked ((Object)(project),true);			
	}		

	/**
	 * While items is false, unchecks and collapses container, moves up and recomputes items from
	 * the new level's checked children; the project is unchecked only if none of its children stay
	 * checked. For example, unchecking the last file in P/a/b clears b, then a if it holds nothing
	 * else checked, then P if no other child is checked.
	 */
	private void unCheckAppropriateItems(Object container, boolean items) {
		Object parent;
		while (!items && !(container instanceof IProject)){
			treeViewer.setSubtreeChecked (container, false);
			treeViewer.collapseToLevel (container, AbstractTreeViewer.ALL_LEVELS);
			container = ((IResource)container).getParent();
			if (!(container instanceof IProject)){
				items = areItemsChecked(((IResource)(container)).toString());
			}
		}
		if (container instanceof IProject){
			parent = ((IResource)container).toString();
			items = areItemsChecked ((String)parent);
			if (!items){
				treeViewer.setSubtreeChecked (container, false);
				treeViewer.collapseAll();
			}
		}
	}

	/**
	 * Compares toString values rather than identities: the result is true when some checked
	 * element's parent string equals parent and the element is not that parent itself.
	 */
	private boolean areItemsChecked(String parent){							    		
		boolean items = false;
		Object[] children = treeViewer.getCheckedElements();
		for(int j = 0; j < children.length; j++) {
			String path = ((IResource)children[j]).getParent().toString();					    					
			if (path.compareTo(parent) == 0){						    					
				if (!(((IResource)children[j]).toString().compareTo(parent) == 0)){
					items = true;	
				}
			}
		}
		return items;					    	
	}
	
	public void createVectorOfSelections (){
			// Clearing first means that returning to this page and pressing Next again rebuilds
			// the list instead of appending to it.
			selections.clear();
			Object[] selectionArray = treeViewer.getCheckedElements();
			for(int i =0; i< selectionArray.length; i++) { 
				IResource container = (IResource)selectionArray[i];	
				if (container instanceof IFile)
					selections.add(container);	        	
			}
	}

	private void isPageComplete(Object itemSelected){
	   	 if ((itemSelected instanceof IFile)){
	    	setPageComplete (true);
	    }
	    else {
	    		setPageComplete (false);
	   	}
		
	 }
	 
	public Vector getVector(){
		return selections;
	}
	
 	public boolean canFlipToNextPage() {
 		// Counts folders and projects too, so Next can be enabled while no file is checked.
 		if (treeViewer.getCheckedElements().length == 0){
 			return false;
 		}
 		else {
 			return true;
 		}
 	}	
 
	 public IWizardPage getNextPage() {
		 return conversionWizard.getThirdPage();
	 }
	 
	 public IWizardPage getPreviousPage() {
		return conversionWizard.getFirstPage();
	}

	private void setTreeFilterExtension(String[] ext){
		this.treeFilterExtension= ext;
	}

	protected String[] getTreeFilterExtension(){
		return this.treeFilterExtension;
	}
}
