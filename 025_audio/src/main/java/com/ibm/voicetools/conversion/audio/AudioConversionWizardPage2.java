package com.ibm.voicetools.conversion.audio;

import com.ibm.voicetools.ide.utilities.ToolsTreeContentProvider;

import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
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
import org.eclipse.ui.PlatformUI;

public class AudioConversionWizardPage2 extends WizardPage {
    
	private AudioConversionWizard conversionWizard;				   
    public Vector selections = new Vector();
    int elementToRemove = 0;
	int selectionIndex;

    /**
     * Static, so each new page 2 replaces the viewer that all instances, and every listener below,
     * use.
     */
    private static CheckboxTreeViewer treeViewer;
    private ToolsTreeContentProvider treeContentProvider;
	private String [] treeFilterExtension = null;
	    		
	/**
	 * AudioConversionWizardPage2 constructor
	 * 
     * @param pageName page name
     * @param title title to be used on this wizard page
     * @param titleImage an optional Image for this wizard page
     * @param newConverterWizard is the wizard which contains this page
	 */
	public AudioConversionWizardPage2(String pageName, String title, ImageDescriptor titleImage,
			AudioConversionWizard newConverterWizard) {
		super(pageName, title, titleImage);

		conversionWizard = newConverterWizard;
		// Stays incomplete until a file is checked.
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
	            "com.ibm.voicetools.audio.doc.audio_conversion"); //$NON-NLS-1$
	    
		GridLayout topLayout = new GridLayout(1, true);
		
		Group firstGroup = createGroup(parent, Messages.getString("AudioConversionWizardPage2.grouplabel")); //$NON-NLS-1$
		firstGroup.setLayout(topLayout);
		
		Label firstLabel = createLabel(firstGroup, Messages.getString("AudioConversionWizardPage2.instructions")); //$NON-NLS-1$
		
		Combo firstCombo = createDropDown(firstGroup);
		
		Control firstTree = createTree(firstGroup);
		
        setControl(firstGroup);
	}
	
	private Group createGroup(Composite parent, String labelTitle) {
	    Group newGroup = new Group(parent, SWT.NONE);
	    newGroup.setLayout(new GridLayout());
	    newGroup.setText(labelTitle);
	    newGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    return newGroup;
	}
	
	private Label createLabel(Composite parent, String labelTitle) {
	    Label newLabel = new Label(parent, SWT.WRAP);
	    newLabel.setText(labelTitle);
	    GridData newGridData = new GridData(GridData.FILL_BOTH);
	    newGridData.widthHint = 0;
	    newLabel.setLayoutData(newGridData);
	    return newLabel;
	}		
	
	private Combo createDropDown(Composite parent) {
		final Combo combo = new Combo(parent, SWT.DROP_DOWN);
		// Item order must match the index checks in the listener and the SRC_AUDIO constants of
		// the wizard.
		combo.setItems(new String[] {"wav", "au", "vox", "ulw"});
		combo.select(0);
		combo.setToolTipText(Messages.getString("AudioConversionWizardPage2.dropdownTooltip")); //$NON-NLS-1$
		// Keeps the stored extension in step with the default item.
		setTreeFilterExtension(new String[] {"wav"}); /* allow default selection to be wav */		
		
		combo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				/**
				 * When selection has changed, need to collapse all trees, deselect all nodes,
				 * and reset the color of the tree back to white (if "no files found" was
				 * previously indicated in the tree
				 */
				if (combo.getSelectionIndex() == 0) {
					// Reselecting the current format returns early and keeps the existing checks.
					if ((getTreeFilterExtension())[0].startsWith("wav")) {
						return;
					}
					setTreeFilterExtension(new String[] {"wav"});
				} else if (combo.getSelectionIndex() == 1) {
					if ((getTreeFilterExtension())[0].startsWith("au")) {
						return;
					}					
					setTreeFilterExtension(new String[] {"au"});
				} else if (combo.getSelectionIndex() == 2) {
					if ((getTreeFilterExtension())[0].startsWith("vox")) {
					    return;
					}
				    setTreeFilterExtension(new String[] {"vox"});
				} else if (combo.getSelectionIndex() == 3) {
					if ((getTreeFilterExtension())[0].startsWith("ulw")) {
					    return;
					}
				    setTreeFilterExtension(new String[] {"ulw"});
				}
								
				treeViewer.collapseAll();
				treeViewer.setAllChecked(false);
				treeViewer.getTree().setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				// refresh re-runs the viewer's filters; checkForNoItems must come after it so it
				// sees the refiltered tree.
				treeViewer.refresh();
				setPageComplete(false);
			
				checkForNoItems();
			}

			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		return combo;
	}	
	
	private Control createTree(Composite parent) {		
		treeViewer = new CheckboxTreeViewer(parent);
		treeContentProvider = new ToolsTreeContentProvider();
		IProject [] projects;		
		
		try {
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			projects = root.getProjects();

			GridData treeGridData = new GridData(GridData.FILL_BOTH);
			// A zero height hint lets the tree take the space FILL_BOTH gives it instead of sizing
			// to its content.
			treeGridData.heightHint = 0;

			treeViewer.setContentProvider(treeContentProvider);			
			treeViewer.setLabelProvider(new TreeLabelProvider());
			treeViewer.addFilter(new TreeViewerFilter(conversionWizard));
			treeViewer.setUseHashlookup(true);
			treeViewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
			treeViewer.getTree().setLayoutData(treeGridData);
		} catch (Exception e) {}
		
		treeViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object element = event.getElement();

				/**
				 * If clicking on a folder or a project, then just do the default functionality
				 * (i.e. select any children & parents for visual feedback.
				 */
				if (element instanceof IFolder || element instanceof IProject) {
				    // Default functionality
				    if (event.getChecked() == true) {
				        /** 
				         * The folder being selected is not a project, so select down from that of any children
				         * and also select up to the current project
				         */
				        if (element instanceof IFolder) 
				            checkAppropriateItems(element);
				        // For a folder, its ancestors are checked first; a project only gets its
				        // own subtree checked.
				        treeViewer.setSubtreeChecked(element, true);				        
				    }
				    else if (event.getChecked() == false) {
				        /**
				         * The folder being selected is not a project, so deselect down from that of any children
				         * and also deselect up to the current project
				         */
						if (element instanceof IFolder) {
						    treeViewer.setSubtreeChecked(element, false);
		                    // Parents are matched by their string form, since areItemsChecked
		                    // compares strings.
		                    String text = ((IFolder)element).getParent().toString();                    
		                    boolean found = areItemsChecked(text);                   
		                    IResource parent = ((IFolder)element).getParent();
		                    if (!found)
		                        unCheckAppropriateItems(parent, found);
						}
						
						// Runs for projects as well as folders; for a folder the subtree is
						// already unchecked.
						treeViewer.setSubtreeChecked(element, false);
				    }
				    // Completion follows whether any file remains checked.
				    isPageComplete(element);
				}
				/**
				 * Also check to ensure that the element that is being selected is a file
				 * (this is, of course by default).  If it is, then we need to deselect not
				 * only the file but any parent folders/project which do not have files 
				 * that are selected (as long as none of the parent's child items are 
				 * selected).  When the element is deselected (unchecked), then need to
				 * make sure that if this is the only checked item within its parent and also
				 * do it up the hierarchy.  Make sure to check first whether a lower level
				 * item is checked and if so, do not unCheck anything and break out of the loop.
				 */
				else if (element instanceof IFile) {
				    if (event.getChecked() == true) {
				        /**
					     * Check the parent folders and project of the file as well.
				         */
						checkAppropriateItems(element);
				    }
				    else if (event.getChecked() == false) {
						/** we have the file unchecked, so glob onto
						 * this parent and walk up the chain to 
						 * initial highest order parent and unCheck others
						 */
				    	String text = ((IFile)element).getParent().toString();
			            boolean found = areItemsChecked(text);
			            IResource parent = ((IResource)element).getParent();
			            if (!found) {
			                unCheckAppropriateItems(parent, found);
			                // Walks up to the project, unchecking each ancestor that has no other
			                // checked child.
			                while (!(parent instanceof IProject)) {
			                    String parentText = parent.getParent().toString();
			                    boolean parentFound = areItemsChecked(parentText);
			                    parent = parent.getParent();
			                    if (!parentFound)
			                        unCheckAppropriateItems(parent, parentFound);
			                }
			            }
			        }
				    isPageComplete(element);
				}
			}	
		});
		
		checkForNoItems();		
		return treeViewer.getControl();
	}
	
	/**
	 * Check for no items in case user selects wrong audio format and
	 * it doesn't match any of the available files in the workspace.
	 */
	private void checkForNoItems() {
		// The placeholder is a plain TreeItem, not a resource element of the viewer.
		if (treeViewer.getTree().getItemCount() == 0) {
			treeViewer.getTree().setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
			TreeItem item = new TreeItem(treeViewer.getTree(), SWT.NONE);
			item.setGrayed(true);
			item.setText(Messages.getString("AudioConversionWizardPage2.nofilesfound"));
			item.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
			setPageComplete(false);
		}
	}
	
	/**
	 * Check the parent items starting from this file down to the respective project
	 * because if they set a file and not its project, then they won't see it.  So
	 * double check that the entire path for the item is checked.
	 */
	private void checkAppropriateItems(Object element) {
		// Called only for files and folders, so the walk reaches a project; the project is checked
		// after the loop.
		IResource parent = ((IResource)element).getParent();

		while (!((parent) instanceof IProject)) {
		    treeViewer.setChecked(parent, true);
		    parent = parent.getParent();
		}
		
		IProject project = ((IResource)element).getProject();
	    treeViewer.setChecked((Object)project, true);
	}

	/**
	 * Do the actual unCheck on the appropriate items in each parent of the
	 * passed-in resource (or folder).
	 */
    private void unCheckAppropriateItems(Object parent, boolean found) {
        // Climbs while the current parent has no checked children, unchecking each subtree, and
        // stops at the project.
        while (((found) == false && (!((parent) instanceof IProject)))) {            
            treeViewer.setSubtreeChecked(parent,false);
            parent = ((IResource)parent).getParent();            
            if (!(parent instanceof IProject)) {
                String text2 = parent.toString();
                found = areItemsChecked(text2);
            }
        }
        // The project is unchecked only when nothing under it remains checked.
        if ((parent instanceof IProject) && !areItemsChecked(((IResource)parent).toString())) {
            treeViewer.setSubtreeChecked(parent,false);
            treeViewer.collapseAll();
        }
    }
    
    /**
     * Verify that indeed there are checked items for any given parent (either folder or project).
     */
    private boolean areItemsChecked(String string) {
        // An element counts when its parent's string form equals the given one and its own does
        // not.
        boolean found = false;
        
        Object [] newSelections = treeViewer.getCheckedElements();
        for (int i=0; i < newSelections.length; i++) {
            if (((IResource)newSelections[i]).getParent().toString().compareTo(string) == 0) {
                if (((IResource)newSelections[i]).toString().compareTo(string) != 0) {
                    found = true;
                }
            }
        }
        return found;
    }
	
	public void createVectorOfSelections() {
	    // Cleared first so going Next again does not add the same files twice.
	    selections.clear();
		
	    /**
		 * getCheckedElements() returns folders and projects AND the
		 * file(s).  Folders and projects can be checked so that 
		 * visual feedback is given to the user but just do not record them
		 * in the array of checked elements.
		 */
	    Object [] newSelections = treeViewer.getCheckedElements();
		for (int i=0; i < newSelections.length; i++) {
		    IResource resource = (IResource)newSelections[i];
			if (resource instanceof IFile) {
			    selections.add(resource);
			}
		}
	}

	private void isPageComplete(Object element) {
		setPageComplete(hasCheckedFile());
	}

	private boolean hasCheckedFile() {
		Object [] checked = treeViewer.getCheckedElements();
		for (int i=0; i < checked.length; i++) {
			if (checked[i] instanceof IFile) {
				return true;
			}
		}
		return false;
	}
	
	public Vector getVector() {
	    return selections;
	}
	
	public boolean canFlipToNextPage() {
		// Only a checked file enables Next.
		if (!hasCheckedFile()) {
			return false;
		}		
		return true;
	}

	public IWizardPage getNextPage() {
		return conversionWizard.getThirdPage();
	}
	
	public IWizardPage getPreviousPage() {
	    return conversionWizard.getFirstPage();
	}
	
    private void setTreeFilterExtension(String [] newTreeFilterExtension) {
    	treeFilterExtension = newTreeFilterExtension;
    }
    
    protected String [] getTreeFilterExtension() {
    	return treeFilterExtension;
    }

}
