/*
 * Edit part for a processing node in the call-flow diagram. It builds a ProcessingFigure, copies
 * the Processing model's text, id, alias and processing file into it on each refresh, and lays out
 * the model's LogicLabel children along the figure's right side. Dropping a workspace file records
 * its project-relative path on the model. Opening the node, from a click in its audio area or a
 * change of the processing-file property, does one of two things. Texts ending in "rdc" or "rdg"
 * show the RDC property dialog, and "rdg" also creates a linked .cfb file; any other text opens
 * the referenced file in a workbench editor. The current LogicEditor supplies paths, shell and
 * workbench page throughout.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.LogicWizardPage1;
import com.ibm.voicetools.callflow.designer.figures.FigureFactory;
import com.ibm.voicetools.callflow.designer.figures.LogicColorConstants;
import com.ibm.voicetools.callflow.designer.figures.ProcessingFigure;
import com.ibm.voicetools.callflow.designer.model.LogicLabel;
import com.ibm.voicetools.callflow.designer.model.Processing;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;
import com.ibm.voicetools.callflow.designer.propertypages.RDCPropertyDialog;
import com.ibm.voicetools.customcomponents.treepropertypages.TreePropertyPageContributorManager;

import java.beans.PropertyChangeEvent;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.ViewportExposeHelper;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.internal.dialogs.PropertyPageManager;
import org.eclipse.ui.part.FileEditorInput;

public class ProcessingEditPart extends EditableEditPart
{
	/**
	 * Static, so shared by all instances; getAdapter resolves it by name on first use and reuses
	 * it afterwards.
	 */
	static Class exposeHelperClass;
	static Class anchorProviderClass;
	
	/**
	 * Each adapter check is a separate if, so the RDC filter is answered before either class is
	 * loaded; any adapter not matched falls through to the superclass.
	 */
	public Object getAdapter(Class adapter) {
		
		// the RDC property pages ask whether this node is a reusable dialog component ("rdc")
		if (adapter == IActionFilter.class)
			return new IActionFilter() {
				public boolean testAttribute(Object target, String name, String value) {
					// Matches only attribute "rdc", comparing the string form of isRDC, e.g. value
					// "true" matches only while isRDC is true.
					return "rdc".equals(name) && String.valueOf(((Processing) getModel()).isRDC).equals(value);
				}
			};

		// Viewport expose helper
			if(exposeHelperClass == null) {
				try {
					exposeHelperClass = Class.forName("org.eclipse.gef.ExposeHelper");
				} catch(ClassNotFoundException exc) {
					// The ClassNotFoundException is rethrown as an Error, so getAdapter declares
					// no checked exception.
					throw new NoClassDefFoundError(exc.getMessage());
				}
			}
			if(adapter == exposeHelperClass) 
				return new ViewportExposeHelper(this);
		
		// Accessible anchor provider
			if(anchorProviderClass == null) {
				try {
					anchorProviderClass = Class.forName("org.eclipse.gef.AccessibleAnchorProvider");
				} catch(ClassNotFoundException exc) {
					throw new NoClassDefFoundError(exc.getMessage());
				}
			}
			if(adapter == anchorProviderClass)
				return new DefaultAccessibleAnchorProvider(){
					// Locations are taken from the node figure's current anchors each time they
					// are asked for, so they follow later anchor changes.
					public List getSourceAnchorLocations(){
						return anchorLocations(getNodeFigure().getSourceConnectionAnchors());
					}
					public List getTargetAnchorLocations(){
						return anchorLocations(getNodeFigure().getTargetConnectionAnchors());
					}
				};
			return super.getAdapter(adapter);
	}
	
	public IFigure getContentPane(){
		return getProcessingFigure().getContentsPane();
	}
	
	public void setSelected(int value){
		super.setSelected(value);
		refreshVisuals();
	}
	
	/**
	 * Every label is three quarters of the node width, integer division first, right-aligned 3
	 * pixels from the edge and stacked 18 pixels per child index. With width 100: label width 75,
	 * x = 97 - 75 = 22, and the child at index 2 sits at y = 36. The index counts all children, so
	 * non-label children leave gaps.
	 */
	public void resizeChildren() {
		Processing rdc = (Processing)getModel();
		rdc.setHeight();
		Dimension rdcSize = rdc.getSize();
		List nodes = getModelChildren();
		for (int i = 0; i < nodes.size(); ++i) {
			if (nodes.get(i) instanceof LogicLabel) {
				LogicLabel thisLabel = (LogicLabel) nodes.get(i);
				Dimension labelSize = thisLabel.getSize(); 
				labelSize.width = ( rdcSize.width / 4 ) * 3;
				thisLabel.setLabelSize(labelSize);
				thisLabel.setLabelLocation(new Point((rdcSize.width - 3) - labelSize.width, i * 18));
			}
		}		
	}

	protected Rectangle getAudioRect(){
		return getProcessingFigure().getAudioRect();
	}
	
	protected ProcessingFigure getProcessingFigure(){
		return (ProcessingFigure)getFigure();
	}
	
    protected void createEditPolicies() {
        super.createEditPolicies();
        installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE,
        		new ContainerHighlightEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE,
				new PromptEditPolicy());        
    }

	protected IFigure createFigure(){
	// Registering this part as the figure's mouse listener is how clicks on the figure reach
	// launchAudio.
	ProcessingFigure pf = (ProcessingFigure)FigureFactory.createNewProcessing();
		pf.addCFBMouseListener(this);
		return pf;
	}
	
	/**
	 * Selection values 0 and 2 both give the primary border colour and 1 gives the secondary; any
	 * other value leaves the colour as it was.
	 */
	protected void refreshVisuals(){
		super.refreshVisuals();
		// Set border color for selection state.
		if (getSelected() == 0)
			getProcessingFigure().setBorderColor(LogicColorConstants.logicPrimarySelectedColor);
		if (getSelected() == 2)
			getProcessingFigure().setBorderColor(LogicColorConstants.logicPrimarySelectedColor);
		if (getSelected() == 1)
			getProcessingFigure().setBorderColor(LogicColorConstants.logicSecondarySelectedColor);
		// Set the parameters.
		Processing rdc = (Processing)getModel();
		getProcessingFigure().setParams(rdc.getText(),rdc.getId(),rdc.getAlias(), rdc.getProcessingFile());
	}
	
	/**
	 * Drops of anything other than a file are ignored. An empty node text is replaced by the part
	 * of the path after its last "/", e.g. "audio/menu.rdc" gives "menu.rdc". A path with no "/"
	 * gives the whole path, since -1 + 1 = 0. Non-empty text is kept. The text chosen here later
	 * decides which branch openEditor takes.
	 */
	public void handleDrop(IResource item){
		if (item instanceof IFile){
			String file = LogicEditor.getCurrentEditor().getPathRelativeToProjectFile((IFile) item);			
			Processing rdc = (Processing) getModel();
			if (rdc.getText().length() == 0){
				String defaultText = file.substring(file.lastIndexOf("/")+1);
				rdc.setText(new String(defaultText));
			}
			rdc.setProcessingFile(file);
		}
	}

	public boolean launchAudio(Point where){
		Rectangle rect = getAudioRect();
		// A null rectangle means no audio area, so the click is not consumed and false is
		// returned.
		if (rect != null && rect.contains(where)){
			openEditor();
			return true;
		}
		return false;
	}
	
/**
 * The branch depends only on the suffix of the node text, not on the processing file.
 */
public void openEditor(){
		
		Processing rdc = (Processing)getModel();
		String tmp = rdc.getText();
		if ((tmp.endsWith("rdc")) || (tmp.endsWith("rdg"))) {
			openProperties();
			if (tmp.endsWith("rdg"))
			{
				// The new .cfb name is the open editor file's project-relative path minus its
				// extension, plus "_", the node id and ".cfb". It is appended to the container
				// path, e.g. "flows/main.cfb" with id 7 gives "flows/main_7.cfb".
				IPath path = LogicEditor.getCurrentEditor().getContainerFullPath();
				IFile file = ((IFileEditorInput)LogicEditor.getCurrentEditor().getEditorInput()).getFile();
				IPath relPath = file.getProjectRelativePath();
				String oldName = relPath.toString().substring(0,relPath.toString().lastIndexOf('.'));
				oldName = oldName+"_"+rdc.getId()+".cfb";
				path = path.append(oldName);
				LogicWizardPage1 page1 = new LogicWizardPage1();
				page1.createCFB(LogicEditor.getCurrentEditor().getContainerFullPath(), path);
			}
		}
		else {
			try{
				IWorkbenchPage page = LogicEditor.getCurrentEditor().getEditorSite().getWorkbenchWindow().getActivePage();					
				if (page != null){					
					IPath fullPath = ((IFileEditorInput)LogicEditor.getCurrentEditor().getEditorInput()).getFile().getFullPath();
					IPath containerPath = (fullPath.removeLastSegments(1));
					// The processing file is resolved relative to the folder holding the open
					// call-flow file. If nothing is found there, or it is a folder, nothing opens.
					IResource file = ResourcesPlugin.getWorkspace().getRoot().findMember(containerPath.toString()+"/"+rdc.getProcessingFile());
					if (file != null && file instanceof IFile){
						IFile fileToOpen = (IFile) file;
						IEditorPart editor = null;
						String id = null;			
						// If there is no default editor, use the system external editor
						if (IDE.getDefaultEditor(fileToOpen) == null){
							id =  PlatformUI.getWorkbench().getEditorRegistry().findEditor("org.eclipse.ui.systemExternalEditor").getId();
						}
						else
							id =  IDE.getDefaultEditor(fileToOpen).getId();
						
						// An editor already open on the same file is brought to the front rather
						// than opened a second time.
						editor = page.findEditor(new FileEditorInput(fileToOpen));
						if (editor != null)
							page.bringToTop(editor);
						else
							page.openEditor(new FileEditorInput(fileToOpen), id, true);
					}
				}				
			} catch (PartInitException e){
				// Only PartInitException from opening the editor is caught; it is reported through
				// an error dialog that shows its status.
				ErrorDialog.openError(LogicEditor.getCurrentEditor().getEditorSite().getShell(), null, null, e.getStatus());
			}
		}
	}
	
	/**
	 * The page manager is filled only by tree property page contributors registered for this edit
	 * part. With no contributed pages the method returns without showing a dialog.
	 */
	public void openProperties(){
		LogicEditPart editpart = this;
		PropertyPageManager manager = new PropertyPageManager();
	
		TreePropertyPageContributorManager treeManage = TreePropertyPageContributorManager.getManager();
		if (treeManage.hasContributorsFor(editpart)){
			treeManage.contribute(manager, editpart);
		}			
	
		Iterator nodes = manager.getElements(PreferenceManager.PRE_ORDER).iterator();
		if (nodes.hasNext() == false){
			return;
		}
			
		ISelection  selection= new StructuredSelection(this);
		RDCPropertyDialog dialog = new RDCPropertyDialog(LogicEditor.getCurrentEditor().getEditorSite().getShell(), manager, selection);
		// The dialog's shell exists only after create(), so the title can be set only after this
		// call.
		dialog.create();
		dialog.getShell().setText(editpart.getPropertiesTitle());
			
		dialog.open();
	}
	
	
	public void propertyChange(PropertyChangeEvent evt) {
		String id = evt.getPropertyName();
		// The property name is compared with a localized resource string, so it matches only
		// events fired under that same string.
		if (CallFlowResourceHandler.getString("Properties.ProcessingFile").equals(id))
		{
			openEditor();
		}
		super.propertyChange(evt);
	}
	
	  public String getPropertiesTitle()
	  {
	  	return CallFlowResourceHandler.getString("RDC.PropertiesTitle");
	  }
	  
}
