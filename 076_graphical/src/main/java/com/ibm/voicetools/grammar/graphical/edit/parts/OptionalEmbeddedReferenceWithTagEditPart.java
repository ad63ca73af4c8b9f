/*
 * Shows an optional embedded reference that can hold tag children. It builds a grey figure whose
 * children are placed by absolute coordinates and installs component and layout policies for this
 * part and its children. It maps the Language, repeat, repeat-prob and weight attributes to
 * property-sheet rows and maps edits of them back to commands. An edit either records an old/new
 * attribute pair on an attribute command or, for a repeat other than 0-1, hands the model and the
 * new value to a separate command. Either kind runs through the active grammar editor before the
 * figure is updated, and a visual refresh also refreshes every tag child.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;
import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.edit.policies.RuleExpansionComponentEditPolicy;
import com.ibm.voicetools.grammar.graphical.edit.policies.RuleExpansionWithTagLayoutEditPolicy;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.figures.GrammarExpansionFigure;
import com.ibm.voicetools.grammar.graphical.figures.OptionalEmbRefWithTagFigure;
import com.ibm.voicetools.grammar.graphical.model.GrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.commands.AddRequiredElementCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.ModifyAttributesCommand;

import java.util.Iterator;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class OptionalEmbeddedReferenceWithTagEditPart extends EditableExpansionWithTagEditPart
					 	{

	public OptionalEmbeddedReferenceWithTagEditPart( GrammarElement host )	 { super( host ); }

	/**
	 * Creates an IFigure of the type we would like to use
	 * for our visual representation.
	 */
	protected IFigure createFigure()
		{
		// Light grey interior, 240 of 255 on each channel.
		Color interiorColor = SequenceContainerEditPart.COLOR_VERY_LIGHT_GREY;
		// The fill colour comes from the same shared constant used by the sequence container edit
		// part.
		OptionalEmbRefWithTagFigure figure = new OptionalEmbRefWithTagFigure();
		figure.setInnerColor( interiorColor );
		// XYLayout positions child figures by explicit rectangle constraints rather than flowing
		// them, so tag children appear where their constraints put them.
		figure.setLayoutManager( new XYLayout() );

        return figure;
        }

	 /////
	 ///// Install others EditPolicies to handle the children
	 /////     (Create and Delete)
	 /////
  	public void createEditPolicies()
		{
        // Call the super class method first so that we get any default
		// policies that are defined generically for all EditParts
  		// that have containment and/or direct editing capabilities
  		super.createEditPolicies();
		
		// Add the component policy
	    installEditPolicy( EditPolicy.COMPONENT_ROLE, new RuleExpansionComponentEditPolicy() );
	    
		// Add new policy to this EditPart to allow us to "Create" from the palette
		installEditPolicy( EditPolicy.LAYOUT_ROLE, new RuleExpansionWithTagLayoutEditPolicy() );
		}

	/**
	 * Loads the Language, repeat, repeat-prob and weight attributes
	 * into the property sheet.
	 */
	protected void initializePropertiesView()
		{
		// The superclass is not called, so this method adds only these four rows. A model that is
		// not an IGrammarElement still gets all four, each blank.
		Object m = getModel();
		TextPropertyDescriptor pdText = null;
		if ( m instanceof IGrammarElement )
			{
			// A null attribute becomes an empty row. A present one is shown trimmed, so a stored
			// value of " 2-5 " appears as "2-5".
			Object propValue = ((IGrammarElement) m).getPropertyValue( "Language" );
			if ( propValue != null )
				{
				// Each descriptor id is the exact string processChangeInPropertySheet matches on,
				// so the two methods must use the same spelling.
				pdText = new TextPropertyDescriptor( "Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE );
				((GenericPropertyView) getPropertiesView()).addProperty( propValue.toString().trim(), "", pdText );
				}
			else
				{
				pdText = new TextPropertyDescriptor( "Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE );
				((GenericPropertyView) getPropertiesView()).addProperty( "", "", pdText );
				}
			propValue = ((IGrammarElement) m).getPropertyValue( "repeat" ); 
			if ( propValue != null )
				{
				pdText = new TextPropertyDescriptor( "repeat", IPropertySheetConstants.DISPLAY_PROP_REPEAT );
				((GenericPropertyView) getPropertiesView()).addProperty( propValue.toString().trim(), "", pdText );
				}
			else
				{
				pdText = new TextPropertyDescriptor( "repeat", IPropertySheetConstants.DISPLAY_PROP_REPEAT );			
				((GenericPropertyView) getPropertiesView()).addProperty( "", "", pdText );
				}
			propValue = ((IGrammarElement) m).getPropertyValue( "repeat-prob" );
			if ( propValue != null )
				{
				pdText = new TextPropertyDescriptor( "repeat-prob", IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB );
				((GenericPropertyView) getPropertiesView()).addProperty( propValue.toString().trim(), "", pdText );
				}
			else
				{
				pdText = new TextPropertyDescriptor( "repeat-prob", IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB );
				((GenericPropertyView) getPropertiesView()).addProperty( "", "", pdText );
				}
			propValue = ((IGrammarElement) m).getPropertyValue( "weight" );
			if ( propValue != null )
				{
				pdText = new TextPropertyDescriptor( "weight", IPropertySheetConstants.DISPLAY_PROP_WEIGHT );
				((GenericPropertyView) getPropertiesView()).addProperty( propValue.toString().trim(), "", pdText );
				}
			else
				{
				pdText = new TextPropertyDescriptor( "weight", IPropertySheetConstants.DISPLAY_PROP_WEIGHT );
				((GenericPropertyView) getPropertiesView()).addProperty( "", "", pdText );		
				}
			}
		else
			{
			// Fallback for a model of another type: the same four rows appear, all empty, so the
			// sheet layout does not depend on the model type.
			pdText = new TextPropertyDescriptor( "Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE );
			((GenericPropertyView) getPropertiesView()).addProperty( "", "", pdText );
			pdText = new TextPropertyDescriptor( "repeat", IPropertySheetConstants.DISPLAY_PROP_REPEAT );			
			((GenericPropertyView) getPropertiesView()).addProperty( "", "", pdText );
			pdText = new TextPropertyDescriptor( "repeat-prob", IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB );
			((GenericPropertyView) getPropertiesView()).addProperty( "", "", pdText );
			pdText = new TextPropertyDescriptor( "weight", IPropertySheetConstants.DISPLAY_PROP_WEIGHT );
			((GenericPropertyView) getPropertiesView()).addProperty( "", "", pdText );
			}
		}
	
	/**
	 *  This override handles modifications for properties specific to this
	 *  edit part, passing any that aren't handled to the superclass.
	 */
	protected void processChangeInPropertySheet( String property, Object oldValue, Object newValue )
		{
		// Remains null for unrecognised properties, which routes them to the superclass at the end
		// of the method.
		Command command = null;
		
		if      ( property.equals( "Language" ) )
			{
			command = new ModifyAttributesCommand( Messages.getString( "EditLanguage" ));
			}
		else if ( property.equals( "repeat" ) )
			{
			// "0-1" is handled as an ordinary attribute change. Any other repeat, such as "3",
			// builds an AddRequiredElementCommand that receives the current model object and the
			// new value as text.
			if(newValue.equals("0-1"))
			{
				command = new ModifyAttributesCommand();
			}else
			{
				command = new AddRequiredElementCommand();
				((AddRequiredElementCommand) command).setOldObject((IGrammarModel) getModel() );
				((AddRequiredElementCommand) command).setNewRepeatValue(newValue.toString());
			}
		
			// Set after the branch so that the same label, the "Edit" message followed by "
			// repeat", applies whichever command was chosen.
			command.setLabel( new StringBuilder( String.valueOf( Messages.getString( "Edit" ))).append( " repeat" ).toString() ); //$NON-NLS-1$ //$NON-NLS-2$
			}
		else if ( property.equals( "repeat-prob" ) )
			{
			command = new ModifyAttributesCommand( new StringBuilder( String.valueOf( Messages.getString( "Edit" ))).append( " repeat-prob" ).toString() ); //$NON-NLS-1$ //$NON-NLS-2$
			}
		else if ( property.equals( "weight" ) )
			{
			command = new ModifyAttributesCommand( new StringBuilder( String.valueOf( Messages.getString( "Edit" ))).append( " weight" ).toString() );
			}
	
			if ( command != null ) // if it is != null then it has been processed above
				{
				// Only the attribute command carries this edit part and the old/new pair.
				// AddRequiredElementCommand received its inputs from the setters above.
				if ( command instanceof ModifyAttributesCommand )
					{
					((ModifyAttributesCommand) command).setEditPart( this );
					((ModifyAttributesCommand) command).addModifiedAttribute( property, oldValue, newValue );
					}
				// The command is executed only if the active editor is a GrammarBuilderEditor; the
				// figure update below runs whether or not it was executed.
				IEditorPart ed = GrammarGraphicalEditorPlugin.getDefault().getActiveEditor();
				if ( ed instanceof GrammarBuilderEditor )
						((GrammarBuilderEditor) ed).executeCommand( command );
				
				// Updates only the aspect of the figure tied to the changed property.
				UpdateFigureForProperty( property, (GrammarExpansionFigure) getFigure() );	
	
				}
			else
				super.processChangeInPropertySheet( property, oldValue, newValue );
			}


	/**
	 * Refreshes this part through the superclass first, then calls refreshVisuals on each
	 * TagEditPart child so the tag figures are redrawn with their container. Children of other
	 * types are skipped.
	 */
	protected void refreshVisuals()
		{
		super.refreshVisuals();	
		
		// Returns early when there is no child list or it is empty, so only the superclass refresh
		// takes place.
		if ( getChildren() == null ) { return; }
		if ( getChildren().size() <= 0 ) { return; }		

		Object o = null;
		Iterator i = getChildren().iterator();
		while ( i.hasNext() )
			{
			o = i.next();
			// Only the child's visuals are refreshed here, not its own children or connections.
			if ( o instanceof TagEditPart )
				{
				((TagEditPart) o).refreshVisuals();			
				}
			}		
		}	
	}
