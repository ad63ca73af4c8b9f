/*
 * Edit part for a prompt node in the call-flow diagram. It creates a PromptFigure whose border is
 * linked back to this part, and it shows the Prompt model's text, id, alias and grammar. It also
 * lays out the model's LogicLabel children down the figure's right edge. Dropping a workspace file
 * sets the grammar path, and direct edit opens a text cell editor over the editable figure. A
 * per-instance prompt auto-mode flag is set by the add-child command in PromptEditPolicy and can
 * be cleared again through clrPromptAutoMode.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.figures.FigureFactory;
import com.ibm.voicetools.callflow.designer.figures.LogicColorConstants;
import com.ibm.voicetools.callflow.designer.figures.PromptBorder;
import com.ibm.voicetools.callflow.designer.figures.PromptFigure;
import com.ibm.voicetools.callflow.designer.model.Editable;
import com.ibm.voicetools.callflow.designer.model.LogicLabel;
import com.ibm.voicetools.callflow.designer.model.Prompt;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.ViewportExposeHelper;

public class PromptEditPart extends EditableEditPart
{	
	
	   /**
	    * Starts false. setPromptAutoMode, called when an add-child command executes on this part,
	    * turns it on; clrPromptAutoMode turns it off.
	    */
	   private boolean promptAutoMode = false;
	   static Class exposeHelperClass;
	   static Class anchorProviderClass;
	   static Class textCellEditorClass;

	   /**
	    * Both class objects are resolved once by name and cached in static fields; every other
	    * adapter goes to the superclass.
	    */
	   public Object getAdapter(Class adapter) {
		
		// Viewport expose helper
			if(exposeHelperClass == null) {
				try {
					exposeHelperClass = Class.forName("org.eclipse.gef.ExposeHelper");
				} catch(ClassNotFoundException exc) {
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
		return getPromptFigure().getContentsPane();
	}
	
	/**
	 * The grammar is stored as a path relative to the project file, and refreshVisuals is called
	 * at once so the figure shows it; other resources are ignored.
	 */
	public void handleDrop(IResource file){
		if (file instanceof IFile){
			((Prompt) getModel()).setGrammar(LogicEditor.getCurrentEditor().getPathRelativeToProjectFile((IFile) file));
			refreshVisuals();
		}
	}

	/**
	 * The edit manager is built on the first call only and reused afterwards. The TextCellEditor
	 * class is looked up once and cached in a static field shared by all prompt parts.
	 */
	public void performDirectEdit(){
	    if (manager == null) {
			Class c = textCellEditorClass;
			if(c == null) {
				try {
					c = Class.forName("org.eclipse.jface.viewers.TextCellEditor");
				} catch(ClassNotFoundException exc) {
					throw new NoClassDefFoundError(exc.getMessage());
				}
				textCellEditorClass = c;
			}
		        manager = new EditableEditManager(this, c,
	                new EditableCellEditorLocator(getEditableFigure()));
		    
		    }
		    manager.show();

		
	}
	
	  /**
	   * Grammar, alias and id changes each trigger a refresh here; every event, matched or not, is
	   * still passed to the superclass.
	   */
	  public void propertyChange(PropertyChangeEvent evt) {
		String id = evt.getPropertyName();
		if (Prompt.ID_GRAMMAR.equals(id)){
			refreshVisuals();
		}
		if (Editable.ID_ALIAS.equals(id)){
			refreshVisuals();
		}
		if (Editable.ID.equals(id)){
			refreshVisuals();
		}
		super.propertyChange(evt);
	  }

 
	/**
	 * Labels keep their own size and are placed flush with the prompt's right edge, 20 pixels per
	 * child index. With prompt width 120 and label width 88: x = 32, and the child at index 1 sits
	 * at y = 20.
	 */
	public void resizeChildren() {
		Prompt prompt = (Prompt)getModel();
		prompt.setHeight();
		Dimension promptSize = prompt.getSize();
		List nodes = getModelChildren();
		for (int i = 0; i < nodes.size(); ++i) {
			if (nodes.get(i) instanceof LogicLabel) {
				LogicLabel thisLabel = (LogicLabel) nodes.get(i);
				Dimension labelSize = thisLabel.getSize(); 
				thisLabel.setSize(labelSize);
				thisLabel.setLabelLocation(new Point((promptSize.width) - labelSize.width , i * 20));
			}
		}		
	}

	protected Rectangle getAudioRect(){
		return getPromptFigure().getAudioRect();
	}
	
	protected void setPromptAutoMode() {
		promptAutoMode = true;
	}

	protected boolean isPromptAutoMode() {
		if ( promptAutoMode ) {
			return true;
		} else {
			return false;
		}
	}
	protected PromptFigure getPromptFigure(){
		return (PromptFigure)getFigure();
	}
	
	protected void clrPromptAutoMode() {
		promptAutoMode = false;
	}
    protected void createEditPolicies() {
        super.createEditPolicies();
        installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE,
        		new ContainerHighlightEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE,
				new PromptEditPolicy());
		
		    installEditPolicy(EditPolicy.LAYOUT_ROLE,
		            new PromptXYLayoutEditPolicy());

    }

	protected IFigure createFigure(){
	// The cast assumes FigureFactory gives the prompt figure a PromptBorder; the border is pointed
	// back at this part.
	PromptFigure pf = (PromptFigure)FigureFactory.createNewPrompt();
	
		((PromptBorder)pf.getBorder()).setParent(this);
		pf.addCFBMouseListener(this);
		return pf;
	}
	
	/**
	 * Selection values 0 and 2 map to the primary colour and 1 to the secondary; other values keep
	 * the current colour.
	 */
	protected void refreshVisuals(){
		super.refreshVisuals();
		// Set border color for selection state.
		if (getSelected() == 0)
			getPromptFigure().setBorderColor(LogicColorConstants.logicPrimarySelectedColor);
		if (getSelected() == 2)
			getPromptFigure().setBorderColor(LogicColorConstants.logicPrimarySelectedColor);
		if (getSelected() == 1)
			getPromptFigure().setBorderColor(LogicColorConstants.logicSecondarySelectedColor);
		
		// Set the parameters.
		Prompt prompt = (Prompt)getModel();
		getPromptFigure().setParams(prompt.getText(),prompt.getId(),prompt.getAlias(), prompt.getGrammar());		
	}
	
	/**
	 * Always true for prompt nodes.
	 */
	public boolean enableDTMFprompts(){
		return true;
	}
}
