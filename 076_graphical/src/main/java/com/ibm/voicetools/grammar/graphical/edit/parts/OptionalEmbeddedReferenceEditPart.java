/*
 * Shows an optional embedded reference element as a grey-filled figure, lists its Language,
 * repeat, repeat-prob and weight attributes in the property sheet, and turns edits of those
 * attributes into commands. initializePropertiesView builds the rows under the same property ids
 * that processChangeInPropertySheet later compares against, so the two methods must stay in step.
 * Setting repeat to any value other than 0-1 goes through a separate command that is given the
 * model object. Every other handled edit stores an old/new pair on an attribute command bound to
 * this edit part. Commands run through the active grammar editor, and then the figure is updated
 * for the changed property.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;
import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.figures.GrammarExpansionFigure;
import com.ibm.voicetools.grammar.graphical.figures.OptionalEmbeddedReferenceFigure;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.commands.AddRequiredElementCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.ModifyAttributesCommand;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.commands.Command;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class OptionalEmbeddedReferenceEditPart
						extends EditableTagContainerEditPart
					 	{
	public OptionalEmbeddedReferenceEditPart( IGrammarElement host )	 { super( host ); }

	/**
	 * Creates the figure used to display this element.
	 */
	protected IFigure createFigure()
		{
		// Light grey interior, 240 of 255 on each channel.
		Color interiorColor = SequenceContainerEditPart.COLOR_VERY_LIGHT_GREY;
		// The inner fill is a shared constant read from the sequence container edit part, so
		// changing that constant also changes this figure.
		OptionalEmbeddedReferenceFigure figure = new OptionalEmbeddedReferenceFigure();
		figure.setInnerColor( interiorColor );

		return figure;
		}

	/**
	 * Loads the Language, repeat, repeat-prob and weight attributes
	 * into the property sheet.
	 */
	protected void initializePropertiesView()
		{
		// The model is tested with instanceof rather than cast, so a model of another type still
		// gets all four rows, each left blank by the else branch.
		Object m = getModel();
		TextPropertyDescriptor pdText = null;
		if ( m instanceof IGrammarElement )
			{
			// A missing attribute comes back as null and becomes an empty row. A present one is
			// shown through toString with outer whitespace trimmed, so " en-US " is displayed as
			// "en-US".
			Object propValue = ((IGrammarElement) m).getPropertyValue( "Language" );
			if ( propValue != null )
				{
				// The id "Language" must match the string tested in processChangeInPropertySheet,
				// or edits to this row fall through to the superclass.
				pdText = new TextPropertyDescriptor( "Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE );
				((GenericPropertyView) getPropertiesView()).addProperty( propValue.toString().trim(), "", pdText );
				}
			else
				{
				pdText = new TextPropertyDescriptor( "Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE );
				((GenericPropertyView) getPropertiesView()).addProperty( "", "", pdText );
				}
			// The remaining three attributes follow the same null-or-trimmed pattern, and their
			// rows are added in the order Language, repeat, repeat-prob, weight.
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
	// Stays null for any property not matched below, and a null command is the signal to hand the
	// change to the superclass.
	Command command = null;
	
	if      ( property.equals( "Language" ) )
		{
		command = new ModifyAttributesCommand( Messages.getString( "EditLanguage" ));
		}
	else if ( property.equals( "repeat" ) )
		{

		// Only the exact value "0-1" (zero or one occurrence) is a plain attribute edit. Any other
		// value, for example "1-3", is passed to AddRequiredElementCommand together with the
		// current model object instead of an old/new pair.
		if(newValue.equals("0-1"))
			{
			command = new ModifyAttributesCommand();
			}
		else
			{
			command = new AddRequiredElementCommand();
			((AddRequiredElementCommand) command).setOldObject((IGrammarModel) getModel() );
			((AddRequiredElementCommand) command).setNewRepeatValue(newValue.toString());
			}
	
		// The label is set after the branch so that both command kinds share the text built from
		// the "Edit" message plus " repeat".
		command.setLabel( new StringBuilder( String.valueOf( Messages.getString( "Edit" ))).append( " repeat" ).toString() );
		}
	else if ( property.equals( "repeat-prob" ) )
		{
		command = new ModifyAttributesCommand( new StringBuilder( String.valueOf( Messages.getString( "Edit" ))).append( " repeat-prob" ).toString() );
		}
	else if ( property.equals( "weight" ) )
		{
		command = new ModifyAttributesCommand( new StringBuilder( String.valueOf( Messages.getString( "Edit" ))).append( " weight" ).toString() );
		}

		if ( command != null ) // if it is != null then it has been processed above
			{
			// Only the attribute command needs this edit part and the old/new pair. The repeat
			// command already holds its data from the setters above.
			if(command instanceof ModifyAttributesCommand)
				{
				((ModifyAttributesCommand) command).setEditPart( this );
				((ModifyAttributesCommand) command).addModifiedAttribute( property, oldValue, newValue );
				}

			// The command is executed only when the active editor is a GrammarBuilderEditor; the
			// figure update that follows runs in either case.
			IEditorPart ed = GrammarGraphicalEditorPlugin.getDefault().getActiveEditor();
			if ( ed instanceof GrammarBuilderEditor )
					((GrammarBuilderEditor) ed).executeCommand( command );
			
			// Redraws the figure for the single property that changed, after the command has been
			// issued.
			UpdateFigureForProperty( property, (GrammarExpansionFigure) getFigure() );							
			}
		else
			super.processChangeInPropertySheet( property, oldValue, newValue );
		}

	}
