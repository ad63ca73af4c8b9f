/*
 * Base edit part for grammar model elements: it keeps a lazily created property sheet source in
 * step with model property events, and it sizes each rule or expansion figure to fit its text.
 * Model events named "_children", "text", "repeat" and "comment" go to a child refresh, a visual
 * refresh or the UpdateFigureForProperty hook, and other names go to the superclass. Every model
 * event is then mirrored into the sheet. Events whose source is the sheet itself go only to
 * processChangeInPropertySheet, so sheet edits are not echoed back into the sheet. activate and
 * deactivate register and unregister this part as a listener on a GenericPropertyView sheet.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.editparts.DynamicElementEditPart;
import com.ibm.voicetools.editor.graphical.layouts.OrderedLayoutConstraint;
import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;
import com.ibm.voicetools.grammar.graphical.figures.EditableFigure;
import com.ibm.voicetools.grammar.graphical.figures.GrammarExpansionFigure;
import com.ibm.voicetools.grammar.graphical.figures.IFigureWithTag;
import com.ibm.voicetools.grammar.graphical.figures.ToolTipFigure;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.IRule;
import com.ibm.voicetools.grammar.graphical.model.IRuleExpansion;
import com.ibm.voicetools.grammar.graphical.model.IRuleExpansionWithTag;
import com.ibm.voicetools.grammar.synchronizer.data.DefaultCommentCarrier;
import com.ibm.voicetools.grammar.synchronizer.data.ICommentCarrier;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Superclass for EditParts designed to support a user interface for grammar. 
 * 
 */
public abstract class GrammarElementEditPart extends DynamicElementEditPart implements IGrammarEditPart
{
	/**
	 * Created on the first call to getPropertiesView; read it through that getter, which creates
	 * it if needed.
	 */
	protected IPropertySource propertiesView = null;

	/** Inner fills of the subclasses' figures, shared by all of them and never disposed. */
	protected static final Color COLOR_LIGHT_YELLOW = new Color(null, 255, 250, 205);
	protected static final Color COLOR_CADET_BLUE = new Color(null, 122, 197, 205);
	protected static final Color COLOR_LIGHT_GREEN = new Color(null, 184, 255, 184);
	protected static final Color COLOR_LIGHT_ORANGE = new Color(null, 250, 190, 150);

	public GrammarElementEditPart()
	{
		super();
	}

	public GrammarElementEditPart(IGrammarModel model){
		super(model);
	}

	public IGrammarModel getGramModel(){
		return (IGrammarModel)getModel();
	}
	
	public void propertyChange(PropertyChangeEvent event) 
	{
		String propName = event.getPropertyName();
		// This is an identity check, so only events fired by this part's own sheet object count as
		// sheet edits. Calling the getter here may create the sheet.
		if(getPropertiesView() == event.getSource())
		{
			//change came from the property sheet; subclasses may react to it
			processChangeInPropertySheet(
				event.getPropertyName(), 
				event.getOldValue(), event.getNewValue());
		} 
		else 
		{
			if ("_children".equals(propName))
				refreshChildren();
			else if (event.getPropertyName().equals("text"))
			{
				refreshVisuals();
			}
			else if (event.getPropertyName().equals("repeat") && 
				getFigure() instanceof GrammarExpansionFigure)
			{
					UpdateFigureForProperty(
						"repeat",
						(GrammarExpansionFigure)getFigure(),
						null);
			}
			else if (event.getPropertyName().equals("comment"))
			{
					// Only the two literal markers "add comment" and "remove comment" reach the
					// hook; any other comment value only updates the sheet. A null new value
					// throws a NullPointerException at this equals call.
					if (getFigure() instanceof GrammarExpansionFigure && event.getNewValue().equals("add comment"))
					{
						UpdateFigureForProperty(
							"comment",
							(GrammarExpansionFigure)getFigure(),
							"add comment");
					}
					if (getFigure() instanceof GrammarExpansionFigure && event.getNewValue().equals("remove comment"))
					{
						UpdateFigureForProperty(
							"comment",
							(GrammarExpansionFigure)getFigure(),
							"remove comment");
					}
			} else {
				super.propertyChange(event);
			}
			// Runs for every model event, including those passed to the superclass, so the sheet
			// shows the latest value without firing a change back.
			updatePropertySheet(event.getPropertyName(), event.getOldValue(), event.getNewValue());
			
		}
	}
	/**
	 * Empty hook for subclasses to restyle the figure; the value is null for "repeat" and is the
	 * marker string for "comment".
	 */
	protected void UpdateFigureForProperty(
		String property, 
		GrammarExpansionFigure figure, 
		String value)
	{
	}
	/**
	 * Only a GenericPropertyView sheet supports this listener, and the listener is what lets sheet
	 * edits reach propertyChange.
	 */
	public void activate() {
		super.activate();
		if(getPropertiesView() instanceof GenericPropertyView)
			((GenericPropertyView)getPropertiesView()).addPropertyChangeListener(this);
	}

	public void deactivate() {
		super.deactivate();
		if(getPropertiesView() instanceof GenericPropertyView)
			((GenericPropertyView)getPropertiesView()).removePropertyChangeListener(this);
	}

	public IPropertySource getPropertiesView() 
	{
		if (propertiesView == null)
			createPropertiesView();
		return propertiesView; 
	}
	
	/**
	 * An override must still assign propertiesView; if it stays null, getAdapter falls back to the
	 * superclass for IPropertySource.
	 */
	protected void createPropertiesView()
	{
		propertiesView = new com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView();
		initializePropertiesView();
	}

	/**
	 * Empty hook, called once right after the sheet is created.
	 */
	protected void initializePropertiesView()
	{
	}



	public Object getAdapter(Class adapter) {
		if (adapter == IPropertySource.class)
		{
			if (getPropertiesView() != null)
			{
				return getPropertiesView();
			}
		}
		return super.getAdapter(adapter);
	}
	
	protected void updatePropertySheet(String propName, Object oldValue, Object newValue)
	{
		if(getPropertiesView() instanceof GenericPropertyView)
		{
			((GenericPropertyView)getPropertiesView()).setPropertyValueDontPropagate(propName, newValue);
			// Setting the unchanged selection again makes the viewer notify its selection
			// listeners, so views that follow the selection redisplay the new value.
			getViewer().setSelection(getViewer().getSelection());
		}
	}

	protected void processChangeInPropertySheet(String propName, Object oldValue, Object newValue)
	{		
	}	

	protected void refreshVisuals() 
	{
		/*
		 * Like all other EditPart refreshVisual commands, this command is derived
		 * from the model corresponding to the EditPart. Change the name on the label
		 * based upon the name contained in the model. Refreshing the visuals occurs when
		 * the model fires a property change. 
		 */
		super.refreshVisuals();
		// Both casts require an EditableFigure figure and an IGrammarElement model; anything else
		// throws a ClassCastException.
		EditableFigure figure = (EditableFigure)getFigure();
		IGrammarElement model = (IGrammarElement)getModel();

		ICommentCarrier cc = DefaultCommentCarrier.extractCommentCarrierFrom(getModel());
		if(cc != null)
		{
			String s = cc.getCommentString();
			// Only a non-empty comment sets a tooltip; an empty comment leaves the figure's
			// tooltip as it was.
			if(s.length() > 0)
			{
				ToolTipFigure tip = new ToolTipFigure();
				tip.setText(s);
				figure.setToolTip(tip);	
			}
		}
			
		String name = model.getText();
		IFigure tempFig = getFigure();
		if(tempFig instanceof EditableFigure)
			((EditableFigure)tempFig).setText(name);
	
		// Only rules and rule expansions are resized. The default size grows by the tag area when
		// the tag is shown, and is then widened to fit the text plus the figure's fixed width.
		if(model instanceof IRuleExpansion || model instanceof IRule){
	        model.getLocation();
	        // The copy keeps the additions below from changing the model's own default size.
	        Dimension dim = model.getDefaultSize().getCopy();
			Font font = tempFig.getFont();
			if(name != null){
				// Used only when the figure is not an EditableFigure; otherwise the figure's
				// non-stretchable width replaces it.
				int additionalWidth = 30;
				EditableFigure efigure = null;
				if(tempFig instanceof EditableFigure){
					efigure = (EditableFigure)getFigure();
					additionalWidth = efigure.getNonStrechableWidth();
				}

				if(tempFig instanceof IFigureWithTag){
					IFigureWithTag figureWithTag = (IFigureWithTag)tempFig;
					if(figureWithTag.showTag()){
						Dimension additionalSize = figureWithTag.getAdditionalSpaceForTagShowing();
					
						dim.width += additionalSize.width;
						dim.height += additionalSize.height;
					}
				}
				
				Dimension textSize = FigureUtilities.getTextExtents(name, font);
				textSize.width += additionalWidth;
				// union keeps the larger value on each axis. For example, a default of 80x20 plus
				// a tag area of 0x15 gives 80x35, and text of 60x14 plus 30 gives 90x14, so the
				// result is 90x35.
				dim = dim.union(textSize);

			}
			// The constraint carries the computed size and the figure's offset, and the parent's
			// layout uses it to place this figure.
			OrderedLayoutConstraint constraint = new OrderedLayoutConstraint(dim);
			if(tempFig instanceof EditableFigure){
				constraint.setOffset(((EditableFigure)tempFig).getFigureOffset().getCopy());
			}else{
				constraint.setOffset(0,0);
			}
			((GraphicalEditPart)getParent()).setLayoutConstraint(this, getFigure(), constraint);	
			}
	}
	
	//child classes can override this with just the figure piece they want it to be 
 	protected IFigure createFigure()
 	{
 		return null;
 	}
 
	protected List getModelChildren() {
		Object o = getModel();
		if (o instanceof IRuleExpansionWithTag) {
			IRuleExpansionWithTag eItem = (IRuleExpansionWithTag) o;
			List children = eItem.getChildren();
			// A tagged expansion supplies its own child list; when that list is null the inherited
			// model children are used instead.
			if (children == null) {
				children = super.getModelChildren();
				return children;
			} else {
				return children;
			}
		} else {
			return super.getModelChildren();
		}
	}

}
